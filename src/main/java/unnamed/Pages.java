/*
 * Draws the persona, about, chat-log and app-settings pages as padded columns, most of them
 * scrollable. They are built from numbered pieces that FeatureListContent renders, plus shared
 * text, field, button and toggle controls. The persona page reads and edits FormModel state, the
 * chat log shows the history it is given, and the settings page shows five toggles whose values
 * and write callbacks are passed in.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The persona, about, chat-log and app-settings pages. */
final class Pages {
    /** Runs one of the page pieces FeatureListContent holds. */
    static void piece(int mode, Composer composer) {
        // The mode is narrowed to a byte, so values outside -128 to 127 wrap.
        new FeatureListContent((byte) mode).invoke(null, composer, 0);
    }

    static Transform page(Composer composer) {
        return UiElements.paddingSymmetric(Sizing.fillMaxSizeModifier, 12f, 8f);
    }

    /** Persona: name and personality, saved into the resident memory. */
    static void persona(FormModel model, Composer composer, int changed) {
        FormState form = (FormState) ComposeFunctions.collectAsState(model.getState(), composer).getValue();
        Layouts.column(composer, page(composer), (c, ch) -> {
            Composer inner = (Composer) c;
            piece(15, inner);
            piece(4, inner);
            Controls.textField("名字", form.getFirstInput(), (Function1<Object, Object>) text -> {
                // Replaces only the name; the personality and the saved flag are kept as they are.
                model.edit(s -> s.copy((String) text, s.getSecondInput(), s.getSaved()));
                return Unit.INSTANCE;
            }, inner);
            piece(6, inner);
            Controls.textField("性格", form.getSecondInput(), (Function1<Object, Object>) text -> {
                // Replaces only the personality and keeps the name and the saved flag.
                model.edit(s -> s.copy(s.getFirstInput(), (String) text, s.getSaved()));
                return Unit.INSTANCE;
            }, inner);
            Controls.button("保存", () -> {
                model.save(inner.scope);
                return Unit.INSTANCE;
            }, inner);
            if (form.getSaved()) Texts.text("已保存", inner);
            return Unit.INSTANCE;
        });
    }

    /** About: the icon, the name, the device, the introduction and the credit. */
    static void about(int changed, Composer composer) {
        Layouts.column(composer, Scrolling.verticalScroll(page(composer), composer), (c, ch) -> {
            Composer inner = (Composer) c;
            // The array order is the display order, from top to bottom.
            for (int mode : new int[] {8, 9, 10, 3, 5}) piece(mode, inner);
            return Unit.INSTANCE;
        });
    }

    /** Chat log: every message of the history, or a note that there is none. */
    static void chatLog(List<ChatMessage> history, Composer composer, int changed) {
        Layouts.column(composer, Scrolling.verticalScroll(page(composer), composer), (c, ch) -> {
            Composer inner = (Composer) c;
            piece(16, inner);
            // The empty-history note is drawn only when there are no messages, and then the loop
            // adds nothing.
            if (history.isEmpty()) piece(7, inner);
            for (ChatMessage message : history) Texts.text(("user".equals(message.getRole()) ? "我：" : "AI：") + message.getContent(), inner);
            return Unit.INSTANCE;
        });
    }

    /** App settings: five switches, each written through its callback. */
    static void appSettings(boolean saveQuota, boolean showTime, boolean keepScreenOn, boolean haptics, boolean oppoMode, Function1 onSaveQuota, Function1 onShowTime,
                  Function1 onKeepScreenOn, Function1 onHaptics, Function1 onOppoMode, Composer composer, int changed) {
        // The three arrays are parallel: row i shows values[i], writes through callbacks[i], and
        // draws pieces texts[i][0] then texts[i][1]. For example, row 1 is showTime with pieces 22
        // and 20.
        boolean[] values = {saveQuota, showTime, keepScreenOn, haptics, oppoMode};
        Function1[] callbacks = {onSaveQuota, onShowTime, onKeepScreenOn, onHaptics, onOppoMode};
        int[][] texts = {{19, 18}, {22, 20}, {23, 21}, {25, 24}, {27, 26}};
        // Read once from the composition local, outside the column's lambda, and used for every
        // divider.
        long divider = ((AppState) composer.consume(ColorLocals.localColors)).primaryColor;
        Layouts.column(composer, Scrolling.verticalScroll(page(composer), composer), (c, ch) -> {
            Composer inner = (Composer) c;
            piece(17, inner);
            for (int i = 0; i < values.length; i++) {
                // Copied into locals so each row's lambdas capture that row's value and callback.
                boolean value = values[i];
                Function1 callback = callbacks[i];
                int[] row = texts[i];
                // Tapping anywhere in the row sends the inverted value; for example, false sends
                // true. The toggle below writes through the same callback.
                Transform toggleRow = ModifierExtensions.clickable(Sizing.fillMaxWidthModifier, () -> callback.invoke(!value));
                Layouts.row(inner, toggleRow, (rc, rch) -> {
                    Composer rowComposer = (Composer) rc;
                    piece(row[0], rowComposer);
                    piece(row[1], rowComposer);
                    Controls.toggle(value, callback, rowComposer);
                    return Unit.INSTANCE;
                });
                // Drawn after each row, the last one included.
                new FeatureListContent((byte) 0).invoke(new ColumnScope(divider), inner, 0);
            }
            return Unit.INSTANCE;
        });
    }
}
