package unnamed;

/** Stand-in for Compose's BoxScope: the scope of a box's content, which aligns a child in the box. */
public final class af {
    public static final af INSTANCE = new af();

    static Transform a(Alignment alignment) {
        return new Element("align", alignment);
    }
}
