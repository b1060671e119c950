/*
 * Provides a settings screen built from R.xml.preferences that can be filled in by scanning a QR
 * code. The scan button starts BarcodeScannerActivity. onActivityResult splits the returned text
 * into five fields, writes them to the default SharedPreferences, copies them into the preference
 * widgets and notifies the host activity. Between onResume and onPause, the fragment listens for
 * preference changes and keeps a BLE measurement count in step with the averageBleSignalStrength
 * text. The host activity must implement OnFragmentInteractionListener, which onAttach enforces.
 * On stop, a configuration is built when host, port and token are all stored.
 */
package com.ralberix.android.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import com.ralberix.android.R;
import com.ralberix.android.SimpleYooBeeConfiguration;
import com.ralberix.android.qrscanning.BarcodeScannerActivity;

public class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Implemented by the host activity and called after a QR import and after every observed
     * preference change.
     */
    public interface OnFragmentInteractionListener {
        void preferencesChanged();
    }
    private OnFragmentInteractionListener listener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Held so the anonymous click listener can reach getActivity() on this fragment.
        final PreferencesFragment fragment = this;

        // Initialise the QR-scanner button's OnClickListener
        findPreference("button_scan_qr").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Request code 1999 is sent, but onActivityResult branches only on the result
                // code.
                startActivityForResult(new Intent(fragment.getActivity(), BarcodeScannerActivity.class), 1999);
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("Preferences", "onAttach");
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity named in the message, so a host without the interface
            // fails as soon as the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            Log.d("Preferences", "onActivityResult");
            // Only RESULT_OK is handled; a cancelled scan leaves the preferences unchanged.
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // Extract the data from the scanned QR code
                    // The QR code is formatted as: apiUrl;host;port;enableSSL;token
                    String qrString = intent.getStringExtra("result");
                    // Text such as "u;h;443;y;t" gives five parts. String.split drops trailing
                    // empty strings, so "u;h;443;y;" gives four parts and is rejected, as is any
                    // field containing ';'.
                    String[] split = qrString.split(";");
                    if (split.length != 5) {
                        showError("Error reading QR result: could not decode QR code text");
                        return;
                    }
                    SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor appPrefsEdit = appPrefs.edit();
                    try {
                        appPrefsEdit.putString("api-url", split[0]);
                        appPrefsEdit.putString("host", split[1]);
                        appPrefsEdit.putString("port", split[2]);
                        appPrefsEdit.putString("token", split[4]);
                        // Only a lowercase "y" turns SSL on; "Y" or "yes" store false.
                        if(split[3].equals("y"))
                            appPrefsEdit.putBoolean("enableSSL", true);
                        else
                            appPrefsEdit.putBoolean("enableSSL", false);
                    } finally {
                        // commit runs in finally so the values already put are written
                        // synchronously, and the appPrefs reads below see the new values.
                        appPrefsEdit.commit();
                    }

                    // Update the UI
                    ((EditTextPreference)findPreference("host")).setText(appPrefs.getString("host",""));
                    ((EditTextPreference)findPreference("port")).setText(appPrefs.getString("port",""));
                    ((EditTextPreference)findPreference("token")).setText(appPrefs.getString("token",""));
                    ((SwitchPreference)findPreference("enableSSL")).setChecked(appPrefs.getBoolean("enableSSL", false));
                    // Set the API URL in UI
                    ((EditTextPreference)findPreference("api-url")).setText(appPrefs.getString("api-url",""));

                    // Show a default when they have not configured one
                    if (appPrefs.getInt("nrOfBleMeasurements",0) == 0)
                        ((EditTextPreference)findPreference("averageBleSignalStrength")).setText(Integer.toString(-50));
                    else
                        ((EditTextPreference)findPreference("averageBleSignalStrength")).setText(appPrefs.getString("averageBleSignalStrength","0"));

                    // Called only after the widgets show the imported values.
                    listener.preferencesChanged();
                    break;
                }
                // We are not interested in other result codes
                default:
                    break;
            }
        } catch (Exception ex) {
            // Catches any failure in the import, for example a null intent or a missing "result"
            // extra making qrString null, and shows it in a dialog.
            showError("Error reading QR result: exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void applyPreferences(SharedPreferences appPrefs) {
        SimpleYooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
        configuration.setFromPreferences(appPrefs);
    }

    private void showError(String message) {
        // getActivity() may be null
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.title_error));

            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.action_dismiss), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else
            Log.e("Preferences",message);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reset or start the BLE measurement count depending on the averageBleSignalStrength field
        EditTextPreference averageBleSignalStrengthPreference = (EditTextPreference)findPreference("averageBleSignalStrength");
        String averageBleSignalStrenthText = averageBleSignalStrengthPreference.getText();
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (averageBleSignalStrenthText.isEmpty()) {
            SharedPreferences.Editor appPrefsEdit = appPrefs.edit();
            appPrefsEdit.putInt("nrOfBleMeasurements", 0);
            appPrefsEdit.putString("averageBleSignalStrength", "-50");
            appPrefsEdit.commit();
        } else if (appPrefs.getInt("nrOfBleMeasurements", 0) == 0 && !averageBleSignalStrenthText.isEmpty()) {
            SharedPreferences.Editor appPrefsEdit = appPrefs.edit();
            appPrefsEdit.putInt("nrOfBleMeasurements", 1);
            appPrefsEdit.commit();
        }

        listener.preferencesChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so changes made while the
        // fragment is paused are not observed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // All three keys must exist; empty strings still count as present.
        if (appPrefs.getString("host", null) != null &&
                appPrefs.getString("port", null) != null &&
                appPrefs.getString("token", null) != null) {
            applyPreferences(appPrefs);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
