/*
 * Picks the side a scaled view keeps while the other follows 16:9.
 */
package video

enum class ScaleMode {
    FIT_WIDTH,
    FIT_HEIGHT
}
