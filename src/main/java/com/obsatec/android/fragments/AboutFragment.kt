/*
 * Builds the About settings screen from an XML preference resource, then wires individual entries
 * by key once the hierarchy exists. It fills the version summary, binds the startup update-check
 * switch to stored settings, and attaches click actions for update checks, the privacy policy and
 * feedback. AppSettings flags for full and TV builds decide which entries are shown, and every
 * lookup tolerates a missing preference.
 */
package com.obsatec.android.fragments

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.obsatec.android.R
import com.obsatec.android.activity.WebViewActivity
import com.obsatec.android.utils.AppSettings
import com.obsatec.android.utils.UpdateUtils
import com.obsatec.android.utils.Utils
import java.util.Locale

public class AboutFragment : PreferenceFragmentCompat() {
    @Override
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_about, rootKey)
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs onCreatePreferences, so the findPreference calls below only find
        // entries after it returns.
        super.onCreate(savedInstanceState)

        val buildNumberPref = findPreference<Preference>("pref_about_version")
        buildNumberPref?.setSummary(Utils.getBuildNumber(activity))

        val checkVersionStartupPref: SwitchPreferenceCompat? =
            findPreference<Preference>("pref_about_check_version_startup") as? SwitchPreferenceCompat
        if (checkVersionStartupPref != null) {
            // Only full builds offer the switch; it starts from the saved value and writes each
            // change back, storing false for a non-Boolean value. Returning true lets the switch
            // show the new state.
            if (AppSettings.isFull()) {
                checkVersionStartupPref.isChecked = UpdateUtils.isCheck(activity)
                checkVersionStartupPref.setOnPreferenceChangeListener { _, newValue ->
                    UpdateUtils.setIsCheck(activity, newValue as? Boolean ?: false)
                    true
                }
            } else {
                checkVersionStartupPref.isVisible = false
            }
        }

        findPreference<Preference>("pref_about_check_version")?.apply {
            // Hidden outside full builds, although the click listener is still attached.
            isVisible = AppSettings.isFull()
            setOnPreferenceClickListener {
                UpdateUtils.checkForUpdates(activity, true)
                true
            }
        }

        findPreference<Preference>("pref_about_privacy_policy")?.setOnPreferenceClickListener {
            val url: String =
                "http://appsite.example/privacy?lang=" + Locale.getDefault().country
            // The default locale's country code is appended as the lang parameter. TV builds open
            // the page in the in-app web view; other builds hand the URL to Utils.openUrl.
            if (AppSettings.isTV()) WebViewActivity.show(activity, url) else Utils.openUrl(
                activity,
                url
            )
            true
        }

        findPreference<Preference>("pref_about_feedback")?.apply {
            // On TV the entry is hidden and gets no listener.
            if (AppSettings.isTV()) {
                isVisible = false
            } else {
                setOnPreferenceClickListener {
                    Utils.sendFeedback(activity)
                    true
                }
            }
        }
    }
}
