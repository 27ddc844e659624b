/*
 * Supplies a value on demand from the held composer, with the byte mode picking the action: mode 0
 * calls composeContent on it, and every other mode returns composer.buildContext().
 */
package unnamed;

public final class LazyValueProvider implements ValueProvider {
    public final byte mode;
    public final Composer composer;

    public LazyValueProvider(Composer composer, Composition composition) {
        this.mode = 0;
        this.composer = composer;
    }

    public LazyValueProvider(Composer composer, byte b) {
        this.mode = b;
        this.composer = composer;
    }

    @Override
    public final Object invoke() {
        Composer composer = this.composer;
        switch (this.mode) {
            case 0:
                composer.composeContent(null, null);
                throw null;
            case 1:
                return composer.buildContext();
            default:
                return composer.buildContext();
        }
    }
}
