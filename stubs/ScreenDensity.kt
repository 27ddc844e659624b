package unnamed

// Stand-in for Compose's Density: unit conversions between dp, px and sp. Sizes and offsets are
// packed as two raw floats (x or width high, y or height low); sp values as a TextUnit (type 1 in
// bits 32-39, the float in the low word).

internal fun packFloats(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

private fun sp(value: Float): Long = (1L shl 32) or (value.toRawBits().toLong() and 0xFFFFFFFFL)

private fun spValue(packed: Long): Float = Float.fromBits(packed.toInt())

interface ScreenDensity {
    fun getDensity(): Float

    fun getFontScale(): Float

    fun dpToPx(dpValue: Float): Float = dpValue * getDensity()

    fun pxToDp(pxValue: Float): Float = pxValue / getDensity()

    fun roundToPx(value: Float): Int = Math.round(dpToPx(value))

    fun toDpFromPxInt(pxInt: Int): Float = pxInt / getDensity()

    fun convertSpToDp(value: Long): Float = spValue(value) * getFontScale()

    fun toDp(value: Long): Float = dpToPx(convertSpToDp(value))

    fun toPackedSp(value: Float): Long = sp(value / getFontScale())

    fun toPackedSizeFromSp(value: Float): Long = sp(value / (getFontScale() * getDensity()))

    /** An unspecified size (NaN) passes through unchanged. */
    fun toSize(value: Long): Long {
        val x = Float.fromBits((value shr 32).toInt())
        val y = Float.fromBits(value.toInt())
        return if (x.isNaN() || y.isNaN()) value else packFloats(dpToPx(x), dpToPx(y))
    }

    fun toDpSize(value: Long): Long {
        val x = Float.fromBits((value shr 32).toInt())
        val y = Float.fromBits(value.toInt())
        return if (x.isNaN() || y.isNaN()) value else packFloats(pxToDp(x), pxToDp(y))
    }
}
