/*
 * Draws the main screen as two pages switched by a horizontal swipe. A remembered StateCell holds
 * the page index: it is 0 on the first composition and kept across recompositions. PageSwipe on
 * the full-size column sets the index, and the body reads it to draw either the chat or the
 * function centre. The chat page collects the chat and model-config state and routes typed text
 * and the send button to the view model. The function centre lists six entries, each running the
 * action passed for it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The main screen: the chat page, and the function centre a swipe to the left brings in. */
final class MainPager {
    static void show(ChatViewModel viewModel, SettingsModel modelConfig, TokenStatsRepository stats, ValueProvider persona, ValueProvider about, ValueProvider statsPage, ValueProvider chatLog,
                  ValueProvider modelConfigPage, ValueProvider appSettings, Composer composer, int changed) {
        composer.startReplaceableGroup(-1830158432);
        Object remembered = composer.rememberedValue();
        // ComposerEmpty.EMPTY marks a slot with nothing remembered, so the cell is built only
        // once. Building it on every pass would put the page back to 0 at each recomposition.
        if (remembered == ComposerEmpty.EMPTY) {
            remembered = new StateCell(0);
            composer.updateRememberedValue(remembered);
        }
        StateCell page = (StateCell) remembered;
        Transform pager = PointerInputs.pointerInput(Sizing.fillMaxSizeModifier, "pager", new PageSwipe(page));
        RunContext body = (c, ch) -> {
            Composer inner = (Composer) c;
            // 0 draws the chat; any other value, such as the 1 that PageSwipe sets, draws the
            // function centre.
            if ((Integer) page.getValue() == 0) {
                chat(viewModel, modelConfig, inner);
            } else {
                new FeatureListContent((byte) 14).invoke(null, inner, 0);
                // The two arrays share indices, so entry i runs actions[i]. Reordering one without
                // the other pairs labels with the wrong pages.
                ValueProvider[] actions = {persona, about, statsPage, chatLog, modelConfigPage, appSettings};
                String[] names = {"人物设定", "关于", "Token 统计", "聊天记录", "模型配置", "设置"};
                for (int i = 0; i < names.length; i++) {
                    // Copied to a local because the row lambda cannot capture the changing loop
                    // variable.
                    String name = names[i];
                    Transform entry = (Transform) new FeatureListContent((byte) 11).invoke(UiElements.paddingSymmetric(Sizing.fillMaxWidthModifier, 12f, 6f), inner, 0);
                    Layouts.row(inner, ModifierExtensions.clickable(entry, actions[i]), (rc, rch) -> {
                        Texts.text(name, (Composer) rc);
                        return Unit.INSTANCE;
                    });
                }
            }
            return Unit.INSTANCE;
        };
        Layouts.column(composer, pager, (c, ch) -> new FeatureListContent((byte) 12).invoke(body, c, 0));
        // Closes the group opened at the top with startReplaceableGroup.
        composer.end(false);
    }

    private static void chat(ChatViewModel viewModel, SettingsModel modelConfig, Composer composer) {
        ChatUiState ui = (ChatUiState) ComposeFunctions.collectAsState(viewModel.state, composer).getValue();
        SettingsState config = (SettingsState) ComposeFunctions.collectAsState(modelConfig.getState(), composer).getValue();
        new FeatureListContent((byte) 13).invoke(null, composer, 0);
        // The model line appears only when a model name is set.
        if (!config.getTertiaryInput().isEmpty()) Texts.text("模型：" + config.getTertiaryInput(), composer);
        for (ChatMessage message : ui.history) {
            Texts.text(("user".equals(message.getRole()) ? "我：" : "AI：") + message.getContent(), composer);
        }
        if (!ui.getStreamingReasoning().isEmpty()) Texts.text("思考：" + ui.getStreamingReasoning(), composer);
        if (ui.getError() != null) Texts.text(ui.getError(), composer);
        Controls.textField("输入消息", ui.getInput(), (Function1<Object, Object>) text -> {
            viewModel.onInputChange((String) text);
            return Unit.INSTANCE;
        }, composer);
        // The button stays clickable while a reply streams; send ignores such taps.
        Controls.button(ui.isStreaming() ? "回复中" : "发送", () -> {
            viewModel.send();
            return Unit.INSTANCE;
        }, composer);
    }
}
