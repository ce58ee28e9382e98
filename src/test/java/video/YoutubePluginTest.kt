/*
 * Robolectric tests that play the engine's part. Host attaches a YoutubePlugin to a map-backed
 * view registry and to a created activity, reads the plugin's private lifecycle flow by
 * reflection, and creates views through the registered factory. drive moves the activity on and
 * waits until both the flow and the WebView shadow show the event. YoutubePluginTest checks the
 * URL, the 16:9 size, reattachment, argument handling and dispose.
 */
package video

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.*
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.platform.PlatformViewRegistry
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The engine's part: the plugin attached to a registry and to a created activity. */
class Host {
    /**
     * Filled by the registry object below, keyed by view type id.
     */
    val registry = HashMap<String, PlatformViewFactory>()
    val plugin = YoutubePlugin()
    val controller = Robolectric.buildActivity(Activity::class.java).create()
    val activity: Activity = controller.get()

    /**
     * The reflection ties the test to the plugin's private field name and to its StateFlow type.
     */
    @Suppress("UNCHECKED_CAST")
    val lifecycle = YoutubePlugin::class.java.getDeclaredField("lifecycleState")
        .apply { isAccessible = true }.get(plugin) as StateFlow<Lifecycle.Event>

    init {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(object : BinaryMessenger {}, object : PlatformViewRegistry {
            override fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) =
                registry.put(viewTypeId, factory) == null
        }))
        plugin.onAttachedToActivity(bindingOf(activity))
    }

    /**
     * getValue throws NoSuchElementException if no factory was registered under this id.
     */
    fun createView(params: Any?) = registry.getValue("plugins.sample.example/youtube").create(activity, 0, params)

    /** Shows a view and drives the activity on to destroy; returns what it saw. */
    fun show(videoId: String, scaleMode: String?): List<String> {
        val view = createView(hashMapOf("videoId" to videoId, "scaleMode" to scaleMode)).getView()
        val webView = webViewOf(view)
        // The view is placed in the activity before resume, so after controller.visible it has
        // been laid out and measured.
        activity.setContentView(view)
        drive(ON_START)
        drive(ON_RESUME) { webView.wasOnResumeCalled() }
        controller.visible()
        // These values are captured while resumed, before pause and destroy act on the WebView.
        val seen = listOf("url: ${webView.lastLoadedUrl}", "size: ${view.measuredWidth} x ${view.measuredHeight}")
        drive(ON_PAUSE) { webView.wasOnPauseCalled() }
        drive(ON_STOP)
        drive(ON_DESTROY) { webView.wasDestroyCalled() }
        return seen + "paused: ${webView.wasOnPauseCalled()}" + "destroyed: ${webView.wasDestroyCalled()}"
    }

    /** Moves the activity on to [event]; waits until the flow and [done] show it. */
    fun drive(event: Lifecycle.Event, done: () -> Boolean = { true }) {
        // Every other event, ON_DESTROY included, destroys the activity.
        when (event) {
            ON_START -> controller.start()
            ON_RESUME -> controller.resume()
            ON_PAUSE -> controller.pause()
            ON_STOP -> controller.stop()
            else -> controller.destroy()
        }
        // The flow's value can change before the WebView's collector runs on the main looper, so
        // done also checks the effect.
        waitFor { lifecycle.value == event && done() }
    }
}

fun bindingOf(activity: Activity) = object : ActivityPluginBinding {
    override val activity = activity
}

fun webViewOf(view: View) = shadowOf((view as AspectRatioFrameLayout).getChildAt(0) as WebView)

fun waitFor(condition: () -> Boolean) {
    // Polls for up to 5 seconds, idling the main looper every 5 ms so posted coroutine work runs.
    // A timeout throws IllegalStateException.
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The start: `mvn -q test -Dtest=ExampleHost -DvideoId=M7lc1UVf-VE -DscaleMode=FIT_WIDTH` */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() = Host().show(System.getProperty("videoId", "M7lc1UVf-VE"), System.getProperty("scaleMode")).forEach(::println)
}

@RunWith(RobolectricTestRunner::class)
class YoutubePluginTest {
    private val host = Host()

    @Test
    fun showsTheVideoAndFollowsTheActivity() {
        // Attaching to the created activity leaves the flow at ON_CREATE.
        assertEquals(ON_CREATE, host.lifecycle.value)
        // FIT_WIDTH keeps the 320-pixel width and gives a height of 320 * 9 / 16 = 180.
        assertEquals(listOf("url: https://www.youtube.com/embed/M7lc1UVf-VE", "size: 320 x 180", "paused: true",
            "destroyed: true"), host.show("M7lc1UVf-VE", "FIT_WIDTH"))
    }

    @Test
    fun ignoresOtherActivitiesAndTheOneDetachedFrom() {
        val other = Robolectric.buildActivity(Activity::class.java).create().start()
        // While detached, starting the old activity must not move the flow off ON_CREATE.
        host.plugin.onDetachedFromActivityForConfigChanges()
        host.controller.start()
        assertEquals(ON_CREATE, host.lifecycle.value)
        // After reattaching, the flow follows the other activity's resume.
        host.plugin.onReattachedToActivityForConfigChanges(bindingOf(other.get()))
        other.resume()
        waitFor { host.lifecycle.value == ON_RESUME }
    }

    @Test
    fun buildsAJavaScriptWebViewFromMapParamsOnly() {
        val view = host.createView(HashMap<String, Any>()).getView() as AspectRatioFrameLayout
        assertTrue((view.getChildAt(0) as WebView).settings.javaScriptEnabled)
        // A plain string in place of a map fails the factory's cast.
        assertThrows(ClassCastException::class.java) { host.createView("M7lc1UVf-VE") }
    }

    @Test
    fun derivesTheOtherSideAt16By9() {
        fun measured(scaleMode: String?, width: Int, height: Int) = host.createView(hashMapOf("scaleMode" to scaleMode)).getView().run {
            measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY))
            measuredWidth to measuredHeight
        }
        // FIT_HEIGHT keeps the 1080 height and derives a width of 1080 * 16 / 9 = 1920, over the
        // offered 500.
        assertEquals(1920 to 1080, measured("FIT_HEIGHT", 500, 1080))
        // With no scale mode, both exact sizes stand.
        assertEquals(700 to 500, measured(null, 700, 500))
        // FILL names no ScaleMode constant.
        assertThrows(IllegalArgumentException::class.java) { measured("FILL", 700, 500) }
    }

    @Test
    fun disposeDestroysTheWebViewAndStopsFollowing() {
        val view = host.createView(HashMap<String, Any>())
        val webView = webViewOf(view.getView())
        view.dispose()
        assertTrue(webView.wasDestroyCalled())
        // dispose cancelled the collector, so these events must not reach the WebView.
        host.drive(ON_START)
        host.drive(ON_RESUME)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(webView.wasOnResumeCalled())
    }
}
