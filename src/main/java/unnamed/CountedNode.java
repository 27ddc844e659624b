/*
 * Base node that carries a mutable count. withTime clones it under a new timestamp. copyFrom takes
 * another node's count, and the cast means that node must be a CountedNode.
 */
package unnamed;

public final class CountedNode extends BaseNode {
    public int count;

    public CountedNode(int count, long previousTimestamp) {
        super(previousTimestamp);
        this.count = count;
    }

    @Override
    public final BaseNode withTime(long previousTimestamp) {
        return new CountedNode(this.count, previousTimestamp);
    }

    @Override
    public final void copyFrom(BaseNode other) {
        this.count = ((CountedNode) other).count;
    }
}
