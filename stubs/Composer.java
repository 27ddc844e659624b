package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Stand-in for Jetpack Compose's runtime composer: a small composition that keeps groups,
 * remembered values and change slots by group position across recompositions, builds a tree of
 * layout nodes on each pass, and recomposes (from the root) when a State that it read is written.
 */
public class Composer {
    public long compoundKeyHash;
    public boolean inserting;
    public final Context context;
    public final float density;
    /** The composition's coroutine scope; it runs on the main thread. */
    public final CoroutineScope scope;
    public LayoutNode root = new LayoutNode(null);
    static Composer current;

    private final Map<ProvidableLocal, Object> provided;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Group rootGroup = new Group(0);
    private RunContext content;
    private Frame frame;
    private LayoutNode node;
    private boolean pending;

    public Composer(Context context, Map<ProvidableLocal, Object> provided, RunContext content) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.provided = new HashMap<>(provided);
        this.content = content;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));
    }

    /** Runs the whole content again and replaces the node tree. */
    public void compose() {
        pending = false;
        Composer outer = current;
        current = this;
        try {
            root = new LayoutNode(null);
            node = root;
            frame = new Frame(rootGroup, null, false, 0L);
            inserting = false;
            compoundKeyHash = 0L;
            content.render(this, 0);
            trim(frame);
            root.draw(density);
        } finally {
            current = outer;
        }
    }

    /** Schedules a recomposition on the main thread. */
    public void invalidate() {
        if (!pending) {
            pending = true;
            handler.post(this::compose);
        }
    }

    /** Forgets everything remembered and stops the composition's coroutines. */
    public void dispose() {
        forget(rootGroup);
        CoroutineScopeKt.cancel(scope, null);
    }

    public boolean shouldExecute(int force, boolean parametersChanged) {
        return true;
    }

    public void skipToGroupEnd() {
        frame.slot = frame.group.slots.size();
        frame.child = frame.group.children.size();
    }

    public Object rememberedValue() {
        Frame f = frame;
        Object value = f.slot < f.group.slots.size() ? f.group.slots.get(f.slot) : ComposerEmpty.EMPTY;
        f.slot++;
        return value;
    }

    public void updateRememberedValue(Object value) {
        ArrayList<Object> slots = frame.group.slots;
        int index = frame.slot - 1;
        while (slots.size() <= index) slots.add(ComposerEmpty.EMPTY);
        Object old = slots.set(index, value);
        if (old != value && old instanceof Forgettable) ((Forgettable) old).forget();
    }

    public boolean changed(Object value) {
        Object old = rememberedValue();
        if (old != ComposerEmpty.EMPTY && Objects.equals(old, value)) return false;
        updateRememberedValue(value);
        return true;
    }

    public boolean changedInstance(Object value) {
        Object old = rememberedValue();
        if (old != ComposerEmpty.EMPTY && old == value) return false;
        updateRememberedValue(value);
        return true;
    }

    public Object consume(ProvidableLocal local) {
        return provided.containsKey(local) ? provided.get(local) : local.defaultValue.invoke();
    }

    public CompositionLocalMap currentCompositionLocalMap() {
        return new CompositionLocalMap(provided);
    }

    public void startReplaceableGroup(int key) {
        startGroup(key);
    }

    public Composer startRestartGroup(int key) {
        startGroup(key);
        return this;
    }

    public RecomposeScope endRestartGroup() {
        Group group = frame.group;
        end(false);
        if (group.scope == null) group.scope = new RecomposeScope();
        return group.scope;
    }

    public void startNode() {
        startGroup(125);
    }

    public void createNode(NodeFactory factory) {
        frame.node = true;
        node = factory.create(node);
    }

    public void useNode() {
        frame.node = true;
        node = new LayoutNode(node);
    }

    public void end(boolean isNode) {
        Frame f = frame;
        trim(f);
        if (isNode && f.node) node = node.parent;
        frame = f.parent;
        inserting = frame.inserting;
        compoundKeyHash = f.outerHash;
    }

    /** Runs [content] as this composition's content from now on. */
    public void composeContent(Object invalidations, Object content) {
        if (content != null) this.content = (RunContext) content;
        compose();
    }

    /** A context for a child composition that carries the current locals. */
    public Object buildContext() {
        return currentCompositionLocalMap();
    }

    LayoutNode currentNode() {
        return node;
    }

    /** Emits a node without children. */
    public void leaf(Object data, Transform modifier) {
        startNode();
        if (inserting) createNode(ComposeUiNodeCompanion.constructor);
        else useNode();
        node.leaf = data;
        node.modifier = ComposeHelpers.materializeModifier(this, modifier);
        end(true);
    }

    private void startGroup(int key) {
        Frame f = frame;
        ArrayList<Group> children = f.group.children;
        Group group = null;
        if (f.child < children.size()) {
            if (children.get(f.child).key == key) group = children.get(f.child);
            else forget(children.remove(f.child));
        }
        boolean created = group == null;
        if (created) {
            group = new Group(key);
            children.add(f.child, group);
        }
        f.child++;
        frame = new Frame(group, f, f.inserting || created, compoundKeyHash);
        inserting = frame.inserting;
        compoundKeyHash = Long.rotateLeft(compoundKeyHash, 3) ^ key;
    }

    private void trim(Frame f) {
        ArrayList<Group> children = f.group.children;
        while (children.size() > f.child) forget(children.remove(children.size() - 1));
    }

    private static void forget(Group group) {
        for (Object slot : group.slots) {
            if (slot instanceof Forgettable) ((Forgettable) slot).forget();
        }
        for (Group child : group.children) forget(child);
    }

    private static final class Group {
        final int key;
        final ArrayList<Object> slots = new ArrayList<>();
        final ArrayList<Group> children = new ArrayList<>();
        RecomposeScope scope;

        Group(int key) {
            this.key = key;
        }
    }

    private static final class Frame {
        final Group group;
        final Frame parent;
        final boolean inserting;
        final long outerHash;
        int slot;
        int child;
        boolean node;

        Frame(Group group, Frame parent, boolean inserting, long outerHash) {
            this.group = group;
            this.parent = parent;
            this.inserting = inserting;
            this.outerHash = outerHash;
        }
    }
}

