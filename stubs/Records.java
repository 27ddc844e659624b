package unnamed;

// Stand-ins for Compose's snapshot state record (BaseNode), a modifier element that creates and
// updates its node (StateMapper, with State as the node and MutableState as the weight node),
// and hk0, a type that only ScreenState names.

/** A value record stamped with the snapshot id that made it. */
abstract class BaseNode {
    final long timestamp;

    BaseNode(long timestamp) {
        this.timestamp = timestamp;
    }

    /** A copy of this record stamped with another id. */
    abstract BaseNode withTime(long timestamp);

    /** Takes over other's value. */
    abstract void copyFrom(BaseNode other);
}

/** A modifier element: a leaf of the modifier chain that creates its node or updates one. */
abstract class StateMapper extends Element {
    StateMapper() {
        super("layoutWeight");
    }

    /** Creates the node from the element's values. */
    abstract State toState();

    /** Writes the element's values into an existing node. */
    abstract void fromState(State state);
}

/** A modifier node. */
abstract class State {
}

/** The node of a weight element: the weight and whether it fills its share. */
final class MutableState extends State {
    float value;
    boolean enabled;
}

final class hk0 {
}
