package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Compose's DrawScope: drawing is recorded as operations on the node, not
 * rasterised. Sizes and points are in px, packed as two raw floats (x high, y low).
 */
public final class DrawScope implements ScreenDensity {
    private final float density;
    public final float width;
    public final float height;
    private final List<Op> ops;

    DrawScope(float density, float width, float height, List<Op> ops) {
        this.density = density;
        this.width = width;
        this.height = height;
        this.ops = ops;
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public float getFontScale() {
        return 1f;
    }

    /** The centre of the drawing area. */
    public long center() {
        return ((long) Float.floatToRawIntBits(width / 2f) << 32) | (Float.floatToRawIntBits(height / 2f) & 0xFFFFFFFFL);
    }

    /** drawCircle; the mask leaves alpha, style, colour filter and blend mode at their defaults. */
    public static void drawCircle(DrawScope scope, long color, float radius, long center, int mask) {
        scope.ops.add(new Op("circle", color, new float[] {radius, Float.intBitsToFloat((int) (center >> 32)), Float.intBitsToFloat((int) center)}, null));
    }

    /** drawPath with a stroke. */
    public void drawPath(AndroidPath path, long color, Stroke stroke, int blendMode) {
        ops.add(new Op("path", color, new float[] {stroke.width, blendMode}, ((RecordingPath) path.a).points));
    }

    public void drawRect(long color) {
        ops.add(new Op("rect", color, new float[] {width, height}, null));
    }

    /** One recorded drawing operation; a path keeps its points as {move(0)/line(1), x, y}. */
    public static final class Op {
        public final String kind;
        public final long color;
        public final float[] values;
        public final List<float[]> points;

        Op(String kind, long color, float[] values, List<float[]> points) {
            this.kind = kind;
            this.color = color;
            this.values = values;
            this.points = points;
        }
    }
}

/** An android.graphics.Path that also keeps the points it was given. */
final class RecordingPath extends Path {
    final List<float[]> points = new ArrayList<>();

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.add(new float[] {0f, x, y});
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        points.add(new float[] {1f, x, y});
    }
}

/** Compose's Path over android.graphics.Path. */
final class AndroidPath {
    final Path a = new RecordingPath();

    void e(float x, float y) {
        a.lineTo(x, y);
    }
}

final class Paths {
    static AndroidPath create() {
        return new AndroidPath();
    }
}

/** A stroke: width, miter, cap, join; the mask leaves the defaulted ones. */
final class Stroke {
    final float width;

    Stroke(float width, float miter, int cap, int join, int mask) {
        this.width = width;
    }
}

enum dj1 {
    Checked, Unchecked
}

/** A draw block; mode 0 fills the area with the colour. */
final class ColorLambda implements Function1<Object, Object> {
    final long color;
    final byte mode;

    ColorLambda(long color, byte mode) {
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object scope) {
        ((DrawScope) scope).drawRect(color);
        return Unit.INSTANCE;
    }
}

/** Column content that draws in one colour (the divider's). */
final class ColumnScope {
    final long color;

    ColumnScope(long color) {
        this.color = color;
    }
}
