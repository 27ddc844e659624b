/*
 * Runs as a Compose content lambda over a BoxScope: it takes the Composer and the changed bitmask,
 * then either emits the whole tree or skips to the group end. All state arrives through the
 * sixteen constructor fields; ip1 and ev0 values are read with getValue() during composition, so
 * the parts that read them follow those values. Callbacks handed to MainPager.show and
 * Pages.appSettings are cached in the composer's remembered slots. Those slots are matched by call
 * order, so every rememberedValue and changed call, and every group start and end, must keep its
 * sequence from one recomposition to the next.
 */
package unnamed;

import com.oriftts.astur.AsturApp;
import com.oriftts.astur.presentation.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/**
 * Body for the main screen. It builds a box holding the MainPager.show content, an optional top-bar overlay
 * whose body depends on currentScreen, and an optional footer. This method only reads the
 * passed-in state.
 */
public final class MainScreenContent implements Function3 {
    public final AsturApp application;
    /**
     * When true, the outer box gets a pointerInput keyed on this flag that hands the cached
     * BackAction to EdgeSwipeBack; when false, the plain fill-size modifier is used as is.
     */
    public final boolean animated;
    public final ChatViewModel viewModel;
    /**
     * Captured by the BackAction, which is rebuilt only when viewModel changes, and by the six
     * OpenPage callbacks.
     */
    public final ev0 navState;
    public final SettingsModel modelConfigState;
    /**
     * The same instance goes to MainPager.show and, on the "stats" screen, to StatsPage.show.
     */
    public final TokenStatsRepository statsState;
    /**
     * Key for the overlay's graphicsLayer lambda: when composer.changed reports a new value, the
     * MergedLambda with selector 14 is rebuilt.
     */
    public final ip1 personaLoaded;
    /**
     * Read on each composition; true emits the overlay node, false emits only an empty group with
     * key -936498685.
     */
    public final ip1 showTopBar;
    public final FormModel personaData;
    /**
     * Together with application, this keys and is captured by the five SettingWriter callbacks on
     * the appsettings screen.
     */
    public final CoroutineScope settingsRepository;
    /**
     * Read only while showTopBar is true; its string picks which page the overlay composes.
     */
    public final ev0 currentScreen;
    public final ip1 settingToggle1;
    /**
     * Read in two places: as the second flag passed to Pages.appSettings, and to decide whether
     * ClockOverlay is shown.
     */
    public final ip1 showFooter;
    public final ev0 settingToggle3;
    public final ip1 settingToggle4;
    public final ip1 settingToggle5;

