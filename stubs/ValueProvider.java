package unnamed;

/** Stand-in for the function of no arguments that Compose code calls (Kotlin's Function0). */
public interface ValueProvider {
    Object invoke();
}
