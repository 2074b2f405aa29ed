/*
 * Lets the user enter or withdraw a phone number and e-mail, sends them as query parameters of an
 * HTTP GET from a background task, and records the outcome in the private preferences file
 * "zr.vts.appvz_preferences". onCreate fills the fields from saved values or, until a send is
 * confirmed, from the device. onInsertContacts and onQuitContacts build the request around a
 * persisted md5 identifier and finish the screen. RequestTask.onPostExecute then saves the fields,
 * the checkbox state and a contactsCommited flag that depends on the server's answer.
 */
package zr.vts.appvz;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Personalisation extends Activity {

		/**
		 * Set to true only in RequestTask.onPostExecute, when the server's code contains 0 or 1.
		 */
		Boolean isInsertedToDB = false;
					
	@Override protected void onCreate(Bundle savedInstanceState) 	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.personalisation);
    
	    /* Fill phone number & email from the saved app preferences */      
		SharedPreferences appPref = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);
				
		EditText et = (EditText) findViewById(R.id.editPhone);
	    et.setText(appPref.getString("tel", ""));
	    
	    EditText et1 = (EditText) findViewById(R.id.editEmail);
	    et1.setText(appPref.getString("email", ""));
				  
	   	String etString = et.getText().toString();
		String etString1 = et1.getText().toString();
	   
	 // If not changed and not commit set phone and e-mail from system
	    if (etString.length() == 0 && etString1.length() == 0 && areContactsCommited() == false) {
	    	et.setText(GetPhoneNumber());
	    	et1.setText(GetEmail()); 
	    }
	    
	  
	    CheckBox cb = (CheckBox) findViewById(R.id.checkBoxKontakti);
	    // "activi" holds the checkbox state saved after the last completed request, so the box
	    // reopens as the user left it and stays unchecked until a request has finished.
	    if (isInternetActive() == true) {
	    	cb.setChecked(true);
	    } else {
	    	cb.setChecked(false);
	    }	    
	}
	
	
	public String GetPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		String result = mTelephonyMgr.getLine1Number();
		return result;
	}
	
	
	/**
	 * Keeps the first account name that matches the e-mail pattern, but replaces it with the first
	 * matching name containing "gmail" and stops there. It returns an empty string when no account
	 * matches.
	 */
	public String GetEmail() {		
		
		String result = "";
		
		  Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		  Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();
		  for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		    	String possibleEmail = account.name;
		    	if (result == "") result = possibleEmail;
		    	if (possibleEmail.contains("gmail")) {
		    		result = possibleEmail;
		    		break;
		    	}
		    }
		  }
		return result;
	}
	
	
	private boolean areContactsCommited() {
  		boolean lContactCommited = false;
  		SharedPreferences share = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
  		lContactCommited = share.getBoolean("contactsCommited", false);
  		return lContactCommited;
  	}
  	
	
  	private boolean isInternetActive() {
  		boolean lActiveInternet = false;
  		try {
  			SharedPreferences share = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
  			lActiveInternet = share.getBoolean("activi", false);
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		return lActiveInternet;
  	}
  	
  	private boolean isNewsletterRejected() {
  		boolean lNewsletterRejected = false;
  		SharedPreferences share = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
  		lNewsletterRejected = share.getBoolean("rejectNewsletter", false);
  		return lNewsletterRejected;
  	}
  	
	
  	public void onCheckChange(View view) {
  	}
  	
  	/* URL-encodes a query parameter value */
  	private String encodeParam(CharSequence value) {
  		try {
  			// Spaces become "+" and reserved characters are percent-escaped, so "+381 11" is sent
  			// as "%2B381+11". Every Java platform must support UTF-8, so the raw-text fallback is
  			// reached only if encoding is refused.
  			return URLEncoder.encode(value.toString(), "UTF-8");
  		} catch (UnsupportedEncodingException e) {
  			return value.toString();
  		}
  	}
  	
	/* User Interface evetns */
	public void onInsertContacts(View view) {
				
		EditText mPhone = (EditText) findViewById(R.id.editPhone);	   
		EditText mEmail = (EditText) findViewById(R.id.editEmail);
		
		Common c = new Common();
	    Calendar lCDateTime = Calendar.getInstance();

	    SharedPreferences appPref = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	  
		SharedPreferences.Editor prefsEditor = appPref.edit();

	   	String md5 = appPref.getString("md5", "");
	    // The identifier is made once from Common.getMD5 applied to the current time in
	    // milliseconds and then saved, so every later request from this install carries the same
	    // md5.
	    if (md5.length() == 0) {
		    md5 = c.getMD5(Long.toString(lCDateTime.getTimeInMillis()));
		    prefsEditor.putString("md5", md5);
		    prefsEditor.commit();
	    }
	    
  		// Sending contacts again clears a newsletter rejection stored earlier by onQuitContacts.
  		if (isNewsletterRejected() == true) {
  			SharedPreferences shareNewsletter = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
  			Editor editPreferences = shareNewsletter.edit();
  			editPreferences.putBoolean("rejectNewsletter", false);
  			editPreferences.commit();  			  			
  		}
  		
		// activt and active are 1 when the phone or e-mail field is non-empty and 0 otherwise; for
		// example, an empty phone with a filled e-mail gives activt=0&active=1.
		String url = "http://backend.example/sendtodb.jsp?md5=" + md5 + 
					 "&tel=" + encodeParam(mPhone.getText()) + "&email=" + encodeParam(mEmail.getText()) + "&app=APPVZ" + 
					 "&activt=" + (mPhone.getText().length() == 0 ? "0" : "1") +
					 "&active=" + (mEmail.getText().length() == 0 ? "0" : "1");

	    // The request runs off the main thread; finish() does not wait for it, and onPostExecute
	    // still reads this activity's views afterwards.
	    new RequestTask().execute(url);    

	    Intent data = new Intent();

	    CheckBox check = (CheckBox) findViewById(R.id.checkBoxKontakti);
		
	    // The caller receives the checkbox state as the data URI text "true" or "false".
	    data.setData(Uri.parse(Boolean.toString(check.isChecked())));
	    setResult(RESULT_OK, data);
	    
	    finish();
	}
	
	
  	public void onQuitContacts(View view) {
  		
  		EditText mPhone = (EditText) findViewById(R.id.editPhone);	   
  		EditText mEmail = (EditText) findViewById(R.id.editEmail);
  		CheckBox cbox = (CheckBox) findViewById(R.id.checkBoxKontakti);
  		
  		mPhone.setText("");
  		mEmail.setText("");
  		cbox.setChecked(false);  		
  		// Runs the whole insert path on the cleared fields: it resets any rejection, sends one
  		// request, sets the result to "false" and finishes. The steps below then store the
  		// rejection and send a second request with the same empty values.
  		onInsertContacts(view);
  		
  		Common c = new Common();
	    Calendar lCDateTime = Calendar.getInstance();
	    
  		SharedPreferences appPref = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = appPref.edit();
	    
	   	String md5 = appPref.getString("md5", "");
    
	    if (md5.length() == 0) {
		    md5 = c.getMD5(Long.toString(lCDateTime.getTimeInMillis()));
		    prefsEditor.putString("md5", md5);
		    prefsEditor.commit();
	    }
		
  		SharedPreferences shareNewsletter = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
  		Editor editPreferences = shareNewsletter.edit();
  		editPreferences.putBoolean("rejectNewsletter", true);
  		editPreferences.commit();
  		
  		String url = "http://backend.example/sendtodb.jsp?md5=" + md5 + 
  					 "&tel=" + encodeParam(mPhone.getText()) + "&email=" + encodeParam(mEmail.getText()) + "&app=APPVZ" + 
  					 "&activt=" + (mPhone.getText().length() == 0 ? "0" : "1") +
  					 "&active=" + (mEmail.getText().length() == 0 ? "0" : "1");
  			
  	    new RequestTask().execute(url);    

  	    finish();
  	}
  		
	/**
	 * Fetches the given URL, takes the server's code from between <body> and the last </body>, and
	 * then saves the form state on the main thread.
	 */
	class RequestTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// A non-200 status closes the body stream and throws an IOException, which the
				// handler below turns into code 2.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();					
				} else {
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				responseString = "<body>2</body>";
			} catch (Exception e) {
				e.printStackTrace();
			} 
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			// A null result, or one without </body>, is replaced so that the parsing below yields
			// an empty code.
			if (result == null || result.lastIndexOf("</body>") < 0) {
				result = "<body></body>";
			}
			result = result.substring(0, result.lastIndexOf("</body>"));
			int posBodyS = result.indexOf("<body>") + "<body>".length();
			// For "<body> 1 </body>", the text is cut to "<body> 1 ", parsing starts at 0+6, and
			// trimming gives "1". If "<body>" is missing, indexOf returns -1, so parsing starts at
			// index 5.
			String resultCode = result.substring(posBodyS, result.length()).trim();
			EditText mPhone = (EditText) findViewById(R.id.editPhone);
			EditText mEmail = (EditText) findViewById(R.id.editEmail);
			
			SharedPreferences appPref = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);	
			SharedPreferences.Editor prefsEditor = appPref.edit();
			prefsEditor.putString("tel", mPhone.getText().toString());
			prefsEditor.putBoolean("activt", (mPhone.getText().length() == 0 ? false : true));
			prefsEditor.putString("email", mEmail.getText().toString());
			prefsEditor.putBoolean("active", (mEmail.getText().length() == 0 ? false : true));
			
    		final CheckBox check = (CheckBox) findViewById(R.id.checkBoxKontakti);
    		prefsEditor.putBoolean("activi", check.isChecked());
			prefsEditor.commit();
						
			// Per the messages shown, 0 means the data was entered and 1 that it was changed, and
			// 0 is tested first. Any other code, including 2 from an I/O failure and the empty
			// code, clears contactsCommited so onCreate may fill the fields from the device again.
			if (resultCode.contains("0") || resultCode.contains("1")) {
				isInsertedToDB = true;
				SharedPreferences shareCommit = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);
				Editor editShareCommit = shareCommit.edit();
				editShareCommit.putBoolean("contactsCommited", true);		
				editShareCommit.commit();
				
				if (resultCode.contains("0")) {
					Toast.makeText(getApplicationContext(), "Vaši podaci su uneti", 
				   	        Toast.LENGTH_LONG).show(); 
				} else if (resultCode.contains("1")) {
					Toast.makeText(getApplicationContext(), "Vaši podaci su izmenjeni", 
				   	        Toast.LENGTH_LONG).show();
				}
			} else {
				SharedPreferences shareCommit = getSharedPreferences("zr.vts.appvz_preferences", MODE_PRIVATE);
				Editor editShareCommit = shareCommit.edit();
				editShareCommit.putBoolean("contactsCommited", false);		
				editShareCommit.commit();
				
				Toast.makeText(getApplicationContext(), "Vaši kontakt podaci će biti poslati prilikom sledećeg pokretanja aplikacije.", 
			   	        Toast.LENGTH_LONG).show();				
			}
    	}		
	}
}
