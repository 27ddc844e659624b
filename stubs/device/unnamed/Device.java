package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.oriftts.astur.presentation.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the watch: runs MainActivity under Robolectric (the app's host here) and drives it
 * from standard input, one command a line, printing the screen dump after each. Commands: screen,
 * tap TEXT, type TEXT, swipe left|right|up|down, edge-swipe, back, wait MS, restart, quit.
 * It is started through JUnitCore only because Robolectric runs under JUnit; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private ActivityController<MainActivity> controller;
    private String focused;
    private Object lastVibration;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(200);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String command = line.split(" ", 2)[0];
            String argument = line.length() > command.length() ? line.substring(command.length() + 1).trim() : "";
            if (command.equals("quit")) break;
            try {
                execute(command, argument);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            idle(50);
            print();
        }
        controller.pause().stop().destroy();
    }

    private void execute(String command, String argument) throws InterruptedException {
        MainActivity activity = controller.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        switch (command) {
            case "screen":
                break;
            case "tap": {
                String field = tap(activity.composer.root, argument);
                if (field != null) focused = field;
                break;
            }
            case "type":
                type(activity.composer.root, focused, argument);
                break;
            case "swipe": {
                float[] path = argument.equals("left") ? new float[] {0.8f * w, h / 2, 0.2f * w, h / 2} : argument.equals("right") ? new float[] {0.2f * w, h / 2, 0.8f * w, h / 2}
                        : argument.equals("up") ? new float[] {w / 2, 0.8f * h, w / 2, 0.2f * h} : new float[] {w / 2, 0.2f * h, w / 2, 0.8f * h};
                Gestures.swipe(activity.composer.root, path[0], path[1], path[2], path[3], 10, this::idleNow);
                break;
            }
            case "edge-swipe":
                Gestures.swipe(activity.composer.root, 2f, h / 2, 0.7f * w, h / 2, 10, this::idleNow);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                idle(Long.parseLong(argument));
                break;
            case "restart":
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class).setup();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /**
     * Taps the first node showing [text] (leaves first) that can be tapped, itself or through an
     * ancestor; returns the field's label when it was a field.
     */
    static String tap(LayoutNode root, String text) {
        LayoutNode node = find(root, n -> n.leaf != null && n.describe().contains(text) && tappable(n) != null);
        if (node == null) node = find(root, n -> n.describe().contains(text) && !n.describe().isEmpty() && tappable(n) != null);
        node = tappable(node);
        if (node == null) throw new IllegalStateException("nothing to tap at \"" + text + "\"");
        Object handler = node.tapHandler();
        Leaf leaf = node.leaf instanceof Leaf ? (Leaf) node.leaf : null;
        if (leaf != null && leaf.kind.equals("field")) return leaf.text;
        if (leaf != null && leaf.kind.equals("switch")) ((Function1) handler).invoke(!Boolean.TRUE.equals(leaf.value));
        else ((ValueProvider) handler).invoke();
        return null;
    }

    /** Replaces the text of the field labelled [label] through its change handler. */
    static void type(LayoutNode root, String label, String text) {
        LayoutNode field = find(root, node -> node.leaf instanceof Leaf && ((Leaf) node.leaf).kind.equals("field") && ((Leaf) node.leaf).text.equals(label));
        if (field == null) throw new IllegalStateException("no field is focused: tap one first");
        ((Function1) ((Leaf) field.leaf).handler).invoke(text);
    }

    /** The node itself or its nearest ancestor with a tap handler, or null. */
    private static LayoutNode tappable(LayoutNode node) {
        while (node != null && node.tapHandler() == null) node = node.parent;
        return node;
    }

    private static LayoutNode find(LayoutNode root, java.util.function.Predicate<LayoutNode> test) {
        for (LayoutNode node : root.allNodes()) if (test.test(node)) return node;
        return null;
    }

    private void idleNow() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper and its clock on by [millis], in real time too so that network replies arrive. */
    private void idle(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idleNow();
    }

    /**
     * Lets the app settle, then prints the screen: runs what is due, in real time but without moving
     * the clock (timed things wait for `wait`), until the screen has not changed for 300 ms, or 3 s.
     */
    private void print() throws InterruptedException {
        MainActivity activity = controller.get();
        String screen = screen(activity);
        for (int stable = 0, spent = 0; stable < 30 && spent < 300; spent++) {
            Thread.sleep(10);
            idleNow();
            String now = screen(activity);
            stable = now.equals(screen) ? stable + 1 : 0;
            screen = now;
        }
        System.out.println("----");
        System.out.print(screen);
        Object vibration = shadowOf(activity.getSystemService(Vibrator.class)).getVibrationAttributesFromLastVibration();
        if (vibration != null && vibration != lastVibration) System.out.println("[vibrated]");
        lastVibration = vibration;
    }

    private static String screen(MainActivity activity) {
        StringBuilder screen = new StringBuilder();
        activity.composer.root.dump().forEach(line -> screen.append(line).append('\n'));
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) screen.append("[screen kept on]\n");
        return screen.toString();
    }
}