    public MainScreenContent(boolean animated, ChatViewModel viewModel, ev0 navState, SettingsModel modelConfigState, TokenStatsRepository statsState, ip1 personaLoaded, ip1 showTopBar, FormModel personaData, CoroutineScope settingsRepository, AsturApp application, ev0 currentScreen, ip1 settingToggle1, ip1 showFooterState, ev0 settingToggle3, ip1 settingToggle4, ip1 settingToggle5) {
        this.animated = animated;
        this.viewModel = viewModel;
        this.navState = navState;
        this.modelConfigState = modelConfigState;
        this.statsState = statsState;
        this.personaLoaded = personaLoaded;
        this.showTopBar = showTopBar;
        this.personaData = personaData;
        this.settingsRepository = settingsRepository;
        this.application = application;
        this.currentScreen = currentScreen;
        this.settingToggle1 = settingToggle1;
        this.showFooter = showFooterState;
        this.settingToggle3 = settingToggle3;
        this.settingToggle4 = settingToggle4;
        this.settingToggle5 = settingToggle5;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        BoxScope scope1 = (BoxScope) scope;
        Composer composer1 = (Composer) composer;
        int changedFlags = (Integer) changed;
        int mainActivityValue = MainActivity.u;
        // Calling getClass on a null BoxScope throws NullPointerException before anything is
        // emitted.
        scope1.getClass();
        // Bits 0 and 4 of changedFlags decide whether this body runs. When the check fails, the
        // else branch calls only skipToGroupEnd() and returns.
        if (composer1.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            // Both the outer box and the overlay start from this fill-size modifier, so both take
            // the full available space.
            FillElement baseModifier = Sizing.fillMaxSizeModifier;
            ChatViewModel viewModel = this.viewModel;
            boolean viewModelChanged = composer1.changedInstance(viewModel);
            Object cachedViewModel = composer1.rememberedValue();
            ev0 navState = this.navState;
            Object emptyValue = ComposerEmpty.EMPTY;
            // changedInstance compares by identity, so a different viewModel object or a
            // still-empty slot rebuilds the BackAction. navState is not part of the key, so a
            // changed navState on its own keeps the old BackAction.
            if (viewModelChanged || cachedViewModel == emptyValue) {
                cachedViewModel = new BackAction(viewModel, navState, (byte) 13);
                composer1.updateRememberedValue(cachedViewModel);
            }
            ValueProvider viewModelCallback = (ValueProvider) cachedViewModel;
            boolean animated = this.animated;
            Transform modifier = animated ? PointerInputs.pointerInput(baseModifier, Boolean.valueOf(animated), new EdgeSwipeBack(viewModelCallback, (byte) 4)) : baseModifier;
            Alignment colorSource = Alignments.topStart;
            MeasurePolicy measurePolicy = Boxes.boxMeasurePolicy(colorSource, false);
            int hashCode = Long.hashCode(composer1.compoundKeyHash);
            CompositionLocalMap localMap = composer1.currentCompositionLocalMap();
            Transform composedModifier = ComposeHelpers.materializeModifier(composer1, modifier);
            ComposeUiNodeCompanion.INSTANCE.getClass();
            NodeFactory constructor = ComposeUiNodeCompanion.constructor;
            // The hash and local map are read before the node starts. The node is then created or
            // reused depending on inserting, and five Updater calls follow in a fixed order. The overlay below
            // repeats the same sequence, so keep both in step.
            composer1.startNode();
            if (composer1.inserting) composer1.createNode(constructor);
            else composer1.useNode();
            RunContext setMeasurePolicyConst = ComposeUiNodeCompanion.setMeasurePolicy;
            Updater.set(composer1, setMeasurePolicyConst, measurePolicy);
            RunContext setDensityConst = ComposeUiNodeCompanion.setCompositionLocals;
            Updater.set(composer1, setDensityConst, localMap);
            Integer hashCodeBoxed = hashCode;
            RunContext setLayoutDirectionConst = ComposeUiNodeCompanion.setCompositeKeyHash;
            Updater.setKeyHash(composer1, hashCodeBoxed, setLayoutDirectionConst);
            RunContext setCompositionLocalMap = ComposeUiNodeCompanion.applyOnNode;
            Updater.apply(composer1, setCompositionLocalMap);
            RunContext setComposedModifierConst = ComposeUiNodeCompanion.setModifier;
            Updater.set(composer1, setComposedModifierConst, composedModifier);
            // These six callbacks are rebuilt only when the slot is empty, never on a changed key.
            // They hold the first navState seen at this call site. Selectors 6 to 11 differ only
            // by byte, and their order in the MainPager.show call is positional.
            Object cachedCb1 = composer1.rememberedValue();
            if (cachedCb1 == emptyValue) {
                cachedCb1 = new OpenPage(navState, (byte) 6);
                composer1.updateRememberedValue(cachedCb1);
            }
            ValueProvider callback1 = (ValueProvider) cachedCb1;
            Object cachedCb2 = composer1.rememberedValue();
            if (cachedCb2 == emptyValue) {
                cachedCb2 = new OpenPage(navState, (byte) 7);
                composer1.updateRememberedValue(cachedCb2);
            }
            ValueProvider callback2 = (ValueProvider) cachedCb2;
            Object cachedCb3 = composer1.rememberedValue();
            if (cachedCb3 == emptyValue) {
                cachedCb3 = new OpenPage(navState, (byte) 8);
                composer1.updateRememberedValue(cachedCb3);
            }
            ValueProvider callback3 = (ValueProvider) cachedCb3;
            Object cachedCb4 = composer1.rememberedValue();
            if (cachedCb4 == emptyValue) {
                cachedCb4 = new OpenPage(navState, (byte) 9);
                composer1.updateRememberedValue(cachedCb4);
            }
            ValueProvider callback4 = (ValueProvider) cachedCb4;
            Object cachedCb5 = composer1.rememberedValue();
            if (cachedCb5 == emptyValue) {
                cachedCb5 = new OpenPage(navState, (byte) 10);
                composer1.updateRememberedValue(cachedCb5);
            }
            ValueProvider callback5 = (ValueProvider) cachedCb5;
            Object cachedCb6 = composer1.rememberedValue();
            if (cachedCb6 == emptyValue) {
                cachedCb6 = new OpenPage(navState, (byte) 11);
                composer1.updateRememberedValue(cachedCb6);
            }
            ValueProvider callback6 = (ValueProvider) cachedCb6;
            SettingsModel modelConfigState = this.modelConfigState;
            TokenStatsRepository statsState = this.statsState;
            // MainPager.show is emitted inside the outer box before the overlay node, so the
            // overlay, when present, is a later child of the box and is drawn above the pager.
            MainPager.show(viewModel, modelConfigState, statsState, callback1, callback2, callback3, callback4, callback5, callback6, composer1, 115043328);
            boolean topBarVisible = (Boolean) showTopBar.getValue();
            ip1 showFooterState = showFooter;
            if (topBarVisible) {
                // Key -929352906 marks the shown overlay; the hidden branch uses -936498685, the
                // same key the footer's hidden branch uses.
                composer1.startReplaceableGroup(-929352906);
                ip1 personaLoadedState = personaLoaded;
                // changed compares by equality, unlike the identity check used for viewModel
                // above, so an equal but new personaLoaded value keeps the cached lambda.
                boolean personaLoadedChanged = composer1.changed(personaLoadedState);
                Object personaLambda = composer1.rememberedValue();
                if (personaLoadedChanged || personaLambda == emptyValue) {
                    personaLambda = new MergedLambda(personaLoadedState, (byte) 14);
                    composer1.updateRememberedValue(personaLambda);
                }
                // Layers the graphicsLayer lambda onto the fill-size base, then paints the
                // background colour read through consume from ColorLocals.localColors with a
                // rectangle shape.
                Transform personaTransform = ComposeUtils.background(ModifierExtensions.graphicsLayer(baseModifier, (Function1) personaLambda), ((AppState) composer1.consume(ColorLocals.localColors)).background, ComposeHelpers.rectangleShape);
                MeasurePolicy personaMeasure = Boxes.boxMeasurePolicy(colorSource, false);
                int personaHash = Long.hashCode(composer1.compoundKeyHash);
                CompositionLocalMap personaLocalMap = composer1.currentCompositionLocalMap();
                Transform personaComposed = ComposeHelpers.materializeModifier(composer1, personaTransform);
                composer1.startNode();
                if (composer1.inserting) composer1.createNode(constructor);
                else composer1.useNode();
                Updater.set(composer1, setMeasurePolicyConst, personaMeasure);
                Updater.set(composer1, setDensityConst, personaLocalMap);
                Updater.setKeyHash(composer1, personaHash, setLayoutDirectionConst);
                Updater.apply(composer1, setCompositionLocalMap);
                Updater.set(composer1, setComposedModifierConst, personaComposed);
                // A null or unknown screen name emits the same empty group, key 2030687554, and
                // nothing is drawn inside the overlay. Every case opens with startReplaceableGroup and closes with
                // end(false), so the pairs stay balanced on every path.
                String screen = (String) currentScreen.getValue();
                if (screen != null) {
                    switch (screen) {
                        case "persona": composer1.startReplaceableGroup(2143974692);
                            Pages.persona(personaData, composer1, 0);
                            composer1.end(false);
                            break;
                        case "about": composer1.startReplaceableGroup(2144025997);
                            Pages.about(0, composer1);
                            composer1.end(false);
                            break;
                        case "stats": composer1.startReplaceableGroup(2143965824);
                            StatsPage.show(statsState, composer1, 0);
                            composer1.end(false);
                            break;
                        case "chatlog": composer1.startReplaceableGroup(2143968561);
                            // collectAsState is called only inside this case, so the view model's
                            // state is collected only while the chatlog screen is composed, and
                            // only its history is passed on.
                            Pages.chatLog(((ChatUiState) ComposeFunctions.collectAsState(viewModel.state, composer1).getValue()).history, composer1, 0);
                            composer1.end(false);
                            break;
                        case "modelconfig": composer1.startReplaceableGroup(2143963078);
                            // modelConfigState is the same object MainPager.show received.
                            ModelConfigPage.show(modelConfigState, composer1, 0);
                            composer1.end(false);
                            break;
                        case "appsettings": composer1.startReplaceableGroup(2143979002);
                            // The five toggles are read only on this screen, so their values
                            // affect composition only while appsettings is open.
                            boolean settingToggle1Value = (Boolean) settingToggle1.getValue();
                            boolean showFooterValue = (Boolean) showFooterState.getValue();
                            boolean settingToggle3Value = (Boolean) settingToggle3.getValue();
                            boolean settingToggle4Value = (Boolean) settingToggle4.getValue();
                            boolean settingToggle5Value = (Boolean) settingToggle5.getValue();
                            CoroutineScope settingsRepository = this.settingsRepository;
                            boolean settingsRepositoryChanged = composer1.changedInstance(settingsRepository);
                            AsturApp application = this.application;
                            // The non-short-circuit | makes both changedInstance calls run every
                            // time. Each call compares against its own recorded slot, and skipping
                            // one would shift the slots read by the calls after it.
                            boolean changed1 = settingsRepositoryChanged | composer1.changedInstance(application);
                            Object cached11 = composer1.rememberedValue();
                            // Each settings callback is rebuilt when either settingsRepository or
                            // application changes. The selector bytes run 3, 4, 0, 1, 2 and are
                            // passed to Pages.appSettings by position. Reordering these blocks changes which
                            // slot each selector lands in.
                            if (changed1 || cached11 == emptyValue) {
                                cached11 = new SettingWriter(settingsRepository, application, (byte) 3);
                                composer1.updateRememberedValue(cached11);
                            }
                            Function1 settingCallback1 = (Function1) cached11;
                            // The changedInstance pair is called again here rather than reusing
                            // changed1, because each call reads and updates its own slot in
                            // sequence.
                            boolean changed2 = composer1.changedInstance(settingsRepository) | composer1.changedInstance(application);
                            Object cached12 = composer1.rememberedValue();
                            if (changed2 || cached12 == emptyValue) {
                                cached12 = new SettingWriter(settingsRepository, application, (byte) 4);
                                composer1.updateRememberedValue(cached12);
                            }
                            Function1 settingCallback2 = (Function1) cached12;
                            boolean changed3 = composer1.changedInstance(settingsRepository) | composer1.changedInstance(application);
                            Object cached13 = composer1.rememberedValue();
                            if (changed3 || cached13 == emptyValue) {
                                cached13 = new SettingWriter(settingsRepository, application, (byte) 0);
                                composer1.updateRememberedValue(cached13);
                            }
                            Function1 settingCallback3 = (Function1) cached13;
                            boolean changed4 = composer1.changedInstance(settingsRepository) | composer1.changedInstance(application);
                            Object cached14 = composer1.rememberedValue();
                            if (changed4 || cached14 == emptyValue) {
                                cached14 = new SettingWriter(settingsRepository, application, (byte) 1);
                                composer1.updateRememberedValue(cached14);
                            }
                            Function1 settingCallback4 = (Function1) cached14;
                            boolean changed5 = composer1.changedInstance(settingsRepository) | composer1.changedInstance(application);
                            Object cached15 = composer1.rememberedValue();
                            if (changed5 || cached15 == emptyValue) {
                                cached15 = new SettingWriter(settingsRepository, application, (byte) 2);
                                composer1.updateRememberedValue(cached15);
                            }
                            // The fifth SettingWriter, selector 2, is passed straight from its
                            // cache slot, after the four locals.
                            Pages.appSettings(settingToggle1Value, showFooterValue, settingToggle3Value, settingToggle4Value, settingToggle5Value, settingCallback1, settingCallback2, settingCallback3, settingCallback4, (Function1) cached15, composer1, 0);
                            composer1.end(false);
                            break;
                        default: composer1.startReplaceableGroup(2030687554);
                            composer1.end(false);
                            break;
                    }
                } else {
                    composer1.startReplaceableGroup(2030687554);
                    composer1.end(false);
                }
                // Closes the overlay node. The end(false) after the if/else closes whichever group
                // was opened.
                composer1.end(true);
            } else {
                // The hidden branch still opens a group, so the end(false) after the if/else
                // always has a group to close.
                composer1.startReplaceableGroup(-936498685);
            }
            composer1.end(false);
            // The footer is decided separately from the top bar, so it can appear with or without
            // the overlay.
            if ((Boolean) showFooterState.getValue()) {
                composer1.startReplaceableGroup(-926694222);
                // ClockOverlay is aligned top center in the BoxScope, and paddingDefault receives
                // 4.0f as its only non-zero padding value.
                ClockOverlay.show(UiElements.paddingDefault(BoxScope.align(Alignments.topCenter), 0.0f, 4.0f, 0.0f, 0.0f, 13), composer1, 0);
            } else {
                composer1.startReplaceableGroup(-936498685);
            }
            composer1.end(false);
            // Closes the outer box node opened by the first startNode.
            composer1.end(true);
        } else {
            composer1.skipToGroupEnd();
        }
        // Unit is returned on both paths.
        return Unit.INSTANCE;
    }
}
