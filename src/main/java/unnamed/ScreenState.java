/*
 * Holds an hk0 value plus expanded and enabled flags, all final and set only by the constructor.
 */
package unnamed;

public final class ScreenState {
    public final hk0 state;
    public final boolean isExpanded;
    public final boolean isEnabled;

    public ScreenState(hk0 state, boolean isExpanded, boolean isEnabled) {
        this.state = state;
        this.isExpanded = isExpanded;
        this.isEnabled = isEnabled;
    }
}
