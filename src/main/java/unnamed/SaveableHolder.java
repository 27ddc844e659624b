/*
 * Combines a save registry built from the given map with a delegate that renders saved content.
 * Registration, restore lookup and canBeSaved go to the internal registry, and rendering and
 * unregistering go to the delegate. toMap first unregisters each key in values through the
 * delegate, then returns the registry's map.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class SaveableHolder implements SaveableRegistry, SaveableDelegate {
    public final SaveableDelegate delegate;
    public final SaveableRegistryImpl registry;
    public final ScatterMap values;

    public SaveableHolder(SaveableRegistry parent, Map map, SaveableDelegate saveableDelegate) {
        RendererWrapper canBeSaved = new RendererWrapper(parent, (byte) 1);
        ProvidableLocal registryLocal = SaveableLocals.localRegistry;
        SaveableRegistryImpl impl = new SaveableRegistryImpl(map, canBeSaved);
        this.registry = impl;
        this.delegate = saveableDelegate;
        ScatterMap emptyMap = ScatterMaps.EMPTY;
        this.values = new ScatterMap();
    }

    @Override
    public final ValueHolder registerProvider(String str, ValueProvider valueProvider) {
        return this.registry.registerProvider(str, valueProvider);
    }

    @Override
    public final void renderSaved(Object obj, RunContext renderer, Composer composer, int i) {
        // Bits 1 to 3, 4 to 6 and 7 to 9 of i carry the change state of obj, renderer and this.
        // Any trio left unset is computed here by instance comparison as 4 or 2, 32 or 16, and 256
        // or 128.
        composer.startRestartGroup(-858296452);
        int flags;
        if ((i & 6) == 0) {
            flags = (composer.changedInstance(obj) ? 4 : 2) | i;
        } else {
            flags = i;
        }
        if ((i & 48) == 0) {
            flags |= composer.changedInstance(renderer) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            flags |= composer.changedInstance(this) ? 256 : 128;
        }
        // 147 keeps bit 0 and the low bit of each trio. A result of 146 means all three are
        // unchanged with bit 0 clear, the only case in which the body may be skipped.
        if (composer.shouldExecute(flags & 1, (flags & 147) != 146)) {
            this.delegate.renderSaved(obj, renderer, composer, flags & 126);
            // The effect is rebuilt when this or obj changes, and it is attached keyed on obj.
            boolean invalid = composer.changedInstance(this) | composer.changedInstance(obj);
            Object effect = composer.rememberedValue();
            if (invalid || effect == ComposerEmpty.EMPTY) {
                effect = new EffectLambda(this, obj, (byte) 13);
                composer.updateRememberedValue(effect);
            }
            ComposeUtils.disposableEffect(obj, (Function1) effect, composer);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope scope = composer.endRestartGroup();
        // When a restart scope is returned, its block is set so the group can be re-run later with
        // the same obj, renderer and original flags.
        if (scope != null) {
            scope.block = new RestartLambda(this, obj, renderer, i, (byte) 8);
        }
    }

    @Override
    public final boolean canBeSaved(Object value) {
        return this.registry.canBeSaved(value);
    }

    @Override
    public final Map toMap() {
        ScatterMap scatterMap = this.values;
        Object[] keys = scatterMap.keys;
        long[] metadata = scatterMap.metadata;
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            while (true) {
                long word = metadata[group];
                // Skip metadata groups in which no slot is occupied.
                if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                    // Groups before lastGroup give 0 here and scan 8 slots, while lastGroup gives
                    // 1 and scans 7, after which the loop ends. For example, three metadata longs
                    // give lastGroup 1: group 0 scans 8 slots and group 1 scans 7.
                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A byte below 128 (high bit clear) marks an occupied slot, whose key sits
                        // at index group * 8 + slot.
                        if ((0xffL & word) < 128L) {
                            Object value = keys[(group << 3) + slot];
                            this.delegate.unregister(value);
                        }
                        word >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
                group++;
            }
        }
        return this.registry.toMap();
    }

    @Override
    public final Object consumeRestored(String key) {
        return this.registry.consumeRestored(key);
    }

    @Override
    public final void unregister(Object key) {
        this.delegate.unregister(key);
    }
}
