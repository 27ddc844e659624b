package unnamed;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** The floating clock shown at the top of the screen while show time is on. */
final class ClockOverlay {
    static void show(Transform modifier, Composer composer, int changed) {
        composer.leaf(new Leaf("text", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), null, null), modifier);
    }
}
