/*
 * Implements one three-argument function whose body is picked by a byte fixed at construction, so
 * a single class serves many small UI blocks. Most modes draw one text or section label into the
 * composer passed as p2 and return Unit. Mode 11 instead takes a modifier in p1 and returns it
 * extended with a background draw step. Modes 0 and 12 read a scope or content object from p1, and
 * many modes read change flags from p3 to decide whether their body may be skipped. Colours,
 * typography and shapes come from composition locals consumed through the composer, so the output
 * follows whatever theme the surrounding tree provides.
 */
package unnamed;

import android.os.Build;

import com.oriftts.astur.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

// Groups the composable content lambdas of the app's pages; mode selects which one runs.
public final class FeatureListContent implements Function3 {
    /**
     * Read only by invoke's switch, and never changed after construction.
     */
    public final byte mode;

    /**
     * The byte is not range-checked. Values 0 to 26 have their own branch, and every other byte,
     * negative ones included, falls through to the default branch.
     */
    public FeatureListContent(byte b) {
        this.mode = b;
    }

    /**
     * p2 is always cast to Composer. p1 is a scope, content object or modifier depending on the
     * mode. p3, where it is read, is an Integer of change flags. A caller passing other types for
     * the chosen mode gets a ClassCastException from these casts.
     */
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Empty starting modifier for the modifiers that modes 0, 3, 8 and 11 build from scratch.
        ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
        // Shared return value for every mode except 11, which returns a modifier instead.
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                // Mode 0 draws a full-width spacer filled with the scope's colour in a rectangle
                // shape, centred within its padded area.
                ColumnScope scope = (ColumnScope) p1;
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                // Bits 1 and 2 carry the scope's change state. When the caller left both clear,
                // the scope is compared here and 4 (changed) or 2 (unchanged) is ORed in. For
                // example, 16 with an unchanged scope becomes 18.
                if ((changed & 6) == 0) {
                    changed |= composer.changed(scope) ? 4 : 2;
                }
                // 0x13 keeps bits 0, 1 and 4, and only a result of 18 (scope unchanged, bit 4 set,
                // bit 0 clear) passes false and lets the composer skip. For 18 the test is false;
                // for 20 (scope changed), 20 & 0x13 is 16 and the body runs.
                if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
                    Boxes.spacer(ComposeUtils.background(Sizing.wrapContentSize(UiElements.paddingSymmetricDefault(modifierCompanion, 0.0F, LayoutDefaults.dividerPadding, 1).then(Sizing.fillMaxWidthModifier), LayoutDefaults.centerAlignment), scope.color, ComposeHelpers.rectangleShape), composer, 0);
                } else {
                    // Skipping leaves what this group emitted last time in place instead of
                    // re-running the body.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                // Modes 1 and 2 emit a full-width section label, ignore p1 and p3, and do no skip
                // check of their own.
                Composer composer = (Composer) p2;
                Labels.sectionLabel("模型配置", Sizing.fillMaxWidthModifier, composer, 54, 0);
                return unit;
            }
            case 2: {
                Composer composer = (Composer) p2;
                Labels.sectionLabel("Token 统计", Sizing.fillMaxWidthModifier, composer, 54, 0);
                return unit;
            }
            case 3: {
                Composer composer = (Composer) p2;
                // Mode 3 builds a padded column by hand. It starts from a full-width modifier with
                // a padding of 12, then adds a background and inner padding.
                Transform padded = UiElements.paddingDefault(Sizing.fillMaxWidthModifier, 0.0F, 12.0F, 0.0F, 0.0F, 13);
                ProvidableLocal colorsLocal = ColorLocals.localColors;
                // Modifier order matters here. The outer padding comes before the background, so
                // it stays outside the coloured area in the primary colour and large shape, while
                // the 14 and 12 symmetric padding after it insets the children inside that area.
                Transform card = UiElements.paddingSymmetric(ComposeUtils.background(padded, ((AppState) composer.consume(colorsLocal)).primaryColor, ((ShapeSet) composer.consume(ShapeLocals.localShapes)).large), 14.0F, 12.0F);
                // The measure policy, compound key hash, current locals and materialized modifier
                // are gathered first and then written into the node by the Updater calls after it
                // is opened.
                ColumnMeasurePolicy measurePolicy = ModifierExtensions.columnMeasurePolicy(composer);
                int keyHash = Long.hashCode(composer.compoundKeyHash);
                CompositionLocalMap localMap = composer.currentCompositionLocalMap();
                Transform materialized = ComposeHelpers.materializeModifier(composer, card);
                NodeFactory factory = ComposeUiNodeCompanion.constructor;
                // startNode opens the node group. On first composition (inserting) a new layout
                // node is made from the factory; otherwise the node from the previous composition
                // is reused.
                composer.startNode();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                // These setters target the node just created or reused, so they must follow
                // createNode or useNode.
                Updater.set(composer, ComposeUiNodeCompanion.setMeasurePolicy, measurePolicy);
                Updater.set(composer, ComposeUiNodeCompanion.setCompositionLocals, localMap);
                Updater.setKeyHash(composer, keyHash, ComposeUiNodeCompanion.setCompositeKeyHash);
                Updater.apply(composer, ComposeUiNodeCompanion.applyOnNode);
                Updater.set(composer, ComposeUiNodeCompanion.setModifier, materialized);
                // Texts emitted between startNode and end become the column's children: a heading
                // in the body style, then the description.
                TextStyle bodyStyle = ((Typography) composer.consume(TypographyLocals.localTypography)).body;
                Texts.text("应用简介", null, ((AppState) composer.consume(colorsLocal)).titleColor, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                        bodyStyle, composer, 6, 0, 65530);
                long fontSize = TextUnits.sp(12);
                long lineHeight = TextUnits.sp(18);
                long descriptionColor = ((AppState) composer.consume(colorsLocal)).bodyTextColor;
                // The description uses 12sp text with an 18sp line height, a padding of 6 above
                // the heading gap, and the theme's body text colour rather than the title colour.
                Texts.text("Astur 是一款专为圆表与移动设备打造的 AI 聊天助手。内置 12 家主流模型供应商预设，支持 DeepSeek、Google Gemini、xAI Grok、Kimi、智谱、通义千问、字节豆包等一键切换；提供流式对话、人物设定、Token 用量统计与节省额度模式，帮你把每一次提问都花在刀刃上。界面采用纯黑底色与电光蓝主题，针对圆形屏幕深度优化，左滑即可呼出功能中心，聊天、配置一目了然。无需注册账号，填入你自己的 API Key 即可开始使用。",
                        UiElements.paddingDefault(modifierCompanion, 0.0F, 6.0F, 0.0F, 0.0F, 13), descriptionColor, fontSize, 0L, null, lineHeight, 0, false, 0, 0, null, null,
                        composer, 3120, 6, 130032);
                // end(true) closes the node opened by startNode. Without it the composer's group
                // stack would stay unbalanced and later emissions would nest inside this column.
                composer.end(true);
                return unit;
            }
            case 4: {
                Composer composer = (Composer) p2;
                // Modes 4 and 6 show a full-width field label in the body style and the theme text
                // colour; only the string differs.
                TextStyle bodyStyle = ((Typography) composer.consume(TypographyLocals.localTypography)).body;
                long textColor = ((AppState) composer.consume(ColorLocals.localColors)).textColor;
                Texts.text("名字", Sizing.fillMaxWidthModifier, textColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 54, 0, 65528);
                return unit;
            }
            case 5: {
                Composer composer = (Composer) p2;
                long fontSize = TextUnits.sp(12);
                // copyAlpha keeps the theme text colour but sets its alpha to 0.6, so this 12sp
                // caption, padded by 14, is dimmer than full-colour text.
                long fadedColor = ColorUtils.copyAlpha(0.6F, ((AppState) composer.consume(ColorLocals.localColors)).textColor);
                Texts.text("By Example Studio", UiElements.paddingDefault(Sizing.fillMaxWidthModifier, 0.0F, 14.0F, 0.0F, 0.0F, 13), fadedColor, fontSize, 0L, new FontWeight(3), 0L, 0, false, 0,
                        0, null, null, composer, 3126, 0, 130544);
                return unit;
            }
            case 6: {
                Composer composer = (Composer) p2;
                TextStyle bodyStyle = ((Typography) composer.consume(TypographyLocals.localTypography)).body;
                long textColor = ((AppState) composer.consume(ColorLocals.localColors)).textColor;
                Texts.text("性格", Sizing.fillMaxWidthModifier, textColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 54, 0, 65528);
                return unit;
            }
            case 7: {
                Composer composer = (Composer) p2;
                long fontSize = TextUnits.sp(12);
                long textColor = ((AppState) composer.consume(ColorLocals.localColors)).textColor;
                // Mode 7 shows the empty-history message at 12sp in the full text colour.
                Texts.text("暂无聊天记录，去聊一条就有了", Sizing.fillMaxWidthModifier,
                        textColor, fontSize, 0L, new FontWeight(3), 0L, 0, false, 0, 0, null, null, composer, 3126, 0, 130544);
                return unit;
            }
            case 8: {
                Composer composer = (Composer) p2;
                // Mode 8 nests two boxes. The outer full-width box has a padding of 10 and centres
                // its child. The inner box, sized 72 and clipped to a circle, holds the icon
                // layers.
                Transform padded = UiElements.paddingSymmetricDefault(Sizing.fillMaxWidthModifier, 0.0F, 10.0F, 1);
                MeasurePolicy outerPolicy = Boxes.boxMeasurePolicy(Alignments.center, false);
                int outerKeyHash = Long.hashCode(composer.compoundKeyHash);
                CompositionLocalMap outerLocals = composer.currentCompositionLocalMap();
                Transform outerModifier = ComposeHelpers.materializeModifier(composer, padded);
                NodeFactory factory = ComposeUiNodeCompanion.constructor;
                composer.startNode();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                Updater.set(composer, ComposeUiNodeCompanion.setMeasurePolicy, outerPolicy);
                Updater.set(composer, ComposeUiNodeCompanion.setCompositionLocals, outerLocals);
                Updater.setKeyHash(composer, outerKeyHash, ComposeUiNodeCompanion.setCompositeKeyHash);
                Updater.apply(composer, ComposeUiNodeCompanion.applyOnNode);
                Updater.set(composer, ComposeUiNodeCompanion.setModifier, outerModifier);
                // The inner box is opened only after the outer node's setters have run, so it
                // becomes that node's child rather than a sibling.
                Transform iconClip = ModifierExtensions.clip(Sizing.size(modifierCompanion, 72.0F), RoundShapes.CIRCLE);
                MeasurePolicy innerPolicy = Boxes.boxMeasurePolicy(Alignments.topStart, false);
                int innerKeyHash = Long.hashCode(composer.compoundKeyHash);
                CompositionLocalMap innerLocals = composer.currentCompositionLocalMap();
                Transform innerModifier = ComposeHelpers.materializeModifier(composer, iconClip);
                composer.startNode();
                if (composer.inserting) {
                    // The same node factory serves both boxes; only policy, locals, key hash and
                    // modifier differ.
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                Updater.set(composer, ComposeUiNodeCompanion.setMeasurePolicy, innerPolicy);
                Updater.set(composer, ComposeUiNodeCompanion.setCompositionLocals, innerLocals);
                Updater.setKeyHash(composer, innerKeyHash, ComposeUiNodeCompanion.setCompositeKeyHash);
                Updater.apply(composer, ComposeUiNodeCompanion.applyOnNode);
                Updater.set(composer, ComposeUiNodeCompanion.setModifier, innerModifier);
                // The launcher icon is drawn as its background layer with the foreground layer on top.
                Painter background = PainterResources.painterResource(R.drawable.ic_launcher_background, composer);
                FillElement fill = Sizing.fillMaxSizeModifier;
                UiElements.image(background, null, fill, null, null, 0.0F, composer, 440);
                UiElements.image(PainterResources.painterResource(R.drawable.ic_launcher_foreground, composer), "应用图标", fill, null, null,
                        0.0F, composer, 440);
                // The two end calls match the two startNode calls, closing the inner node first
                // and then the outer one.
                composer.end(true);
                composer.end(true);
                return unit;
            }
            case 9: {
                Composer composer = (Composer) p2;
                // Mode 9 shows the title text in the typography's title style and the theme's tone
                // colour.
                TextStyle titleStyle = ((Typography) composer.consume(TypographyLocals.localTypography)).title;
                long toneColor = ((AppState) composer.consume(ColorLocals.localColors)).tone;
                Texts.text("Astur", Sizing.fillMaxWidthModifier, toneColor, 0L, 0L, new FontWeight(3), 0L, 0, false, 0, 0, null, titleStyle, composer, 54, 0, 65016);
                return unit;
            }
            case 10: {
                Composer composer = (Composer) p2;
                // The device line is rebuilt from Android's Build.MANUFACTURER and Build.MODEL,
                // joined by a space, on every call rather than cached.
                String device = Build.MANUFACTURER + " " + Build.MODEL;
                long fontSize = TextUnits.sp(12);
                long textColor = ((AppState) composer.consume(ColorLocals.localColors)).textColor;
                Texts.text(device, UiElements.paddingDefault(Sizing.fillMaxWidthModifier, 0.0F, 2.0F, 0.0F, 0.0F, 13), textColor, fontSize, 0L, new FontWeight(3), 0L, 0, false, 0, 0, null,
                        null, composer, 3120, 0, 130544);
                return unit;
            }
            case 11: {
                // Mode 11 acts as a modifier transform: p1 is the incoming modifier, and the
                // result is that modifier followed by a draw-behind step, so callers get a
                // Transform instead of Unit.
                Transform modifier = (Transform) p1;
                Composer composer = (Composer) p2;
                // The replaceable group keyed by this constant scopes the remembered value below,
                // and end(false) closes it before returning.
                composer.startReplaceableGroup(-2126899193);
                long color = ((ColorHolder) composer.consume(ColorHolderLocals.local)).color;
                // The draw lambda is rebuilt only when the colour changes or nothing has been
                // remembered yet. Recompositions with the same colour keep the same lambda
                // instance, so the draw step is not replaced needlessly.
                boolean colorChanged = composer.changed(color);
                Object remembered = composer.rememberedValue();
                if (colorChanged || remembered == ComposerEmpty.EMPTY) {
                    remembered = new ColorLambda(color, (byte) 0);
                    composer.updateRememberedValue(remembered);
                }
                Transform result = modifier.then(ModifierExtensions.drawBehind(modifierCompanion, (Function1) remembered));
                composer.end(false);
                return result;
            }
            case 12: {
                RunContext content = (RunContext) p1;
                Composer composer = (Composer) p2;
                // Mode 12 hands rendering to the content object from p1, using the same skip test
                // as mode 0 but comparing the content by instance (changedInstance) rather than by
                // equality.
                int changed = (Integer) p3;
                if ((changed & 6) == 0) {
                    changed |= composer.changedInstance(content) ? 4 : 2;
                }
                if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
                    // changed & 0xe forwards only bits 1 to 3, the content's own change state,
                    // dropping bit 0 and every higher bit.
                    content.render(composer, changed & 0xe);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 13: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                // With no parameter of their own, modes 13, 14, 18 to 26 and the default keep bits
                // 0 and 4 via 0x11, and may skip only when that equals 16. For example, 16 passes
                // false, while 17 (bit 0 set) passes true and forces the text to be emitted.
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("Astur AI", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 14: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("功能中心", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                            6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 15: {
                Composer composer = (Composer) p2;
                // Modes 15 to 17 emit section labels with no modifier and no skip check of their
                // own, unlike modes 1 and 2, which pass a full-width modifier.
                Labels.sectionLabel("人物设定", null, composer, 6, 2);
                return unit;
            }
            case 16: {
                Composer composer = (Composer) p2;
                Labels.sectionLabel("聊天记录", null, composer, 6, 2);
                return unit;
            }
            case 17: {
                Composer composer = (Composer) p2;
                Labels.sectionLabel("设置", null, composer, 6, 2);
                return unit;
            }
            case 18: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                // Modes 18 to 26 and the default hold short setting titles and their one-line
                // descriptions, each as plain text with every styling argument left at its
                // default.
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("限制回复长度，节省 Token", null, 0L, 0L, 0L, null,
                            0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 19: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("节省额度", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                            6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 20: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("在页面顶部显示悬浮时间", null, 0L, 0L, 0L,
                            null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 21: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("聊天时防止自动息屏", null, 0L, 0L, 0L, null, 0L, 0,
                            false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 22: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("显示时间", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                            6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 23: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("保持屏幕常亮", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                            null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 24: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("收到新回复时轻微振动", null, 0L, 0L, 0L, null,
                            0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 25: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("振动反馈", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                            6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 26: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("从屏幕左缘右滑返回，替代被禁用的系统手势",
                            null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            // Reached by every mode byte outside 0 to 26; it shows the label for a watch-specific
            // display mode.
            default: {
                Composer composer = (Composer) p2;
                int changed = (Integer) p3;
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Texts.text("OPPO Watch 模式", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                            0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
