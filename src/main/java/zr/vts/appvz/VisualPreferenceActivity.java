/*
 * Shows the settings screen built from the myvisualpreferences XML resource.
 */
package zr.vts.appvz;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class VisualPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.myvisualpreferences);
	}
}
