/*
 * Creates a YoutubeView for each platform view Flutter requests, decoding creation arguments with
 * the standard codec and passing on the plugin's messenger and shared lifecycle flow.
 */
package video

import android.content.Context
import androidx.lifecycle.Lifecycle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlinx.coroutines.flow.StateFlow

class YoutubeViewFactory(
    private val binaryMessenger: BinaryMessenger,
    private val lifecycleState: StateFlow<Lifecycle.Event>
): PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // Creation args must decode to a map; null or non-map args make this cast throw, as does a
        // null context below.
        val params: HashMap<String, *> = args as HashMap<String, *>
        return YoutubeView(
            context = context!!,
            id = id,
            args = params,
            messenger = binaryMessenger,
            lifecycleState = lifecycleState
        )
    }
}
