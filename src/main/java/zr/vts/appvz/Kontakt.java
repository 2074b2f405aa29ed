/*
 * Contact screen whose three buttons each hand off to another app: two open the dialer with a
 * fixed number filled in, and one opens a mail composer addressed to the school.
 */
package zr.vts.appvz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class Kontakt extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kontakt);
		findViewById(R.id.btnCallSekretarijat).setOnClickListener(this);
		findViewById(R.id.btnCallStudSluzba).setOnClickListener(this);
		findViewById(R.id.btnEmailUs).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// ACTION_DIAL only fills in the dialer and leaves placing the call to the user; ids not
		// listed here do nothing.
		switch (view.getId()) {
		case R.id.btnCallSekretarijat:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+38100000001")));
			break;
		case R.id.btnCallStudSluzba:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+38100000002")));
			break;
		case R.id.btnEmailUs:
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@school.example")));
			break;
		}
	}
}
