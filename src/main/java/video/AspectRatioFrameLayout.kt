/*
 * Measures the layout at 16:9 by replacing one incoming measure spec with an exact size derived
 * from the other, chosen by scaleMode, then lets FrameLayout measure with the result. With a null
 * mode or any other mode, both specs pass through unchanged.
 */
package video

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    var scaleMode: ScaleMode? = null

    // Derives the missing dimension from the other one using a 16:9 aspect ratio.
    fun computeMeasureSpecs(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> {
        return when(scaleMode) {
            ScaleMode.FIT_WIDTH -> {
                // Only the size is read from the width spec, so its mode is ignored. For example,
                // a width of 1920 gives a height of about 1080, truncated by toInt.
                val height = (MeasureSpec.getSize(widthMeasureSpec) / (16f/9)).toInt()
                Pair(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }

            ScaleMode.FIT_HEIGHT -> {
                // For example, a height of 720 gives a width of about 1280.
                val width = (MeasureSpec.getSize(heightMeasureSpec) * (16f/9)).toInt()
                Pair(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
            }

            else -> Pair(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (width, height) = computeMeasureSpecs(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(width, height)
    }

    fun setVideoScaleMode(scaleMode: ScaleMode){
        // This only stores the mode and does not request a new layout, so the change applies at
        // the next measure pass.
        this.scaleMode = scaleMode
    }
}
