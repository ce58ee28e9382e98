// Flutter engine stand-in: only the members this plugin calls.
package io.flutter.plugin.common

/**
 * These are empty here, unlike Flutter's messenger and codec, which send and encode messages.
 */
interface BinaryMessenger

open class StandardMessageCodec {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
