/*
 * Draws the model-config form from SettingsModel's state and sends every edit back through the
 * model. Preset buttons call select, each text field replaces one field through
 * SettingsState.copyWith, and the save button calls save. The check button starts an endpoint
 * check unless one is running; afterwards, each endpoint with a status is listed in catalog order.
 */
package unnamed;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The model config page: a provider preset, URL, key and model, save, and the endpoint check. */
final class ModelConfigPage {
    static void show(SettingsModel model, Composer composer, int changed) {
        SettingsState form = (SettingsState) ComposeFunctions.collectAsState(model.getState(), composer).getValue();
        Layouts.column(composer, Scrolling.verticalScroll(Pages.page(composer), composer), (c, ch) -> {
            Composer inner = (Composer) c;
            Pages.piece(1, inner);
            Texts.text("供应商：" + form.getSelectedOption().getLabel(), inner);
            for (ProviderPreset preset : form.getOptions()) {
                Controls.button(preset.getLabel(), () -> {
                    model.select(preset);
                    return Unit.INSTANCE;
                }, inner);
            }
            Controls.textField("URL", form.getPrimaryInput(), (Function1<Object, Object>) text -> {
                // Mask 1021 is 1023 with bit 1 cleared, so only primaryInput takes the typed text
                // and every other field is kept. Likewise 1019 clears bit 2 and 1015 clears bit 3.
                model.edit(s -> SettingsState.Companion.copyWith(s, null, (String) text, null, null, null, false, null, false, null, 1021));
                return Unit.INSTANCE;
            }, inner);
            Controls.textField("API Key", form.getSecondaryInput(), (Function1<Object, Object>) text -> {
                model.edit(s -> SettingsState.Companion.copyWith(s, null, null, (String) text, null, null, false, null, false, null, 1019));
                return Unit.INSTANCE;
            }, inner);
            Controls.textField("模型", form.getTertiaryInput(), (Function1<Object, Object>) text -> {
                model.edit(s -> SettingsState.Companion.copyWith(s, null, null, null, (String) text, null, false, null, false, null, 1015));
                return Unit.INSTANCE;
            }, inner);
            Controls.button("保存", () -> {
                model.save(inner.scope);
                return Unit.INSTANCE;
            }, inner);
            if (form.getSaved()) Texts.text("已保存", inner);
            if (form.getError() != null) Texts.text(form.getError(), inner);
            Controls.button(form.getChecking() ? "检查中" : "检查接口", () -> {
                // Uses the form captured when the page was last composed, so this guard holds once
                // checking is true and the page has recomposed.
                if (!form.getChecking()) model.check(inner.scope);
                return Unit.INSTANCE;
            }, inner);
            Map<String, EndpointStatus> statuses = form.getStatuses();
            for (String name : form.getEndpoints()) {
                // Endpoints with no status yet are skipped; check empties the map first, so the
                // list starts blank.
                if (statuses.containsKey(name)) Texts.text(name + "：" + statuses.get(name), inner);
            }
            return Unit.INSTANCE;
        });
    }
}
