package unnamed;

/** Stand-in for Compose's BoxScope: the scope of a box's content, which aligns a child in the box. */
public final class BoxScope {
    public static final BoxScope INSTANCE = new BoxScope();

    static Transform align(Alignment alignment) {
        return new Element("align", alignment);
    }
}
