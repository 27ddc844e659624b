/*
 * Builds modifier chains by appending named Element entries with their arguments, which LayoutNode
 * later reads back by name, and supplies containers, shapes and alignments as plain values.
 * Layouts.node materializes the modifier and then opens a node through the composer, creating it
 * when inserting and reusing it otherwise. It sets the policy, locals, key hash and modifier on
 * that node, renders the content and closes the node. materializeModifier swaps each pointerInput
 * element for a node from PointerInputNode.remember, inside one replaceable group.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.jvm.functions.Function1;

// Stand-ins for Compose's layout and modifier factories: each adds an element to the chain; the
// layout policies and alignments are plain values kept on the node.

final class Sizing {
    static final FillElement fillMaxWidthModifier = new FillElement("width");
    static final FillElement fillMaxSizeModifier = new FillElement("size");

    static Transform wrapContentSize(Transform modifier, Alignment alignment) {
        return modifier.then(new Element("wrapContent", alignment));
    }

    static Transform size(Transform modifier, float dp) {
        return modifier.then(new Element("size", dp, dp));
    }

    static Transform size(Transform modifier, float widthDp, float heightDp) {
        return modifier.then(new Element("size", widthDp, heightDp));
    }
}

final class UiElements {
    /** Bit i of the mask leaves value i at its default, 0. */
    static Transform paddingDefault(Transform modifier, float start, float top, float end, float bottom, int mask) {
        return modifier.then(new Element("padding", (mask & 1) != 0 ? 0f : start, (mask & 2) != 0 ? 0f : top, (mask & 4) != 0 ? 0f : end, (mask & 8) != 0 ? 0f : bottom));
    }

    static Transform paddingSymmetric(Transform modifier, float horizontal, float vertical) {
        return modifier.then(new Element("padding", horizontal, vertical, horizontal, vertical));
    }

    static Transform paddingSymmetricDefault(Transform modifier, float horizontal, float vertical, int mask) {
        return paddingSymmetric(modifier, (mask & 1) != 0 ? 0f : horizontal, (mask & 2) != 0 ? 0f : vertical);
    }

    /**
     * Alignment, contentScale, alpha and changed are ignored and only a text leaf is emitted;
     * Compose's Image applies alignment, content scale and alpha when painting.
     */
    static void image(Painter painter, String description, Transform modifier, Object alignment, Object contentScale, float alpha, Composer composer, int changed) {
        composer.leaf(new Leaf("image", description == null ? painter.name : painter.name + " \"" + description + "\"", null, null), modifier);
    }
}

final class ComposeUtils {
    static Transform background(Transform modifier, long color, ShapeStyle shape) {
        return modifier.then(new Element("background", Colors.hex(color), shape));
    }

    /** Runs effect(key) when key changes; the handle it returns is disposed when left. */
    static void disposableEffect(Object key, Function1 effect, Composer composer) {
        boolean changed = composer.changed(key);
        Object handle = composer.rememberedValue();
        if (changed || handle == ComposerEmpty.EMPTY) {
            Runnable dispose = (Runnable) effect.invoke(composer);
            composer.updateRememberedValue((Forgettable) dispose::run);
        }
    }
}

final class ComposeHelpers {
    static final ShapeStyle rectangleShape = new ShapeStyle("Rectangle", 0f);

    static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    /**
     * Turns pointer-input elements into nodes that live as long as their place in the composition.
     * The group is opened for every modifier, so that the groups do not depend on its elements.
     */
    static Transform materializeModifier(Composer composer, Transform modifier) {
        composer.startReplaceableGroup(-1);
        Transform result = (Transform) modifier.run((acc, e) -> {
            Element element = (Element) e;
            Transform next = !element.name.equals("pointerInput") ? element
                    : PointerInputNode.remember(composer, element.values[0], (PointerInputEventHandler) element.values[1]);
            return ((Transform) acc).then(next);
        }, ModifierCompanion.INSTANCE);
        composer.end(false);
        return result;
    }
}

final class ModifierExtensions {
    static ColumnMeasurePolicy columnMeasurePolicy(Composer composer) {
        return ColumnMeasurePolicy.TOP;
    }

    static Transform clip(Transform modifier, ShapeStyle shape) {
        return modifier.then(new Element("clip", shape));
    }

    static Transform drawBehind(Transform modifier, Function1 block) {
        return modifier.then(new Element("drawBehind", block));
    }

    /** The block is run on a {@link LayerScope} when the node is drawn. */
    static Transform graphicsLayer(Transform modifier, Function1 block) {
        return modifier.then(new Element("graphicsLayer", block));
    }

    static Transform clickable(Transform modifier, ValueProvider onClick) {
        return modifier.then(new Element("clickable", onClick));
    }
}

/** The layer properties a graphics-layer block sets. */
final class LayerScope {
    /**
     * Only alpha is kept; Compose's graphics layer scope also carries scale, rotation,
     * translation, shadow and clip properties, which this stub drops.
     */
    float alpha = 1f;
}

