// Flutter engine stand-in: only the members this plugin calls.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Flutter's interface adds default hooks for attaching to the Flutter view, and those are missing
 * here.
 */
interface PlatformView {
    fun getView(): View

    fun dispose()
}

/**
 * This takes only a StandardMessageCodec. Flutter's accepts any MessageCodec.
 */
abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}

interface PlatformViewRegistry {
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}
