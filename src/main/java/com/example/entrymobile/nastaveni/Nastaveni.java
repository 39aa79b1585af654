/*
 * A settings screen whose fragment loads and saves its preferences through the data store from
 * EncryptedPreferenceManager. The activity only inflates the layout, puts the fragment in place
 * and handles Up. The fragment adapts the notification preferences to the Android version and runs
 * the system ringtone picker, storing the chosen sound. While resumed, it reacts to preference
 * changes by setting or cancelling the alarm and by choosing the scanner activity. The static
 * oznameni flag keeps the last known notification state across fragment instances, so alarm calls
 * happen only when that state changes.
 */
package com.example.entrymobile.nastaveni;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.example.entrymobile.BarCodeSken.ZXingBarActivity;
import com.example.entrymobile.HJ.Alarm;
import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.NotifikaceAlarm;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.EncryptedPreferenceManager;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.SkenKamera;

public class Nastaveni extends AppCompatActivity {
    /**
     * Static, so it is shared by every fragment instance and outlives recreation. Null means no
     * notification-related change has been handled yet in this process.
     */
    private static Boolean oznameni = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Replacing whatever the container holds means a recreated activity ends up with a single
        // settings fragment instead of a new one stacked on a restored one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen, returning to the caller.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }




    public static class SettingsFragment extends PreferenceFragmentCompat  implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Matched in onActivityResult to tell the ringtone picker's result from any other request.
         */
        private final int REQUEST_CODE_ALERT_RINGTONE = 1;
        private final String KEY_RINGTONE_PREFERENCE = "oznameni_vyzvaneci_ton";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceManager preferenceManager = getPreferenceManager();
            // The data store must be set before the preferences are inflated, so they read and
            // write through it rather than through the default SharedPreferences.
            preferenceManager.setPreferenceDataStore(EncryptedPreferenceManager.getDataStore(getContext()));

            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            setOznameniTonSummary();
            final Preference oznameniZvonek = findPreference("oznameni_vyzvaneci_ton");
            final SwitchPreferenceCompat oznVibr = findPreference("oznameni_vibrace");

            if (oznVibr!=null) {
                // Below Android O the vibration switch is shown and synced from the stored value,
                // which defaults to on. From O on, vibration belongs to the system's notification
                // channel settings, so the switch is hidden.
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                    oznVibr.setChecked(Entry.getPrefBollean(Entry.getSharePref(getContext()), "oznameni_vibrace", true));
                } else {
                    oznVibr.setVisible(false);
                }
            }

            Preference oznNastavit = findPreference("oznameni_nastavit");
            if (oznNastavit!=null) {
                // On O and later, this preference opens the system notification settings for this
                // app and the in-app ringtone choice is hidden. Older versions get the reverse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    oznNastavit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                            startActivity(intent);
                            return true;
                        }
                    });
                    if (oznameniZvonek!=null) {
                        oznameniZvonek.setVisible(false);
                    }
                } else {
                    oznNastavit.setVisible(false);
                    if (oznameniZvonek!=null) {
                        oznameniZvonek.setVisible(true);
                    }
                }
            }

        }
        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause, on the same encrypted
            // SharedPreferences the screen writes to, so edits made here reach
            // onSharedPreferenceChanged.
            EncryptedPreferenceManager.getSharedPreferences(getContext())
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            EncryptedPreferenceManager.getSharedPreferences(getContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey().equals(KEY_RINGTONE_PREFERENCE)) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // The stored value chooses what the picker preselects. Null, meaning never chosen,
                // preselects the default notification sound. An empty string, meaning silent,
                // preselects nothing. Anything else is parsed as the URI of the previous choice.
                String dal = Entry.getPref(Entry.getSharePref(getContext()), "oznameni_vyzvaneci_ton", null);
                if (dal != null) {
                    if (dal.length() == 0) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                    } else {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(dal));
                    }
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
                return true;
            }

            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A picked URI is saved as a string. A null pick, which is the picker's Silent entry,
            // is saved as an empty string, which the summary and the picker setup both read as
            // silent. The summary is then refreshed to match.
            if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (ringtone != null) {
                    Entry.setPref(Entry.getSharePref(getContext()), "oznameni_vyzvaneci_ton", ringtone.toString());
                } else {
                    Entry.setPref(Entry.getSharePref(getContext()), "oznameni_vyzvaneci_ton", "");
                }
                setOznameniTonSummary();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        private void setOznameniTonSummary() {
            String dal = Entry.getPref(Entry.getSharePref(getContext()), "oznameni_vyzvaneci_ton", null);

            // With nothing stored, the summary shows the default notification sound rather than
            // staying blank; a stored empty string means silent and clears the summary.
            Uri ringtone = dal == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : (FC.je(dal) ? Uri.parse(dal) : null);
            if (ringtone == null) {
                Preference tichaPreference = findPreference("oznameni_vyzvaneci_ton");
                if (tichaPreference != null) {
                    tichaPreference.setSummary(null);
                }
            }

            if (ringtone != null) {
                Preference ringtonePreference = findPreference("oznameni_vyzvaneci_ton");
                if (ringtonePreference != null) {
                    // getRingtone can return null for a URI it cannot open, and in that case the
                    // previous summary is left in place.
                    Ringtone defaultRingtone = RingtoneManager.getRingtone(getContext(), ringtone);
                    if (defaultRingtone != null) {
                        ringtonePreference.setSummary(defaultRingtone.getTitle(getContext()));
                    }
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys starting with "oznameni_" decide whether notifications are enabled. The sound
            // and vibration keys are excluded because they don't affect scheduling.
            if ((key.indexOf("oznameni_") == 0) && (!(key.equals("oznameni_vyzvaneci_ton") || key.equals("oznameni_vibrace")))) {
                boolean ozn = NotifikaceAlarm.povoleniNotifikace(sharedPreferences);
                // On the first such change, the flag is seeded with the opposite of the current
                // state. The check below then treats it as a change, and the alarm is set or
                // cancelled once.
                if (oznameni == null) {
                    oznameni = !ozn;
                }
                // Example: notifications are on and "oznameni_interval" changes, so the alarm is
                // set again with the new interval. Any other key that leaves notifications on does
                // nothing. A switch from on to off cancels the alarm.
                if ((ozn != oznameni) || (ozn && key.equals("oznameni_interval"))) {
                    oznameni = ozn;
                    if (oznameni) {
                        new Alarm().setAlarm(getContext());
                    } else {
                        new Alarm().cancelAlarm(getContext());
                    }
                }
            } else if (key.equals("skenovani_google_service")) {
                // With the switch off, which is the default, SkenKamera is given ZXingBarActivity.
                // With it on, it is given null.
                boolean service = Entry.getPrefBollean(sharedPreferences, "skenovani_google_service", false);
                if (!service) {
                    SkenKamera.setClassZxing(ZXingBarActivity.class);
                } else {
                    SkenKamera.setClassZxing(null);
                }
            }
        }
    }

    /**
     * Opens the same system notification settings as the preference click. Does nothing below
     * Android O.
     */
    public void otevritOznameni(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        }
    }



}
