package unnamed;

/** Stand-in for a composable body or a two-argument function: (composer, flags) or (node, value). */
public interface RunContext {
    Object render(Object first, Object second);
}
