package unnamed;

/** A function of no arguments (Kotlin's Function0 as Compose code uses it). */
public interface ValueProvider {
    Object invoke();
}
