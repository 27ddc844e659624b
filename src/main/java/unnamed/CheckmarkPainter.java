/*
 * Draws an animated toggle indicator into a DrawScope: a filled dot that grows and slides across a
 * 32dp width, and a two-stroke mark whose strokes lengthen with the same progress. invoke reads
 * the progress once, and that single float sets the dot radius, the dot's x position, the mark's
 * sideways offset, each stroke's length and, in checked mode, the mark's rotation. checked picks
 * which stroke set is drawn, isReversed flips the dot's direction and the offset formula, and
 * highlighted changes only the last drawPath argument.
 */
package unnamed;

import android.graphics.Path;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CheckmarkPainter implements Function1 {
    public final boolean highlighted;
    public final boolean checked;
    public final long color;
    public final ip1 animationProgress;
    public final long brushColor;
    public final boolean isReversed;

    public CheckmarkPainter(boolean highlighted, boolean checked, long color, AnimatedFloat animationProgress, long brushColor, boolean isReversed) {
        this.highlighted = highlighted;
        this.checked = checked;
        this.color = color;
        this.animationProgress = animationProgress;
        this.brushColor = brushColor;
        this.isReversed = isReversed;
    }

    @Override
    public final Object invoke(Object scope) {
        DrawScope drawScope = (DrawScope) scope;
        float progress = ((Number) animationProgress.getValue()).floatValue();
        float dotRadius = ComposeFunctions.lerp(drawScope.dpToPx(6.0f), drawScope.dpToPx(9.0f), progress);
        float width = drawScope.dpToPx(32.0f);
        boolean isReversed = this.isReversed;
        float centerX;
        // Both branches keep the dot inside the 32dp width, 5dp from one end and 2dp from the
        // other; with dotRadius at 6dp the x endpoints are 11dp and 24dp, and at 9dp they are 14dp
        // and 21dp.
        if (isReversed) {
            centerX = ComposeFunctions.lerp(width - dotRadius - drawScope.dpToPx(5.0f), dotRadius + drawScope.dpToPx(2.0f), progress);
        } else {
            centerX = ComposeFunctions.lerp(dotRadius + drawScope.dpToPx(5.0f), width - dotRadius - drawScope.dpToPx(2.0f), progress);
        }
        // Only the low 32 bits of center() are read, which is the y half of the packed pair.
        float centerY = Float.intBitsToFloat((int) (drawScope.center() & 0xFFFFFFFFL));
        // x in the high 32 bits, y in the low 32 bits
        long center = (long) Float.floatToRawIntBits(centerX) << 32 | (Float.floatToRawIntBits(centerY) & 0xFFFFFFFFL);
        DrawScope.drawCircle(drawScope, this.color, dotRadius, center, 120);
        float offset5 = drawScope.dpToPx(5.0f);
        float offset6 = drawScope.dpToPx(6.0f);
        float spanA = width - dotRadius * 2.0f - offset5;
        float spanB = width - drawScope.dpToPx(9.0f) * 2.0f - offset6;
        // lengthPx goes to dp here and back to px as yBase below, where it is added only to x
        // coordinates, so it shifts the mark sideways. At progress 0 it is 0 when not reversed,
        // and spanB when reversed, which is 32dp minus 18dp minus 6dp, or 8dp.
        float lengthPx = drawScope.pxToDp(isReversed ? spanB - spanA * progress : progress * spanA);
        dj1 checkedMode = dj1.Checked;
        dj1 mode = this.checked ? checkedMode : dj1.Unchecked;
        boolean highlighted = this.highlighted;
        long brushColor = this.brushColor;
        if (mode == checkedMode) {
            float sizeA = drawScope.dpToPx(4.0f);
            float sizeB = drawScope.dpToPx(8.0f);
            float sizeSum = sizeA + sizeB;
            // progressSize covers both strokes end to end: the first 4dp fill the first stroke and
            // the rest fill the second. At progress 0.5 it is 6dp, so the first stroke is full and
            // the second is 2dp long.
            float progressSize = progress * sizeSum;
            float yBase = drawScope.dpToPx(lengthPx);
            float x1 = yBase + drawScope.dpToPx(12.0f);
            float y1 = drawScope.dpToPx(12.0f);
            long xBits = Float.floatToRawIntBits(x1);
            long packed1 = (xBits << 32) | (Float.floatToRawIntBits(y1) & 0xFFFFFFFFL);
            // Rotation shrinks from 15 degrees to 0 as the mark is drawn
            float angleRad = (15.0f - (15.0f / sizeSum) * progressSize) * 3.1415927f / 180.0f;
            // At progress 0.5 the angle is 15 minus 7.5, so the mark is turned 7.5 degrees about
            // packed1.
            float x2 = yBase + drawScope.dpToPx((float) 6.7);
            float y2 = drawScope.dpToPx((float) 12.3);
            long packed2 = ((long) Float.floatToRawIntBits(x2) << 32) | (Float.floatToRawIntBits(y2) & 0xFFFFFFFFL);
            float minSize = Math.min(progressSize, sizeA);
            AndroidPath pathBuilder = Paths.create();
            Path path = pathBuilder.a;
            // Every point goes through ComposeFunctions.rotate with the same angleRad and pivot packed1, so the
            // whole mark turns as one.
            long point1 = ComposeFunctions.rotate(angleRad, packed2, packed1);
            path.moveTo(Float.intBitsToFloat((int) (point1 >> 32)), Float.intBitsToFloat((int) (point1 & 0xFFFFFFFFL)));
            long minBits = Float.floatToRawIntBits(minSize);
            long point2 = ComposeFunctions.rotate(angleRad, kx0.e(packed2, minBits << 32 | (Float.floatToRawIntBits(minSize) & 0xFFFFFFFFL)), packed1);
            pathBuilder.e(Float.intBitsToFloat((int) (point2 >> 32)), Float.intBitsToFloat((int) (point2 & 0xFFFFFFFFL)));
            // The second stroke starts only once the first has reached its full sizeA length.
            if (progressSize > sizeA) {
                float minSize2 = Math.min(progressSize - sizeA, sizeB);
                float x3 = yBase + drawScope.dpToPx((float) 9.3);
                float y3 = drawScope.dpToPx((float) 16.3);
                long xBits2 = Float.floatToRawIntBits(x3);
                long packed3 = (xBits2 << 32) | (Float.floatToRawIntBits(y3) & 0xFFFFFFFFL);
                long point3 = ComposeFunctions.rotate(angleRad, packed3, packed1);
                path.moveTo(Float.intBitsToFloat((int) (point3 >> 32)), Float.intBitsToFloat((int) (point3 & 0xFFFFFFFFL)));
                float x4 = Float.intBitsToFloat((int) (packed3 >> 32)) + minSize2;
                float y4 = Float.intBitsToFloat((int) (packed3 & 0xFFFFFFFFL)) - minSize2;
                long xBits4 = Float.floatToRawIntBits(x4);
                long point4 = ComposeFunctions.rotate(angleRad, (xBits4 << 32) | (Float.floatToRawIntBits(y4) & 0xFFFFFFFFL), packed1);
                pathBuilder.e(Float.intBitsToFloat((int) (point4 >> 32)), Float.intBitsToFloat((int) (point4 & 0xFFFFFFFFL)));
            }
            // Both branches use a 2dp stroke and the same brushColor; highlighted picks 3 or 20 as
            // the last argument.
            drawScope.drawPath(pathBuilder, brushColor, new Stroke(drawScope.dpToPx(2.0f), 0.0f, 0, 0, 26), highlighted ? 3 : 20);
        } else {
            // Unchecked draws without rotation and in the opposite order: the 8dp stroke first,
            // then the 4dp one, both filled from progress times 12dp.
            float sizeA = drawScope.dpToPx(4.0f);
            float sizeB = drawScope.dpToPx(8.0f);
            float sizeScaled = progress * (sizeA + sizeB);
            float yBase = drawScope.dpToPx(lengthPx);
            float xStart = yBase + drawScope.dpToPx((float) 17.3);
            float yStart = drawScope.dpToPx((float) 8.3);
            float minSize = Math.min(sizeScaled, sizeB);
            AndroidPath pathBuilder = Paths.create();
            Path path = pathBuilder.a;
            path.moveTo(xStart, yStart);
            // This stroke runs left and down; at full length it ends at yBase plus 9.3dp, 16.3dp,
            // where the checked branch's second stroke begins.
            pathBuilder.e(xStart - minSize, yStart + minSize);
            if (sizeScaled > sizeB) {
                float minSize2 = Math.min(sizeScaled - sizeB, sizeA);
                float xEnd = yBase + drawScope.dpToPx((float) 10.7);
                float yEnd = drawScope.dpToPx((float) 16.3);
                path.moveTo(xEnd, yEnd);
                // This stroke runs left and up; at full length it ends at yBase plus 6.7dp,
                // 12.3dp, the checked branch's first point.
                pathBuilder.e(xEnd - minSize2, yEnd - minSize2);
            }
            drawScope.drawPath(pathBuilder, brushColor, new Stroke(drawScope.dpToPx(2.0f), 0.0f, 0, 0, 26), highlighted ? 3 : 20);
        }
        return Unit.INSTANCE;
    }
}
