/*
 * Wraps a JavaScript-enabled WebView that loads the embed page for videoId inside an
 * AspectRatioFrameLayout, and that layout is the view handed to Flutter. A coroutine on the main
 * scope collects the shared lifecycle flow and passes resume, pause and destroy on to the WebView
 * until dispose cancels that scope.
 */
package video

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Shows video `videoId` at 16:9 by `scaleMode`, following the host activity's lifecycle. */
class YoutubeView(
    context: Context,
    id: Int,
    args: HashMap<String, *>,
    messenger: BinaryMessenger,
    lifecycleState: StateFlow<Lifecycle.Event>
) : PlatformView {
    private val webView = WebView(context)
    private val layout = AspectRatioFrameLayout(context)
    private val scope = MainScope()

    /**
     * An unknown scaleMode name makes valueOf throw IllegalArgumentException, which fails
     * construction. A missing name leaves the layout's mode unset.
     */
    init {
        (args["scaleMode"] as String?)?.let { layout.setVideoScaleMode(ScaleMode.valueOf(it)) }
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://www.youtube.com/embed/${args["videoId"]}")
        layout.addView(webView)
        scope.launch {
            lifecycleState.collect { event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> webView.onResume()
                    Lifecycle.Event.ON_PAUSE -> webView.onPause()
                    Lifecycle.Event.ON_DESTROY -> webView.destroy()
                    else -> {}
                }
            }
        }
    }

    override fun getView(): View = layout

    override fun dispose() {
        // Cancelling first keeps later lifecycle events from reaching the destroyed WebView.
        scope.cancel()
        webView.destroy()
    }
}
