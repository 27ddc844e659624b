/*
 * Records a composed tree as nodes, each holding a leaf, a modifier chain and its recorded draw
 * operations, and renders that tree as text lines. elements walks the modifier chain and collects
 * its Element entries, which draw and tapHandler then look up by name. dump walks the tree depth
 * first and skips any subtree whose alpha is 0. It writes all of a row's descendant leaves on one
 * line, and indents the children of a non-root node that has a background. Controls hands the
 * leaves it builds to the composer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Compose's layout node: what a composition emitted, with its modifier, the drawing
 * its draw blocks recorded, and a text dump of the tree (what a person reads here instead of pixels).
 */
public final class LayoutNode {
    public final LayoutNode parent;
    public final ArrayList<LayoutNode> children = new ArrayList<>();
    public Object leaf;
    public Transform modifier = ModifierCompanion.INSTANCE;
    public final ArrayList<DrawScope.Op> drawOps = new ArrayList<>();
    public float alpha = 1f;
    MeasurePolicy measurePolicy;
    CompositionLocalMap locals;
    int keyHash;
    boolean attached;

    LayoutNode(LayoutNode parent) {
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    public List<Element> elements() {
        ArrayList<Element> list = new ArrayList<>();
        modifier.run((acc, e) -> {
            if (e instanceof Element) list.add((Element) e);
            return acc;
        }, null);
        return list;
    }

    public Element element(String name) {
        for (Element e : elements()) if (e.name.equals(name)) return e;
        return null;
    }

    /** Runs the draw and layer blocks; sizes come from a size element. */
    void draw(float density) {
        drawOps.clear();
        Element size = element("size");
        // The draw size comes only from a size element, so any other node draws at 0 by 0 px; in
        // Compose the draw size is the node's measured size.
        float width = size == null ? 0f : (Float) size.values[0] * density;
        float height = size == null ? 0f : (Float) size.values[1] * density;
        for (Element e : elements()) {
            if (e.name.equals("drawBehind")) ((Function1) e.values[0]).invoke(new DrawScope(density, width, height, drawOps));
            if (e.name.equals("graphicsLayer")) {
                LayerScope layer = new LayerScope();
                ((Function1) e.values[0]).invoke(layer);
                alpha = layer.alpha;
            }
        }
        for (LayoutNode child : children) child.draw(density);
    }

    /** The handler a tap reaches: a button's, a switch's, a field's, or a clickable's. */
    public Object tapHandler() {
        if (leaf instanceof Leaf && ((Leaf) leaf).handler != null) return ((Leaf) leaf).handler;
        Element click = element("clickable");
        return click == null ? null : click.values[0];
    }

    public List<LayoutNode> allNodes() {
        ArrayList<LayoutNode> list = new ArrayList<>();
        list.add(this);
        for (LayoutNode child : children) list.addAll(child.allNodes());
        return list;
    }

    /** What this node shows, or "" for a plain container. */
    public String describe() {
        if (measurePolicy == ColumnMeasurePolicy.ROW) {
            StringBuilder line = new StringBuilder();
            for (LayoutNode node : allNodes()) {
                if (node != this && node.leaf != null) line.append(line.length() == 0 ? "" : "  ").append(((Leaf) node.leaf).describe());
            }
            return line.toString();
        }
        return leaf instanceof Leaf ? ((Leaf) leaf).describe() : "";
    }

    /** One line per shown node; a page with its own background is indented. */
    public List<String> dump() {
        ArrayList<String> lines = new ArrayList<>();
        dump(lines, "");
        return lines;
    }

    private void dump(List<String> lines, String indent) {
        if (alpha == 0f) return;
        String text = describe();
        if (!text.isEmpty()) lines.add(indent + text);
        Element scroll = element("verticalScroll");
        if (scroll != null && !scroll.values[0].toString().equals("scroll 0px")) lines.add(indent + "(" + scroll.values[0] + ")");
        if (measurePolicy == ColumnMeasurePolicy.ROW) return;
        String inner = parent != null && element("background") != null ? indent + "  " : indent;
        for (LayoutNode child : children) child.dump(lines, inner);
    }
}

/** The data of a node without children: a text, an image, a field, a button or a switch. */
final class Leaf {
    final String kind;
    final String text;
    final Object value;
    final Object handler;

    Leaf(String kind, String text, Object value, Object handler) {
        this.kind = kind;
        this.text = text;
        this.value = value;
        this.handler = handler;
    }

    String describe() {
        switch (kind) {
            case "image": return "(image " + text + ")";
            case "field": return "[" + text + ": " + value + "]";
            case "button": return "<" + text + ">";
            case "switch": return Boolean.TRUE.equals(value) ? "(on)" : "(off)";
            default: return text;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Leaf && kind.equals(((Leaf) other).kind) && Objects.equals(text, ((Leaf) other).text) && Objects.equals(value, ((Leaf) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, text, value);
    }
}

/** Text fields, buttons and switches. */
final class Controls {
    static void textField(String label, String value, Function1 onValueChange, Composer composer) {
        composer.leaf(new Leaf("field", label, value, onValueChange), Sizing.fillMaxWidthModifier);
    }

    static void button(String label, ValueProvider onClick, Composer composer) {
        composer.leaf(new Leaf("button", label, null, onClick), ModifierCompanion.INSTANCE);
    }

    /** A switch whose thumb slides with an animated progress and draws its mark. */
    static void toggle(boolean checked, Function1 onCheckedChange, Composer composer) {
        composer.startReplaceableGroup(-2);
        Object progress = composer.rememberedValue();
        if (progress == ComposerEmpty.EMPTY) {
            progress = new AnimatedFloat(checked ? 1f : 0f);
            composer.updateRememberedValue(progress);
        }
        ((AnimatedFloat) progress).animateTo(checked ? 1f : 0f, composer.scope);
        composer.end(false);
        AppState colors = (AppState) composer.consume(ColorLocals.localColors);
        CheckmarkPainter mark = new CheckmarkPainter(false, checked, colors.textColor, (AnimatedFloat) progress, checked ? colors.tone : colors.bodyTextColor, false);
        Transform modifier = ModifierExtensions.drawBehind(Sizing.size(ModifierCompanion.INSTANCE, 52f, 32f), mark);
        composer.leaf(new Leaf("switch", null, checked, onCheckedChange), modifier);
    }
}
