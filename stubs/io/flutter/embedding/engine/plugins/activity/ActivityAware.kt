// Flutter engine stand-in: only the members this plugin calls.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

/**
 * Only the activity is offered here. Flutter's binding also gives the lifecycle and registers
 * permission and activity-result listeners.
 */
interface ActivityPluginBinding {
    val activity: Activity
}