/** Compose's pointerInput modifier factory. */
final class PointerInputs {
    static Transform pointerInput(Transform modifier, Object key, PointerInputEventHandler block) {
        return modifier.then(new Element("pointerInput", key, block));
    }
}

final class Boxes {
    /**
     * propagateMinConstraints is ignored here; in Compose it passes the box's minimum constraints
     * on to its content.
     */
    static MeasurePolicy boxMeasurePolicy(Alignment alignment, boolean propagateMinConstraints) {
        return new MeasurePolicy("box", alignment);
    }

    static void spacer(Transform modifier, Composer composer, int changed) {
        composer.leaf(null, modifier);
    }
}

/** How a layout node places its children; kept on the node as a value. */
class MeasurePolicy {
    final String kind;
    final Object alignment;

    MeasurePolicy(String kind, Object alignment) {
        this.kind = kind;
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MeasurePolicy && kind.equals(((MeasurePolicy) other).kind) && alignment.equals(((MeasurePolicy) other).alignment);
    }

    @Override
    public int hashCode() {
        return kind.hashCode() * 31 + alignment.hashCode();
    }
}

final class ColumnMeasurePolicy extends MeasurePolicy {
    static final ColumnMeasurePolicy TOP = new ColumnMeasurePolicy("column");
    static final ColumnMeasurePolicy ROW = new ColumnMeasurePolicy("row");

    private ColumnMeasurePolicy(String kind) {
        super(kind, Alignments.topStart);
    }
}

/** A bias pair, -1 (start or top) to 1 (end or bottom). */
final class Alignment {
    final float horizontal;
    final float vertical;

    Alignment(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Alignment && ((Alignment) other).horizontal == horizontal && ((Alignment) other).vertical == vertical;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(horizontal) * 31 + Float.hashCode(vertical);
    }

    @Override
    public String toString() {
        return "Alignment(" + horizontal + ", " + vertical + ")";
    }
}

final class Alignments {
    static final Alignment topStart = new Alignment(-1f, -1f);
    static final Alignment topCenter = new Alignment(0f, -1f);
    static final Alignment center = new Alignment(0f, 0f);
}

final class LayoutDefaults {
    static final float dividerPadding = 8f;
    static final Alignment centerAlignment = Alignments.center;
}

/** A rounded-corner shape; a corner of -1 means fully round. */
final class ShapeStyle {
    final String name;
    final float cornerDp;

    ShapeStyle(String name, float cornerDp) {
        this.name = name;
        this.cornerDp = cornerDp;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ShapeStyle && ((ShapeStyle) other).cornerDp == cornerDp && ((ShapeStyle) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Float.hashCode(cornerDp);
    }

    @Override
    public String toString() {
        return name + "(" + cornerDp + "dp)";
    }
}

final class RoundShapes {
    static final ShapeStyle CIRCLE = new ShapeStyle("Circle", -1f);
}

final class DefaultShapes {
    static final ShapeStyle extraSmall = new ShapeStyle("RoundedCorner", 4f);
    static final ShapeStyle small = new ShapeStyle("RoundedCorner", 8f);
    static final ShapeStyle medium = new ShapeStyle("RoundedCorner", 12f);
    static final ShapeStyle large = new ShapeStyle("RoundedCorner", 16f);
    static final ShapeStyle extraLarge = new ShapeStyle("RoundedCorner", 28f);
}

/** Column, row and box containers with their content. */
final class Layouts {
    static void column(Composer composer, Transform modifier, RunContext content) {
        node(composer, modifier, ColumnMeasurePolicy.TOP, content);
    }

    static void row(Composer composer, Transform modifier, RunContext content) {
        node(composer, modifier, ColumnMeasurePolicy.ROW, content);
    }

    static void box(Composer composer, Transform modifier, Alignment alignment, RunContext content) {
        node(composer, modifier, Boxes.boxMeasurePolicy(alignment, false), content);
    }

    private static void node(Composer composer, Transform modifier, MeasurePolicy policy, RunContext content) {
        int keyHash = Long.hashCode(composer.compoundKeyHash);
        CompositionLocalMap locals = composer.currentCompositionLocalMap();
        Transform materialized = ComposeHelpers.materializeModifier(composer, modifier);
        composer.startNode();
        if (composer.inserting) {
            composer.createNode(ComposeUiNodeCompanion.constructor);
        } else {
            composer.useNode();
        }
        Updater.set(composer, ComposeUiNodeCompanion.setMeasurePolicy, policy);
        Updater.set(composer, ComposeUiNodeCompanion.setCompositionLocals, locals);
        Updater.setKeyHash(composer, keyHash, ComposeUiNodeCompanion.setCompositeKeyHash);
        Updater.apply(composer, ComposeUiNodeCompanion.applyOnNode);
        Updater.set(composer, ComposeUiNodeCompanion.setModifier, materialized);
        content.render(composer, 0);
        composer.end(true);
    }
}
