/*
 * Shows and saves the streaming settings: an enable switch, a hostname and a port. super.onCreate
 * inflates the screen from XML through onCreatePreferences, and the rest of onCreate copies stored
 * values from the SettingsManager preferences into the widgets and their summaries. Hostname and
 * port edits pass through onPreferenceChange, which writes them back and refreshes the summary.
 * The port is kept as an int, not as the string the edit box produces. The enable switch is given
 * no change listener here.
 */
package com.obsatec.android.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.obsatec.android.InputFilterMinMax;
import com.obsatec.android.R;

public class StreamingSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	private static final String TAG = StreamingSettingsFragment.class.getSimpleName();

	public static StreamingSettingsFragment newInstance() {
		StreamingSettingsFragment fragment = new StreamingSettingsFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	public StreamingSettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the findPreference calls
		// below only work after this line has run.
		super.onCreate(savedInstanceState);

		SharedPreferences pref = SettingsManager.getPreferences(getActivity());

		String pref_key_streaming_enable = getString(R.string.pref_key_streaming_enable);
		SwitchPreferenceCompat pref_streaming_enable = (SwitchPreferenceCompat) findPreference(pref_key_streaming_enable);
		// An absent key counts as enabled.
		boolean pref_streaming_enable_value = pref.getBoolean(pref_key_streaming_enable, true);
		pref_streaming_enable.setChecked(pref_streaming_enable_value);

		String pref_key_streaming_hostname = getString(R.string.pref_key_streaming_hostname);
		EditTextPreference pref_streaming_hostname = (EditTextPreference) findPreference(pref_key_streaming_hostname);
		// With nothing stored, the hostname falls back to the loopback address.
		String pref_streaming_hostname_value = pref.getString(pref_key_streaming_hostname, "127.0.0.1");
		pref_streaming_hostname.setText(pref_streaming_hostname_value);
		pref_streaming_hostname.setSummary(pref_streaming_hostname_value);
		bindOnPreferenceChangeListener(pref_streaming_hostname);

		String pref_key_streaming_port = getString(R.string.pref_key_streaming_port);
		EditTextPreference pref_streaming_port = (EditTextPreference) findPreference(pref_key_streaming_port);
		final InputFilter[] filterArray = new InputFilter[1];
		// The filter is built with 0 and 65535, the bounds of a TCP/UDP port number.
		filterArray[0] = new InputFilterMinMax(0,65535);
		int pref_streaming_port_value_default = 8800;
		// The port is read with getInt, so the key must hold an int; SharedPreferences throws
		// ClassCastException if a string was stored under it.
		int pref_streaming_port_value = pref.getInt(pref_key_streaming_port, pref_streaming_port_value_default);
		String pref_streaming_port_value_string = Integer.toString(pref_streaming_port_value);
		// The filter is attached each time the dialog binds its EditText, because the edit box
		// does not exist until the dialog opens.
		pref_streaming_port.setOnBindEditTextListener(editText -> editText.setFilters(filterArray));
		pref_streaming_port.setSummary(pref_streaming_port_value_string);
		pref_streaming_port.setText(pref_streaming_port_value_string);
		bindOnPreferenceChangeListener(pref_streaming_port);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref_streaming, rootKey);
	}

	private void bindOnPreferenceChangeListener(Preference preference) {
		preference.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {

		SharedPreferences pref = SettingsManager.getPreferences(getActivity());

		if (preference.getKey().equals(getString(R.string.pref_key_streaming_hostname))) {
			String hostname = (String) value;
			pref.edit().putString(preference.getKey(), hostname).apply();
			preference.setSummary(hostname);
		}
		else if (preference.getKey().equals(getString(R.string.pref_key_streaming_port))) {
			String port_string = (String) value;
			// An empty entry falls back to the same 8800 default that onCreate uses. For example,
			// "" becomes 8800 and "554" becomes 554.
			int port_int = !TextUtils.isEmpty(port_string) ? Integer.parseInt(port_string) : 8800;

			pref.edit().putInt(preference.getKey(), port_int).apply();
			preference.setSummary(Integer.toString(port_int));
		}

		// Returning true accepts the change, so the preference also updates its own value.
		return true;
	}
}
