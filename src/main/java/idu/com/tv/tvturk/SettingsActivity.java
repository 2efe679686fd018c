package idu.com.tv.tvturk;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user set the auto play, auto stop and picture-in-picture options that Utils reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
