/*
 * Shows a screen of six text views sized, in scaled pixels, from the shared preference
 * "prefTextSize", and offers a handler that opens a web page with a view intent. onCreate reads
 * the size through getFontSize and then applies it to each view.
 */
package zr.vts.appvz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class Onama extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onama);
		  
		/* Povecavanje slova */
		
		Integer lFontSizeInt = getFontSize();		
		TextView o1 = (TextView) findViewById(R.id.onama1);
		TextView o2 = (TextView) findViewById(R.id.onama2);
		TextView o3 = (TextView) findViewById(R.id.onama3);
		TextView o4 = (TextView) findViewById(R.id.onama4);
		TextView o5 = (TextView) findViewById(R.id.onama5);
		TextView o6 = (TextView) findViewById(R.id.onama6);
		
		o1.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
		o2.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
		o3.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
		o4.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
		o5.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
		o6.setTextSize(TypedValue.COMPLEX_UNIT_SP, lFontSizeInt);
	}
	
	
	private Integer getFontSize() {		
		SharedPreferences share = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);		
		// The size is stored as a string, so with no saved entry the default "18" gives 18 sp; a
		// stored value that is not a whole number makes Integer.valueOf throw
		// NumberFormatException.
		String pref = share.getString("prefTextSize", "18");
		Integer lFontSizeInt = Integer.valueOf(pref);
		return lFontSizeInt;
	}
	
	public void onGotohome(View view) {    	
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school.example/android/"));
		startActivity(browserIntent);
	}
	
}