/** A remembered value that is told when the composition drops it. */
interface Forgettable {
    void forget();
}

/** The marker that an empty slot reads as. */
final class ComposerEmpty {
    static final Object EMPTY = new Object() {
        @Override
        public String toString() {
            return "Empty";
        }
    };
}

/** A restartable group's scope; its block recomposes the group (here the root recomposes). */
final class RecomposeScope {
    RunContext block;
}

/** A composition local: a key with a default value. */
final class ProvidableLocal {
    final ValueProvider defaultValue;

    ProvidableLocal(ValueProvider defaultValue) {
        this.defaultValue = defaultValue;
    }
}

/** The locals in force where a node is emitted. */
final class CompositionLocalMap {
    final Map<ProvidableLocal, Object> values;

    CompositionLocalMap(Map<ProvidableLocal, Object> values) {
        this.values = values;
    }
}

interface NodeFactory {
    LayoutNode create(LayoutNode parent);
}

/** The setters that fill a layout node, each a (node, value) function. */
final class ComposeUiNodeCompanion {
    static final ComposeUiNodeCompanion INSTANCE = new ComposeUiNodeCompanion();
    static final NodeFactory constructor = LayoutNode::new;
    static final RunContext setMeasurePolicy = (node, value) -> {
        ((LayoutNode) node).measurePolicy = (MeasurePolicy) value;
        return Unit.INSTANCE;
    };
    static final RunContext setCompositionLocals = (node, value) -> {
        ((LayoutNode) node).locals = (CompositionLocalMap) value;
        return Unit.INSTANCE;
    };
    static final RunContext setCompositeKeyHash = (node, value) -> {
        ((LayoutNode) node).keyHash = (Integer) value;
        return Unit.INSTANCE;
    };
    static final RunContext setModifier = (node, value) -> {
        ((LayoutNode) node).modifier = (Transform) value;
        return Unit.INSTANCE;
    };
    static final RunContext applyOnNode = (node, value) -> {
        ((LayoutNode) node).attached = true;
        return Unit.INSTANCE;
    };
}

final class Updater {
    static void set(Composer composer, RunContext setter, Object value) {
        setter.render(composer.currentNode(), value);
    }

    static void setKeyHash(Composer composer, int hash, RunContext setter) {
        setter.render(composer.currentNode(), hash);
    }

    static void apply(Composer composer, RunContext applier) {
        applier.render(composer.currentNode(), null);
    }
}
