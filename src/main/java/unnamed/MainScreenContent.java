package unnamed;

import com.oriftts.astur.AsturApp;
import com.oriftts.astur.presentation.MainActivity;

/**
 * Body for the main screen. It builds a box holding the wi0.h content, an optional top-bar overlay
 * whose body depends on currentScreen, and an optional footer. This method only reads the
 * passed-in state.
 */
public final class MainScreenContent implements p60 {
    public final AsturApp application;
    public final boolean animated;
    public final ij viewModel;
    public final ev0 navState;
    public final ml1 modelConfigState;
    public final cq1 statsState;
    public final ip1 personaLoaded;
    public final ip1 showTopBar;
    public final r41 personaData;
    public final wr settingsRepository;
    public final ev0 currentScreen;
    public final ip1 settingToggle1;
    public final ip1 showFooter;
    public final ev0 settingToggle3;
    public final ip1 settingToggle4;
    public final ip1 settingToggle5;

    public MainScreenContent(boolean animated, ij viewModel, ev0 navState, ml1 modelConfigState, cq1 statsState, ip1 personaLoaded, ip1 showTopBar, r41 personaData, wr settingsRepository, AsturApp application, ev0 currentScreen, ip1 settingToggle1, ip1 showFooterState, ev0 settingToggle3, ip1 settingToggle4, ip1 settingToggle5) {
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
    public final Object c(Object scope, Object composer, Object changed) {
        af scope1 = (af) scope;
        ao composer1 = (ao) composer;
        int changedFlags = (Integer) changed;
        int mainActivityValue = MainActivity.u;
        // Throws NullPointerException when scope is null, before anything is emitted.
        scope1.getClass();
        // Bits 0 and 4 of changedFlags decide whether this body runs. When the check fails, the
        // else branch calls only R() and returns.
        if (composer1.O(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            f20 baseModifier = qm1.b;
            ij viewModel = this.viewModel;
            boolean viewModelChanged = composer1.h(viewModel);
            Object cachedViewModel = composer1.L();
            ev0 navState = this.navState;
            ni1 emptyValue = rn.a;
            // The callback is rebuilt when viewModel has changed or nothing is cached yet;
            // otherwise the stored instance is reused. It therefore keeps the navState it was
            // built with until viewModel changes.
            if (viewModelChanged || cachedViewModel == emptyValue) {
                cachedViewModel = new a8(viewModel, navState, (byte) 13);
                composer1.g0(cachedViewModel);
            }
            z50 viewModelCallback = (z50) cachedViewModel;
            boolean animated = this.animated;
            // The base modifier is wrapped only when animated is true; otherwise baseModifier is
            // used unchanged.
            bt0 modifier = animated ? ms1.a(baseModifier, Boolean.valueOf(animated), new g5(viewModelCallback, (byte) 4)) : baseModifier;
            ae colorSource = e2.e;
            yr0 measurePolicy = we.c(colorSource, false);
            int hashCode = Long.hashCode(composer1.T);
            a41 localMap = composer1.l();
            bt0 composedModifier = sf0.D(composer1, modifier);
            on.b.getClass();
            qo constructor = nn.b;
            // The hash and local map are read before the node starts. The node is then created or
            // reused depending on S, and five ph0 calls follow in a fixed order. The overlay below
            // repeats the same sequence, so keep both in step.
            composer1.Z();
            if (composer1.S) composer1.k(constructor);
            else composer1.j0();
            i9 setMeasurePolicyConst = nn.e;
            ph0.F(composer1, setMeasurePolicyConst, measurePolicy);
            i9 setDensityConst = nn.d;
            ph0.F(composer1, setDensityConst, localMap);
            Integer hashCodeBoxed = hashCode;
            i9 setLayoutDirectionConst = nn.f;
            ph0.z(composer1, hashCodeBoxed, setLayoutDirectionConst);
            k3 setCompositionLocalMap = nn.g;
            ph0.C(composer1, setCompositionLocalMap);
            i9 setComposedModifierConst = nn.c;
            ph0.F(composer1, setComposedModifierConst, composedModifier);
            // These six callbacks are rebuilt only when the slot is empty, never on a changed key.
            // They hold the first navState seen at this call site. Selectors 6 to 11 differ only
            // by byte, and their order in the wi0.h call is positional.
            Object cachedCb1 = composer1.L();
            if (cachedCb1 == emptyValue) {
                cachedCb1 = new i8(navState, (byte) 6);
                composer1.g0(cachedCb1);
            }
            z50 callback1 = (z50) cachedCb1;
            Object cachedCb2 = composer1.L();
            if (cachedCb2 == emptyValue) {
                cachedCb2 = new i8(navState, (byte) 7);
                composer1.g0(cachedCb2);
            }
            z50 callback2 = (z50) cachedCb2;
            Object cachedCb3 = composer1.L();
            if (cachedCb3 == emptyValue) {
                cachedCb3 = new i8(navState, (byte) 8);
                composer1.g0(cachedCb3);
            }
            z50 callback3 = (z50) cachedCb3;
            Object cachedCb4 = composer1.L();
            if (cachedCb4 == emptyValue) {
                cachedCb4 = new i8(navState, (byte) 9);
                composer1.g0(cachedCb4);
            }
            z50 callback4 = (z50) cachedCb4;
            Object cachedCb5 = composer1.L();
            if (cachedCb5 == emptyValue) {
                cachedCb5 = new i8(navState, (byte) 10);
                composer1.g0(cachedCb5);
            }
            z50 callback5 = (z50) cachedCb5;
            Object cachedCb6 = composer1.L();
            if (cachedCb6 == emptyValue) {
                cachedCb6 = new i8(navState, (byte) 11);
                composer1.g0(cachedCb6);
            }
            z50 callback6 = (z50) cachedCb6;
            ml1 modelConfigState = this.modelConfigState;
            cq1 statsState = this.statsState;
            wi0.h(viewModel, modelConfigState, statsState, callback1, callback2, callback3, callback4, callback5, callback6, composer1, 115043328);
            boolean topBarVisible = (Boolean) showTopBar.getValue();
            ip1 showFooterState = showFooter;
            // When showTopBar is false, only an empty group keyed -936498685 is emitted. The
            // footer check below still runs.
            if (topBarVisible) {
                composer1.W(-929352906);
                ip1 personaLoadedState = personaLoaded;
                boolean personaLoadedChanged = composer1.f(personaLoadedState);
                Object personaLambda = composer1.L();
                // Rebuilt when personaLoadedState changes or nothing is cached yet.
                if (personaLoadedChanged || personaLambda == emptyValue) {
                    personaLambda = new p(personaLoadedState, (byte) 14);
                    composer1.g0(personaLambda);
                }
                bt0 personaTransform = y72.m(u02.D(baseModifier, (k60) personaLambda), ((cl) composer1.j(el.a)).w, sf0.n);
                yr0 personaMeasure = we.c(colorSource, false);
                int personaHash = Long.hashCode(composer1.T);
                a41 personaLocalMap = composer1.l();
                bt0 personaComposed = sf0.D(composer1, personaTransform);
                composer1.Z();
                if (composer1.S) composer1.k(constructor);
                else composer1.j0();
                ph0.F(composer1, setMeasurePolicyConst, personaMeasure);
                ph0.F(composer1, setDensityConst, personaLocalMap);
                ph0.z(composer1, personaHash, setLayoutDirectionConst);
                ph0.C(composer1, setCompositionLocalMap);
                ph0.F(composer1, setComposedModifierConst, personaComposed);
                // A null or unknown screen name emits the same empty group, key 2030687554, and
                // nothing is drawn inside the overlay. Every case opens with W and closes with
                // p(false), so the pairs stay balanced on every path.
                String screen = (String) currentScreen.getValue();
                if (screen != null) {
                    switch (screen) {
                        case "persona": composer1.W(2143974692);
                            qe.G(personaData, composer1, 0);
                            composer1.p(false);
                            break;
                        case "about": composer1.W(2144025997);
                            qe.B(0, composer1);
                            composer1.p(false);
                            break;
                        case "stats": composer1.W(2143965824);
                            vi0.f(statsState, composer1, 0);
                            composer1.p(false);
                            break;
                        case "chatlog": composer1.W(2143968561);
                            qe.D(((cj) dj0.i(viewModel.f, composer1).getValue()).a, composer1, 0);
                            composer1.p(false);
                            break;
                        case "modelconfig": composer1.W(2143963078);
                            rf0.i(modelConfigState, composer1, 0);
                            composer1.p(false);
                            break;
                        case "appsettings": composer1.W(2143979002);
                            // All five toggle values are read each time this case runs, before any
                            // callback is built.
                            boolean settingToggle1Value = (Boolean) settingToggle1.getValue();
                            boolean showFooterValue = (Boolean) showFooterState.getValue();
                            boolean settingToggle3Value = (Boolean) settingToggle3.getValue();
                            boolean settingToggle4Value = (Boolean) settingToggle4.getValue();
                            boolean settingToggle5Value = (Boolean) settingToggle5.getValue();
                            wr settingsRepository = this.settingsRepository;
                            boolean settingsRepositoryChanged = composer1.h(settingsRepository);
                            AsturApp application = this.application;
                            boolean changed1 = settingsRepositoryChanged | composer1.h(application);
                            Object cached11 = composer1.L();
                            // Each settings callback is rebuilt when either settingsRepository or
                            // application changes. The selector bytes run 3, 4, 0, 1, 2 and are
                            // passed to qe.C by position. Reordering these blocks changes which
                            // slot each selector lands in.
                            if (changed1 || cached11 == emptyValue) {
                                cached11 = new sq0(settingsRepository, application, (byte) 3);
                                composer1.g0(cached11);
                            }
                            k60 settingCallback1 = (k60) cached11;
                            boolean changed2 = composer1.h(settingsRepository) | composer1.h(application);
                            Object cached12 = composer1.L();
                            if (changed2 || cached12 == emptyValue) {
                                cached12 = new sq0(settingsRepository, application, (byte) 4);
                                composer1.g0(cached12);
                            }
                            k60 settingCallback2 = (k60) cached12;
                            boolean changed3 = composer1.h(settingsRepository) | composer1.h(application);
                            Object cached13 = composer1.L();
                            if (changed3 || cached13 == emptyValue) {
                                cached13 = new sq0(settingsRepository, application, (byte) 0);
                                composer1.g0(cached13);
                            }
                            k60 settingCallback3 = (k60) cached13;
                            boolean changed4 = composer1.h(settingsRepository) | composer1.h(application);
                            Object cached14 = composer1.L();
                            if (changed4 || cached14 == emptyValue) {
                                cached14 = new sq0(settingsRepository, application, (byte) 1);
                                composer1.g0(cached14);
                            }
                            k60 settingCallback4 = (k60) cached14;
                            boolean changed5 = composer1.h(settingsRepository) | composer1.h(application);
                            Object cached15 = composer1.L();
                            if (changed5 || cached15 == emptyValue) {
                                cached15 = new sq0(settingsRepository, application, (byte) 2);
                                composer1.g0(cached15);
                            }
                            qe.C(settingToggle1Value, showFooterValue, settingToggle3Value, settingToggle4Value, settingToggle5Value, settingCallback1, settingCallback2, settingCallback3, settingCallback4, (k60) cached15, composer1, 0);
                            composer1.p(false);
                            break;
                        default: composer1.W(2030687554);
                            composer1.p(false);
                            break;
                    }
                } else {
                    composer1.W(2030687554);
                    composer1.p(false);
                }
                // Closes the overlay node. The p(false) after the if/else closes whichever W group
                // was opened.
                composer1.p(true);
            } else {
                composer1.W(-936498685);
            }
            composer1.p(false);
            // The footer does not depend on the top bar: it is drawn whenever showFooter is true,
            // even with the overlay hidden. The hidden case reuses key -936498685.
            if ((Boolean) showFooterState.getValue()) {
                composer1.W(-926694222);
                u02.a(vk.S(af.a(e2.f), 0.0f, 4.0f, 0.0f, 0.0f, 13), composer1, 0);
            } else {
                composer1.W(-936498685);
            }
            composer1.p(false);
            // Closes the outer box node started near the top.
            composer1.p(true);
        } else {
            composer1.R();
        }
        // o22.a is returned on both paths.
        return o22.a;
    }
}
