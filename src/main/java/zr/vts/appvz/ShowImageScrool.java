/*
 * Shows one large image full screen, chosen by the "imageid" string in the launching intent, and
 * closes itself through onBackToShowImage.
 */
package zr.vts.appvz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ShowImageScrool extends Activity {	
	private String value = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.showimagescrool);
		final Bundle extras = getIntent().getExtras();
		// The intent must carry an "imageid" string; without extras or that key, the contains
		// checks below throw NullPointerException.
		value = extras.getString("imageid");
		
		ImageView iw = (ImageView)findViewById(R.id.imageViewScrool);
		// Every check runs, so the last matching code wins: "i003" shows i003max, and an unmatched
		// id leaves the layout's own image.
		if (value.contains("i001")) { iw.setImageResource(R.drawable.i001max); }
		if (value.contains("i002")) { iw.setImageResource(R.drawable.i002max); }
		if (value.contains("i003")) { iw.setImageResource(R.drawable.i003max); }
		if (value.contains("i004")) { iw.setImageResource(R.drawable.i004max); }
		if (value.contains("i005")) { iw.setImageResource(R.drawable.i005max); }
		if (value.contains("i006")) { iw.setImageResource(R.drawable.i006max); }
		if (value.contains("i007")) { iw.setImageResource(R.drawable.i007max); }
		if (value.contains("i008")) { iw.setImageResource(R.drawable.i008max); }
	}
	
	public void onBackToShowImage(View view) {
		finish();		
	}
}
