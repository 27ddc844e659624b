/*
 * Owns one preference data store, built from the application context, and derives six state flows
 * from its data stream. Each flow is a SettingFlow over that same stream, told apart by a byte
 * selector from 0 to 5, and is collected in the app-wide scope. Static keys name the stored
 * preferences. The accessors return typed views of the first two flows and the IO dispatcher for
 * store work.
 */
package unnamed;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

public final class SettingsRepository {

    public final StoreHandle dataStore;

    public SettingsRepository(Context context) {
        // Passing the application context keeps the store from being tied to the lifetime of
        // whatever context the caller supplied.
        dataStore = DataStores.create(context.getApplicationContext());
        // Every flow below reads store.data() from this one store, so all six observe the same
        // stored data.
        final PreferenceStore store = (PreferenceStore) dataStore.store;
        settingFlow0 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 0), Scopes.appScope);
        settingFlow1 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 1), Scopes.appScope);
        settingFlow2 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 2), Scopes.appScope);
        settingFlow3 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 3), Scopes.appScope);
        settingFlow4 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 4), Scopes.appScope);
        settingFlow5 = FlowUtils.stateIn(
                new SettingFlow(store.data(), (byte) 5), Scopes.appScope);
    }

    public final ValueFlow settingFlow0;
    public final ValueFlow settingFlow1;
    public final ValueFlow settingFlow2;
    public final ValueFlow settingFlow3;
    public final ValueFlow settingFlow4;
    public final ValueFlow settingFlow5;

    /**
     * These strings are the stored key names; renaming one leaves values already saved under the
     * old name unreachable.
     */
    public static final PreferenceKey providerKey = new PreferenceKey("provider");
    public static final PreferenceKey baseUrlKey = new PreferenceKey("base_url");
    public static final PreferenceKey apiKeyKey = new PreferenceKey("api_key");
    public static final PreferenceKey modelKey = new PreferenceKey("model");
    public static final PreferenceKey saveQuotaKey = new PreferenceKey("save_quota");
    public static final PreferenceKey showTimeKey = new PreferenceKey("show_time");
    public static final PreferenceKey keepScreenOnKey = new PreferenceKey("keep_screen_on");
    public static final PreferenceKey hapticsKey = new PreferenceKey("haptics");
    public static final PreferenceKey oppoModeKey = new PreferenceKey("oppo_mode");

    /** The model config flow (settingFlow0), as the chat and the endpoint check read it. */
    @SuppressWarnings("unchecked")
    public ValueFlow<SettingsConfig> getConfigFlow() {
        // The field is raw, so this unchecked view does not check the element type at runtime.
        return settingFlow0;
    }

    /** The save-quota switch (settingFlow1): replies are capped while it is on. */
    @SuppressWarnings("unchecked")
    public ValueFlow<Boolean> getContinueModeFlow() {
        return settingFlow1;
    }

    public CoroutineContext getDispatcher() {
        return Dispatchers.getIO();
    }
}
