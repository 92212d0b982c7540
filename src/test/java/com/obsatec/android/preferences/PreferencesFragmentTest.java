/*
 * Attaches the preferences screen to a Robolectric activity and checks that the Wi-Fi switch
 * starts at DownloadService.OnlyOnWIFI and agrees with PreferencesFragment.isOnWifi. It also
 * checks that clicking the switch flips what isOnWifi reads. For the listen port, it checks that
 * out-of-range input is refused and that stored text which is not a number reads as
 * DownloadService.ListenPort.
 */
package com.obsatec.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.obsatec.android.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    @Test
    public void wifiSwitchIsWhatIsOnWifiReadsAndBadPortFallsBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferencesFragment fragment = PreferencesFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getListView().getAdapter().getItemCount() > 0);

        SwitchPreferenceCompat wifi = fragment.findPreference("preferences_only_on_wifi");
        assertEquals(DownloadService.OnlyOnWIFI, wifi.isChecked());
        assertEquals(wifi.isChecked(), PreferencesFragment.isOnWifi(activity));
        wifi.performClick();
        assertEquals(!DownloadService.OnlyOnWIFI, PreferencesFragment.isOnWifi(activity));

        // a port out of range is refused by the screen; unparsable stored text reads as the default
        assertFalse(fragment.findPreference("preferences_listen_port").callChangeListener("70000"));
        // Written straight to the stored preferences, past the change listener that refused 70000,
        // so the reading path sees text it cannot parse.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("preferences_listen_port", "not a port").commit();
        assertEquals(DownloadService.ListenPort, PreferencesFragment.getListenPort(activity));
    }
}
