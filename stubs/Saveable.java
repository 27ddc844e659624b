package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Stand-ins for Compose's saveable state: SaveableStateRegistry and its default implementation,
// the SaveableStateHolder contract, the registry composition local, the lambdas SaveableHolder
// builds, the key set it keeps (a ScatterSet laid out as SaveableHolder.toMap reads it) and the
// Composition type.

/** A registry of value providers whose values are saved by key. */
interface SaveableRegistry {
    ValueHolder registerProvider(String key, ValueProvider provider);

    boolean canBeSaved(Object value);

    Map toMap();

    Object consumeRestored(String key);
}

/** Renders content whose saveable state is kept under a key, and drops a key's state. */
interface SaveableDelegate {
    void renderSaved(Object key, RunContext content, Composer composer, int changed);

    void unregister(Object key);
}

/** A provider's registration; unregister takes it out of the registry. */
interface ValueHolder {
    void unregister();
}

/** The composition type. */
interface Composition {
}

/** The registry: restored values by key, and the providers whose values the next save takes. */
final class SaveableRegistryImpl implements SaveableRegistry {
    private final Map<String, List<Object>> restored = new HashMap<>();
    private final Map<String, List<ValueProvider>> providers = new HashMap<>();
    private final Function1 canBeSaved;

    @SuppressWarnings("unchecked")
    SaveableRegistryImpl(Map restored, Function1 canBeSaved) {
        if (restored != null) {
            for (Map.Entry<String, List<Object>> entry : ((Map<String, List<Object>>) restored).entrySet()) {
                this.restored.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        this.canBeSaved = canBeSaved;
    }

    @Override
    public boolean canBeSaved(Object value) {
        return (Boolean) canBeSaved.invoke(value);
    }

    /** Takes the first value restored under key; the rest stay for later calls. */
    @Override
    public Object consumeRestored(String key) {
        List<Object> values = restored.remove(key);
        if (values == null || values.isEmpty()) return null;
        if (values.size() > 1) restored.put(key, new ArrayList<>(values.subList(1, values.size())));
        return values.get(0);
    }

    @Override
    public ValueHolder registerProvider(String key, ValueProvider provider) {
        providers.computeIfAbsent(key, k -> new ArrayList<>()).add(provider);
        return () -> {
            List<ValueProvider> list = providers.get(key);
            if (list != null && list.remove(provider) && list.isEmpty()) providers.remove(key);
        };
    }

    /** The restored values not yet consumed, overlaid with every provider's current value. */
    @Override
    public Map toMap() {
        Map<String, List<Object>> map = new HashMap<>(restored);
        for (Map.Entry<String, List<ValueProvider>> entry : providers.entrySet()) {
            List<ValueProvider> list = entry.getValue();
            if (list.size() == 1) {
                Object value = list.get(0).invoke();
                if (value != null) map.put(entry.getKey(), List.of(checked(value)));
            } else {
                List<Object> values = new ArrayList<>();
                for (ValueProvider provider : list) {
                    Object value = provider.invoke();
                    values.add(value == null ? null : checked(value));
                }
                map.put(entry.getKey(), values);
            }
        }
        return map;
    }

    private Object checked(Object value) {
        if (!canBeSaved(value)) throw new IllegalStateException(value + " cannot be saved");
        return value;
    }
}

/** The canBeSaved lambda (mode 1): whatever the parent registry accepts, or anything without one. */
final class RendererWrapper implements Function1 {
    final SaveableRegistry parent;
    final byte mode;

    RendererWrapper(SaveableRegistry parent, byte mode) {
        this.parent = parent;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        return parent == null || parent.canBeSaved(value);
    }
}

final class SaveableLocals {
    /** The registry of the enclosing content; none outside a saveable scope. */
    static final ProvidableLocal localRegistry = new ProvidableLocal(() -> null);
}

/**
 * A set of keys in open addressing: slot i keeps its key in keys[i] and its control byte in byte
 * i % 8 of metadata[i / 8] (low byte first). A control byte below 0x80 is a full slot (the key's
 * hash & 0x7F), 0x80 empty, 0xFE deleted, 0xFF the sentinel after the last slot. The capacity is
 * 7, 15, 31..., so the sentinel closes the last group that is read; one more long follows it.
 */
final class ScatterMap {
    private static final int EMPTY = 0x80;
    private static final int DELETED = 0xFE;
    private static final int SENTINEL = 0xFF;

    Object[] keys;
    long[] metadata;

    ScatterMap() {
        init(7);
    }

    /** Adds key; false when it is already there. */
    boolean add(Object key) {
        if (find(key) >= 0) return false;
        int slot = freeSlot();
        if (slot < 0) {
            Object[] old = keys;
            long[] oldMetadata = metadata;
            init(keys.length * 2 + 1);
            for (int i = 0; i < old.length; i++) {
                if (control(oldMetadata, i) < EMPTY) put(freeSlot(), old[i]);
            }
            slot = freeSlot();
        }
        put(slot, key);
        return true;
    }

    /** Removes key; false when it was not there. */
    boolean remove(Object key) {
        int slot = find(key);
        if (slot < 0) return false;
        keys[slot] = null;
        setControl(slot, DELETED);
        return true;
    }

    private void init(int capacity) {
        keys = new Object[capacity];
        metadata = new long[(capacity + 1) / 8 + 1];
        Arrays.fill(metadata, 0x8080808080808080L);
        setControl(capacity, SENTINEL);
    }

    private void put(int slot, Object key) {
        keys[slot] = key;
        setControl(slot, Objects.hashCode(key) & 0x7F);
    }

    private int find(Object key) {
        for (int i = 0; i < keys.length; i++) {
            if (control(metadata, i) < EMPTY && Objects.equals(keys[i], key)) return i;
        }
        return -1;
    }

    private int freeSlot() {
        for (int i = 0; i < keys.length; i++) {
            int control = control(metadata, i);
            if (control == EMPTY || control == DELETED) return i;
        }
        return -1;
    }

    private static int control(long[] metadata, int slot) {
        return (int) (metadata[slot >> 3] >>> ((slot & 7) << 3)) & 0xFF;
    }

    private void setControl(int slot, int control) {
        int shift = (slot & 7) << 3;
        metadata[slot >> 3] = (metadata[slot >> 3] & ~(0xFFL << shift)) | ((long) control << shift);
    }
}

final class ScatterMaps {
    /** A shared empty set, never changed. */
    static final ScatterMap EMPTY = new ScatterMap();
}

/**
 * The disposable effect of a composed key (mode 13): the key leaves the holder's set while it is
 * composed, and the returned handle puts it back when it leaves the composition.
 */
final class EffectLambda implements Function1 {
    final SaveableHolder holder;
    final Object key;
    final byte mode;

    EffectLambda(SaveableHolder holder, Object key, byte mode) {
        this.holder = holder;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object scope) {
        holder.values.remove(key);
        return (Runnable) () -> holder.values.add(key);
    }
}

/** The restart block of SaveableHolder.renderSaved (mode 8): renders again with the force bit. */
final class RestartLambda implements RunContext {
    final SaveableHolder holder;
    final Object key;
    final RunContext content;
    final int changed;
    final byte mode;

    RestartLambda(SaveableHolder holder, Object key, RunContext content, int changed, byte mode) {
        this.holder = holder;
        this.key = key;
        this.content = content;
        this.changed = changed;
        this.mode = mode;
    }

    @Override
    public Object render(Object composer, Object changed) {
        holder.renderSaved(key, content, (Composer) composer, this.changed | 1);
        return Unit.INSTANCE;
    }
}
