/*
 * Settings screen that shows toggles for the notification bar, three informers and the available
 * search providers, and writes each change straight into the library's preference stores. onCreate
 * inflates three XML resources into one hierarchy, caches the toggles and trims the providers
 * category to the providers MainSearchManager reports. onActivityCreated then fetches the
 * preference stores, copies their current values onto the toggles and attaches the two change
 * listeners. That order matters, because the loading and listener steps use the toggles and the
 * provider map built in onCreate. Provider toggles are keyed by class simple name, while the
 * stored enable flags use the full class name.
 */
package ru.yandex.searchlib.lamesearch;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;

public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String PREF_KEY_NOTIFICATION = "notificationCheckBox";
    private static final String PREF_KEY_WEATHER_INFORMER = "weatherCheckBox";
    private static final String PREF_KEY_JAMS_INFORMER = "jamsCheckBox";
    private static final String PREF_KEY_RATES_INFORMER = "ratesCheckBox";
    private static final String PREF_KEY_VERSION = "version";
    private static final String PREF_KEY_SEARCH_PROVIDERS = "search_providers";

    /**
     * Provider toggles keyed by class simple name, filled in prepareSearchSourcePreferences with
     * entries only for providers reported as available.
     */
    private Map<String, TwoStatePreference> mSourcesPreferences;
    private TwoStatePreference mNotificationBarPreference;
    private TwoStatePreference mWeatherInformerPreference;
    private TwoStatePreference mJamsInformerPreference;
    private TwoStatePreference mRatesInformerPreference;


    /**
     * Set in onActivityCreated; loadPreferences and the listeners read it only after that point.
     */
    @NonNull
    private NotificationPreferencesWrapper mNotificationPreferences;
    @NonNull
    private PreferencesManager mPreferencesManager;

    /**
     * Left empty because the hierarchy is built in onCreate from three resources rather than from
     * rootKey.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // do nothing
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each call adds to the same screen, so the search, notification bar and about sections
        // appear in this order.
        addPreferencesFromResource(R.xml.lamesearch_z_preferences_search);
        addPreferencesFromResource(R.xml.lamesearch_z_preferences_notification_bar);
        addPreferencesFromResource(R.xml.lamesearch_z_preferences_about);

        Preference aboutPreference = findPreference(PREF_KEY_VERSION);
        aboutPreference.setSummary(getString(R.string.searchlib_about_version_summary,
                getString(R.string.searchlib_version_name),
                getString(R.string.searchlib_build_number),
                getString(R.string.searchlib_build_date)));

        mNotificationBarPreference = (TwoStatePreference)findPreference(PREF_KEY_NOTIFICATION);
        mWeatherInformerPreference = (TwoStatePreference)findPreference(PREF_KEY_WEATHER_INFORMER);
        mJamsInformerPreference = (TwoStatePreference)findPreference(PREF_KEY_JAMS_INFORMER);
        mRatesInformerPreference = (TwoStatePreference)findPreference(PREF_KEY_RATES_INFORMER);

        prepareSearchSourcePreferences();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stores are fetched before loadPreferences, which reads them to set each toggle's
        // checked state.
        mNotificationPreferences = SearchLibInternalCommon.getNotificationPreferences();
        mPreferencesManager = SearchLibInternalCommon.getPreferencesManager();
        ClidManager mClidManager = SearchLibInternalCommon.getClidManager();

        loadPreferences();

        // One listener instance serves all four toggles and tells them apart by preference key.
        NotificationPreferenceChangeListener notificationPreferenceListener =
                new NotificationPreferenceChangeListener(mNotificationPreferences, mClidManager);
        mNotificationBarPreference.setOnPreferenceChangeListener(notificationPreferenceListener);
        mWeatherInformerPreference.setOnPreferenceChangeListener(notificationPreferenceListener);
        mJamsInformerPreference.setOnPreferenceChangeListener(notificationPreferenceListener);
        mRatesInformerPreference.setOnPreferenceChangeListener(notificationPreferenceListener);

        SourceProviderPreferenceChangeListener sourceProviderPreferenceListener =
                new SourceProviderPreferenceChangeListener(MainSearchManager.getAvailableProviders(),
                mPreferencesManager);

        // Every provider toggle shares one listener; the map holds only available providers, since
        // prepareSearchSourcePreferences removed the rest from the screen.
        for(TwoStatePreference sourcePreference: mSourcesPreferences.values()) {
            sourcePreference.setOnPreferenceChangeListener(sourceProviderPreferenceListener);
        }
    }

    /**
     * Shows only the providers MainSearchManager reports as available. The category's children are
     * first copied to a list, since removing them while looping over indices would shift the
     * remaining ones and skip entries; then each child whose key is not an available provider's
     * simple name is removed. Example: children A, B and C with only B available leaves just B.
     */
    private void prepareSearchSourcePreferences() {
        Set<Class> availableProviders = MainSearchManager.getAvailableProviders();
        mSourcesPreferences = new HashMap<>(availableProviders.size());

        PreferenceCategory providersPreferences = (PreferenceCategory) findPreference(PREF_KEY_SEARCH_PROVIDERS);

        List<Preference> allSourcePreferences = new ArrayList<>(providersPreferences.getPreferenceCount());
        for(int i = 0; i < providersPreferences.getPreferenceCount(); i++) {
            allSourcePreferences.add(providersPreferences.getPreference(i));
        }

        for(Class providerClass: availableProviders) {
            Preference preference = providersPreferences.findPreference(providerClass.getSimpleName());
            mSourcesPreferences.put(providerClass.getSimpleName(), (TwoStatePreference) preference);
        }

        for(Preference sourcePreference: allSourcePreferences) {
            if(!mSourcesPreferences.containsKey(sourcePreference.getKey())) {
                providersPreferences.removePreference(sourcePreference);
            }
        }
    }

    /**
     * Mirrors stored state onto the toggles; each provider flag is looked up by full class name
     * while its toggle is found by simple name, both taken from the same class in
     * getAvailableProviders.
     */
    private void loadPreferences() {
        mNotificationBarPreference.setChecked(mNotificationPreferences.isNotificationEnabled());
        mWeatherInformerPreference.setChecked(mNotificationPreferences.isWeatherInformerEnabled());
        mJamsInformerPreference.setChecked(mNotificationPreferences.isTrafficInformerEnabled());
        mRatesInformerPreference.setChecked(mNotificationPreferences.isRatesInformerEnabled());

        for(Class provider: MainSearchManager.getAvailableProviders()) {
            mSourcesPreferences.get(provider.getSimpleName()).setChecked(
                    mPreferencesManager.getIsProviderEnabled(provider.getName()));
        }
    }

    /**
     * Routes each of the four notification toggles to its own setter on the notification
     * preferences wrapper, chosen by preference key.
     */
    private static class NotificationPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        @NonNull
        private final NotificationPreferencesWrapper mNotificationPreferences;
        @NonNull
        private final ClidManager mClidManager;

        public NotificationPreferenceChangeListener(@NonNull NotificationPreferencesWrapper notificationPreferences,
                                                    @NonNull ClidManager clidManager) {
            mNotificationPreferences = notificationPreferences;
            mClidManager = clidManager;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean informerEnabled = false;
            boolean handled = false;
            if(preference.hasKey() && newValue != null && newValue instanceof Boolean) {
                Boolean isChecked = (Boolean) newValue;

                switch(preference.getKey()) {
                    case PREF_KEY_NOTIFICATION:
                        // Only the bar toggle goes through the clid manager; the three informer
                        // toggles just set a flag.
                        mNotificationPreferences.setNotificationEnabled(mClidManager, isChecked, 2);
                        break;
                    case PREF_KEY_WEATHER_INFORMER:
                        informerEnabled = isChecked;
                        mNotificationPreferences.setWeatherInformerEnabled(isChecked);
                        break;
                    case PREF_KEY_JAMS_INFORMER:
                        informerEnabled = isChecked;
                        mNotificationPreferences.setTrafficInformerEnabled(isChecked);
                        break;
                    case PREF_KEY_RATES_INFORMER:
                        informerEnabled = isChecked;
                        mNotificationPreferences.setRatesInformerEnabled(isChecked);
                        break;
                    default:
                        return handled;
                }

                // Only switching an informer on clears the stored last informer update time;
                // switching one off, or changing the bar toggle, leaves it as is.
                if (informerEnabled) {
                    SearchLibInternal.getLocalPreferencesHelper().openPreferences().
                            getInformersDataPreferences().resetLastInformerUpdateTime();
                }

                // Every handled change, on or off, ends in a restart request through
                // NotificationServiceStarter.
                NotificationServiceStarter.restartOnSettingChanged(preference.getContext());

                handled = true;
            }
            return handled;
        }
    }

    /**
     * Saves a provider toggle's state under the provider's full class name, finding the provider
     * whose simple name equals the preference key.
     */
    private static class SourceProviderPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        private Set<Class> mProviders;
        private PreferencesManager preferencesManager;

        public SourceProviderPreferenceChangeListener(@NonNull Set<Class> providers,
                                                      @NonNull PreferencesManager preferencesManager) {
            mProviders = providers;
            this.preferencesManager = preferencesManager;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean handled = false;

            // Any Boolean value returns true even when no provider matches the key, so the toggle
            // still flips but nothing is stored; if two providers shared a simple name, both would
            // be updated.
            if(newValue != null && newValue instanceof Boolean) {
                Boolean isChecked = (Boolean) newValue;
                for(Class provider: mProviders) {
                    if(provider.getSimpleName().equals(preference.getKey())) {
                        preferencesManager.setIsProviderEnabled(provider.getName(), isChecked);
                    }
                }

                handled = true;
            }

            return handled;
        }

    }

}
