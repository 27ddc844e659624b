/*
 * Holds a float and a flag as a value that converts to and from a MutableState. toState builds a
 * new state from both fields, while fromState writes them into an existing one.
 */
package unnamed;

public final class FloatBooleanPair extends StateMapper {

    public final float value;
    public final boolean enabled;

    public FloatBooleanPair(float value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        FloatBooleanPair booleanPair = obj instanceof FloatBooleanPair ? (FloatBooleanPair) obj : null;

        if (booleanPair == null) {
            return false;
        }

        if (value != booleanPair.value) {
            return false;
        }

        return enabled == booleanPair.enabled;
    }

    @Override
    public final State toState() {
        final MutableState instance = new MutableState();
        instance.value = value;
        instance.enabled = enabled;

        return instance;
    }

    /**
     * Copies this pair's fields into the given state, which must be a MutableState or the cast
     * throws.
     */
    @Override
    public final void fromState(State state) {
        ((MutableState) state).value = value;
        ((MutableState) state).enabled = enabled;
    }

    @Override
    public final int hashCode() {
        // Zero is normalized so that -0f, which the != check in equals treats as equal to 0f, gets
        // the same hash as 0f.
        int hash = Float.hashCode(value == 0f ? 0f : value) * 31;
        hash = Boolean.hashCode(enabled) + hash;

        return hash;
    }
}
