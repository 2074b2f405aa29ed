/*
 * Shows lessons from a bundled XML resource as an expandable list, opens an image screen for
 * paragraphs that have a picture, and shows a news line fetched as JSON. startListDisplay builds
 * the list and then, from flags in the shared preferences file "zr.vts.appvz_preferences", may
 * start the Personalisation screen and may send the stored contact data to a server through
 * RequestTask. The md5, contactsCommited and rejectNewsletter preferences are shared between these
 * checks and the task that records the server's answer. News is fetched on a background AsyncTask
 * and written to the TextView when it completes, while the fields news and internetState carry
 * state between lifecycle callbacks.
 */
package zr.vts.appvz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ExpandableListView implementation showing the lessons.
 */
public class Xml2V extends Activity {

	/**
	 * Request code matched in onActivityResult to pick out the result of the Personalisation
	 * screen.
	 */
	int request_Code = 1;
	/**
	 * Set only from the Personalisation result; onResume uses it to decide whether to reload news.
	 */
	Boolean internetState = false;
	TextView twNews = null;
	/**
	 * Last news text built by ReadJSONFeedTask; loadNews shows it right away, before the new fetch
	 * finishes.
	 */
	String news = "";
	/**
	 * Keeps Personalisation from being launched again when startListDisplay reruns on the same
	 * activity instance.
	 */
	Boolean isPersonalisationStarted = false;
	/**
	 * Set when the font size screen is opened so onStart rebuilds the list with the new size on
	 * return.
	 */
	Boolean isUpdatingFontSize = false;
	Boolean isInsertedToDB = false;

	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	Integer fontSizeSP;
	View vNewsUp;
	View vNewsDown;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml2v);
		// All list, listener, contact and news setup lives here so onStart can rerun it after a
		// font change.
		startListDisplay();

	}

	private void startListDisplay() {
		// get the listview
		expListView = (ExpandableListView) findViewById(R.id.lvExp);

		// preparing list data
		try {
			// A parse failure is only logged, so the adapter may get lists filled only up to the
			// point of failure.
			prepareListData();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		listAdapter = new ExpandableListAdapter(this, listDataHeader,
				listDataChild);

		// Applied to the adapter before setAdapter so the first rendering already uses the stored
		// size.
		fontSizeSP = getFontSize();
		listAdapter.fontSizeSp = fontSizeSP;
		// setting list adapter
		expListView.setAdapter(listAdapter);

		// ListView Group click listener
		expListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});

		// ListView Group expanded listener
		expListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		// ListView Group collapsed listener
		expListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		// ListView on child click listener
		expListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Children are the paragraph strings collected by prepareListData.
				String paragraph = (String) listAdapter.getChild(groupPosition, childPosition);
				// A nonzero value from getImage means the paragraph has an image, so the click is
				// consumed and ShowImageScrool gets the paragraph text as "imageid"; other
				// paragraphs return false and keep default handling.
				if (ExpandableListAdapter.getImage(paragraph) != 0) {
					Intent intent = new Intent(Xml2V.this, ShowImageScrool.class);
					intent.putExtra("imageid", paragraph);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});

		// Personalisation starts only when no md5 is stored yet, the newsletter was not rejected,
		// and this instance has not already started it.
		if ((getMD5().length() == 0)) {
			if (!isNewsletterRejected()) {
				if (!isPersonalisationStarted) {
					Intent intent = new Intent(this, Personalisation.class);
					startActivityForResult(intent, request_Code);
					isPersonalisationStarted = true;
				}
			}
		}

		// Contact data is resent while the last send was not confirmed or the "activi" flag is
		// false, but only if the preferences file already exists on disk and the newsletter was
		// not rejected.
		if (!areContactsCommited() || !isInternetActive()) {
			File f = new File(
					"/data/data/zr.vts.appvz/shared_prefs/zr.vts.appvz_preferences.xml");
			if (f.exists() && !isNewsletterRejected()) {
				Preferences2DB();
			}
		}

		twNews = (TextView) findViewById(R.id.twNews);
		// The "activi" preference decides whether news is fetched; when it is false the ticker is
		// cleared.
		if (!isInternetActive()) {
			twNews.setText("");
		} else {
			loadNews();
		}
	}

	private void loadNews() {
		twNews = (TextView) findViewById(R.id.twNews);
		twNews.setText("");
		try {
			// The fetch runs off the UI thread; the text set just below is the previous value of
			// news, and onPostExecute replaces it when the download finishes.
			new ReadJSONFeedTask()
					.execute("http://www.school.example/images/stories/json/json_virtuelno_zavarivanje.txt");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		twNews.setText(news);
		// Selection is what lets a single-line TextView set to marquee start scrolling.
		twNews.setSelected(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appvz_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.main_share:
			String shareMessage = "Preuzmite našu besplatnu aplikaciju sa https://play.google.com/store/apps/details?id=zr.vts.appvz";

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			// Attaches the launcher icon as an android.resource URI next to the text, although the
			// type is text/plain.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://"
					+ getPackageName() + "/" + R.drawable.ic_launcher));

			startActivity(Intent.createChooser(shareIntent,
					"Podeli sa prijateljima..."));
			return true;

		case R.id.podesavanja:
			Intent intent = new Intent(this, Personalisation.class);
			startActivity(intent);
			return true;
		case R.id.velicinafonta:
			// Raised before the screen opens; onStart checks it after the user returns.
			isUpdatingFontSize = true;
			Intent intentvpa = new Intent(this, VisualPreferenceActivity.class);
			startActivity(intentvpa);
			return true;
		case R.id.onama:
			Intent intentOnama = new Intent(this, Onama.class);
			startActivity(intentOnama);
			return true;
		case R.id.kontakt:
			Intent intentKontakt = new Intent(this, Kontakt.class);
			startActivity(intentKontakt);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared first so later onStart calls do not rebuild the list again.
		if (isUpdatingFontSize) {
			isUpdatingFontSize = false;
			startListDisplay();
		}
	}

	/*
	 * Preparing the list data
	 */

	private void prepareListData() throws XmlPullParserException, IOException {
		// Both collections are replaced on each call, so rebuilding after a font change does not
		// duplicate lessons.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// XML Pull Parser
		List<String> lstLessonContent = null;
		Boolean isNewLesson = false;
		Boolean isNewLessonContent = false;
		Boolean isNewParagraphContent = false;
		int iLessonCount = 0;
		StringBuffer stringBuffer = new StringBuffer();

		Resources res = getApplicationContext().getResources();
		// Tags are matched with contains, so any tag name containing "lesson_name",
		// "lesson_content" or "paragraph" sets the flag for the next TEXT event.
		XmlResourceParser xpp = res.getXml(R.xml.content);
		xpp.next();
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_DOCUMENT) {
				stringBuffer.append("--- ***Start XML ---");

			} else if (eventType == XmlPullParser.START_TAG) {
				String sTagName = xpp.getName();
				if (sTagName.contains("lesson_name"))
					isNewLesson = true;
				if (sTagName.contains("lesson_content"))
					isNewLessonContent = true;
				if (sTagName.contains("paragraph"))
					isNewParagraphContent = true;
			} else if (eventType == XmlPullParser.END_TAG) {
				stringBuffer.append("\n***END_TAG: " + xpp.getName());
			} else if (eventType == XmlPullParser.TEXT) { // text inside a tag

				String sText = xpp.getText();
				stringBuffer.append("\n***TEXT: " + sText);

				// The text after a lesson_name tag becomes the next group header.
				if (isNewLesson) {
					listDataHeader.add(xpp.getText());
					isNewLesson = false;
				}

				// When lesson_content is pending, the next TEXT event starts a fresh child list,
				// then stores it under the header at index iLessonCount.
				if (isNewLessonContent) {
					lstLessonContent = new ArrayList<String>();
				}

				// Later paragraphs are added to the same list object already placed in the map.
				// For lesson_name "A" followed by lesson_content holding paragraphs "p1" and "p2",
				// the result is headers ["A"] and map {"A": ["p1", "p2"]}.
				if (isNewParagraphContent) {
					lstLessonContent.add(sText);
					isNewParagraphContent = false;
				}

				if (isNewLessonContent) {
					// Relies on each lesson_name text coming before its lesson_content, because
					// lessons are paired with headers by position.
					listDataChild.put(listDataHeader.get(iLessonCount),
							lstLessonContent);
					iLessonCount++;
					isNewLessonContent = false;
				}

			} else {
				stringBuffer.append("\n***ELSE: " + xpp.getText());
			}
			eventType = xpp.next();
		}

		stringBuffer.append("\n--- ***End XML ---");
	}

	public void onWeb(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.school.example/android/"));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		twNews = (TextView) findViewById(R.id.twNews);
		// Depends on internetState, which only the Personalisation result sets, not on the
		// "activi" preference read in startListDisplay.
		if (internetState) {
			loadNews();
		} else {
			twNews.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == request_Code) {
			if (resultCode == RESULT_OK) {
				// Personalisation returns its answer as the data URI; only the string "true"
				// counts as true, and anything else clears the news ticker.
				internetState = Boolean.parseBoolean((data.getData())
						.toString());
				if ("true".equals((data.getData()).toString())) {
					loadNews();
				} else {
					twNews.setText("");
				}
			}
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it shows the stored md5 or an empty value.
	 */
	public void onGetMD5(View view) {
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		String md5 = appPref.getString("md5", "");
		Toast.makeText(getBaseContext(), "MD5: " + md5, Toast.LENGTH_SHORT)
				.show();
	}

	private String getMD5() {
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		String md5 = appPref.getString("md5", "");
		return md5;
	}

	private boolean isInternetActive() {
		boolean bInternet = false;
		String PREF_NAME = "zr.vts.appvz_preferences";
		try {
			SharedPreferences appPref = getSharedPreferences(PREF_NAME,
					MODE_PRIVATE);
			// Any failure reading the preference is logged and treated as no internet.
			bInternet = appPref.getBoolean("activi", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bInternet;
	}

	private boolean areContactsCommited() {
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		boolean bCommited = appPref.getBoolean("contactsCommited", false);
		return bCommited;
	}

	private boolean isNewsletterRejected() {
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		boolean bReject = appPref.getBoolean("rejectNewsletter", false);
		return bReject;
	}

	/**
	 * Clearing md5 means the next startListDisplay launches Personalisation again (unless the
	 * newsletter was rejected), and Preferences2DB creates a new md5.
	 */
	public void onEraseMD5(View view) {
		Toast.makeText(getBaseContext(), "Trying to erase...",
				Toast.LENGTH_SHORT).show();
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPref.edit();
		prefsEditor.putString("md5", "");
		prefsEditor.commit();
	}

	private void Preferences2DB() {
		Common cCommon = new Common();
		Calendar lCDateTime = Calendar.getInstance();
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPref.edit();
		// get all
		String md5 = appPref.getString("md5", "");
		String tel = appPref.getString("tel", "");
		Boolean activt = appPref.getBoolean("activt", false);
		String email = appPref.getString("email", "");
		Boolean active = appPref.getBoolean("active", false);

		// The new md5 is the hash of the current time in milliseconds, saved before sending so
		// later sends reuse it.
		if (md5.length() == 0) {
			// generate md5 if missing
			md5 = cCommon.getMD5(Long.toString(lCDateTime.getTimeInMillis()));
			// save it
			prefsEditor.putString("md5", md5);
			prefsEditor.commit();
		}
		// send it
		new RequestTask()
				.execute("http://contacts.example/sendtodb.jsp?md5="

						+ md5

				+ "&tel=" + Uri.encode(tel) + "&email=" + Uri.encode(email) + "&app=" + "appvz" + "&activt="
						+ (activt ? 1 : 0) + "&active=" + (active ? 1 : 0));
	}
	
	/**
	 * The preference is stored as a string; a value that is not an integer makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private Integer getFontSize() {
		String PREF_NAME = "zr.vts.appvz_preferences";
		SharedPreferences appPref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		Integer fontSizeSp = Integer.valueOf(appPref.getString("prefTextSize", "18"));
		return fontSizeSp;
	}

	/**
	 * Returns an empty string for a non-200 status; after an I/O error it returns whatever lines
	 * were already read. Lines are joined without separators.
	 */
	public String readJSONFeed(String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {

					// Re-encodes with the platform default charset and decodes as UTF-8, which
					// leaves the text unchanged when the default is UTF-8.
					String sUtf8Line = new String(line.getBytes(), "UTF-8");
					stringBuilder.append(sUtf8Line);
				}
				reader.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return stringBuilder.toString();
	}

	private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
		}

		protected void onPostExecute(String result) {
			twNews = (TextView) findViewById(R.id.twNews);
			try {
				// An empty or malformed result makes the JSONArray constructor throw, which is
				// logged, and the old news stays.
				JSONArray jsonArray = new JSONArray(result);
				// News is reset only for a non-empty array, so an empty array keeps the previous
				// text.
				if (jsonArray.length() > 0) {
					news = ""; // empty news
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Entries are joined as title, space, text with no separator between entries:
					// [{naslov:"A",tekst:"b"},{naslov:"C",tekst:"d"}] gives "A bC d".
					news = news + jsonObject.getString("naslov") + " ";
					news = news + jsonObject.getString("tekst");
				}
				twNews.setText(news);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				// Returns the raw response body on HTTP 200; other statuses are turned into an
				// IOException and then into "<body>2</body>".
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// error code returned by the server is 2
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
			// A null result or one without "</body>" becomes an empty body, which takes the
			// failure branch below.
			if (result == null || result.lastIndexOf("</body>") < 0) {
				result = "<body></body>";
			}
			// For "<body>0</body>" the text before the last "</body>" is "<body>0", and skipping
			// the six characters of "<body>" leaves "0".
			String sBody = result.substring(0,
					result.lastIndexOf("</body>"));
			// the body holds 0 when inserted, 1 when updated, anything else on error
			sBody = sBody.substring(
					sBody.indexOf("<body>") + 6, sBody.length());
			sBody = sBody.trim();

			// The check is containment, so "10" also counts; when both digits occur the inserted
			// message wins. Success stores contactsCommited true, which stops startListDisplay
			// from resending while "activi" is true.
			if (sBody.contains("0") | sBody.contains("1")) {
				isInsertedToDB = true;
				String PREF_NAME = "zr.vts.appvz_preferences";
				SharedPreferences appPref = getSharedPreferences(PREF_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = appPref.edit();
				prefsEditor.putBoolean("contactsCommited", true);
				prefsEditor.commit();
				if (sBody.contains("0")) {
					Toast.makeText(getApplicationContext(),
							"Vaši podaci su uneti", Toast.LENGTH_LONG).show();
				} else if (sBody.contains("1")) {
					Toast.makeText(getApplicationContext(),
							"Vaši podaci su izmenjeni", Toast.LENGTH_LONG).show();	
				}
			} else {
				String PREF_NAME = "zr.vts.appvz_preferences";
				SharedPreferences appPref = getSharedPreferences(PREF_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = appPref.edit();
				// Storing false makes startListDisplay send the contact data again on the next
				// start.
				prefsEditor.putBoolean("contactsCommited", false);
				prefsEditor.commit();
				Toast.makeText(
						getApplicationContext(),
						"Vaši kontakt podaci će biti poslati prilikom sledećeg pokretanja aplikacije.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
