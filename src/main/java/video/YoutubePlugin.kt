/*
 * Publishes the lifecycle of the one Activity this plugin is attached to as a state flow, and
 * hands that flow to every view made by the registered YoutubeViewFactory. Attaching stores the
 * activity's hash code and registers lifecycle callbacks on its Application. Each callback then
 * drops events from other activities and writes the matching event into the flow. Detaching
 * unregisters the callbacks. A config change runs a full detach and then a fresh attach, so the
 * stored hash moves to the new activity.
 */
package video

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class YoutubePlugin :
    FlutterPlugin, ActivityAware, Application.ActivityLifecycleCallbacks {
    private var activityBinding: ActivityPluginBinding? = null
    private var activityHash: Int? = null
    /**
     * Starts at ON_CREATE, so a view created before any callback sees that value; a StateFlow
     * holds only the latest event and skips re-setting an equal one.
     */
    private val lifecycleState: MutableStateFlow<Lifecycle.Event> = MutableStateFlow(Lifecycle.Event.ON_CREATE)

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Application-level callbacks fire for every activity in the app, so comparing hash codes
        // keeps only the attached one.
        if (activity.hashCode() != activityHash) return
        // With the Unconfined dispatcher the coroutine starts at once on the calling thread, and
        // since nothing here suspends, the value is set before launch returns.
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_CREATE
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity.hashCode() != activityHash) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_START
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity.hashCode() != activityHash) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_RESUME
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity.hashCode() != activityHash) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_PAUSE
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity.hashCode() != activityHash) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_STOP
        }
    }

    /**
     * Saving instance state is not reported to the flow.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.hashCode() != activityHash) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            lifecycleState.value = Lifecycle.Event.ON_DESTROY
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        // Kept so the lifecycle callbacks can tell the attached activity apart from others.
        activityHash = binding.activity.hashCode()
        binding.activity.application.registerActivityLifecycleCallbacks(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        // Unregisters the same object registered on attach; with no binding held, the safe calls
        // make this do nothing.
        activityBinding?.activity?.application?.unregisterActivityLifecycleCallbacks(this)
        activityBinding = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Dart code must request this exact view type string, and all views from this one factory
        // share the single lifecycleState flow.
        binding
            .platformViewRegistry
            .registerViewFactory(
                "plugins.sample.example/youtube",
                YoutubeViewFactory(
                    binaryMessenger = binding.binaryMessenger,
                    lifecycleState = lifecycleState
                )
            )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) { }
}
