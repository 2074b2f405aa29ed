/*
 * Drives the options menu, the banner and the md5 buttons of the main screen and the screens they
 * open. It checks the intents they start and that a chosen font size reaches both the lessons and
 * the about screen. State is set up by writing directly to the preferences file these screens
 * read. tap and click return the next activity intent the shadow recorded, or null if there was
 * none.
 */
package zr.vts.appvz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("zr.vts.appvz_preferences", Context.MODE_PRIVATE);

	private Xml2V launch() {
		// A non-empty md5 is written before the activity is built; md5ButtonsShowAndEraseTheId
		// shows that with an empty one the start opens Personalisation.
		prefs.edit().putString("md5", "0123").commit();
		return Robolectric.buildActivity(Xml2V.class).setup().get();
	}

	private static Intent tap(Activity activity, int menuItem) {
		shadowOf(activity).clickMenuItem(menuItem);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareOffersTheAppAsPlainText() {
		Xml2V main = launch();
		// The popup only supplies an empty Menu to inflate into, so that the kontakt item can be
		// looked up.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.lvExp)).getMenu();
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.kontakt));
		Intent chooser = tap(main, R.id.main_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Preuzmite našu besplatnu aplikaciju sa https://play.google.com/store/apps/details?id=zr.vts.appvz",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void personalisationOpensFromTheMenu() {
		assertEquals(Personalisation.class.getName(), tap(launch(), R.id.podesavanja).getComponent().getClassName());
	}

	@Test
	public void chosenFontSizeResizesTheLessonsAndAbout() {
		// The controller is built before the md5 is written, but the activity is only created by
		// setup, so it still sees the md5.
		ActivityController<Xml2V> controller = Robolectric.buildActivity(Xml2V.class);
		prefs.edit().putString("md5", "0123").commit();
		Xml2V main = controller.setup().get();
		Intent open = tap(main, R.id.velicinafonta);
		assertEquals(VisualPreferenceActivity.class.getName(), open.getComponent().getClassName());
		// Pausing and stopping the main screen, then restarting and resuming it below, mimics
		// leaving for the settings and coming back, so the new size has to be applied on return
		// and not only at creation.
		controller.pause().stop();

		VisualPreferenceActivity settings = Robolectric.buildActivity(VisualPreferenceActivity.class, open).setup().get();
		ListPreference size = (ListPreference) settings.findPreference("prefTextSize");
		assertArrayEquals(app.getResources().getStringArray(R.array.updateTextSize), size.getEntries());
		// Index 3 of the size list is expected to store the string "26" in the same preferences
		// file.
		size.setValueIndex(3);
		assertEquals("26", prefs.getString("prefTextSize", ""));

		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		float sp26 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, app.getResources().getDisplayMetrics());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvExp);
		// The first row of the list is the header of lesson 1, a TextView.
		assertEquals(sp26, ((TextView) list.getChildAt(0)).getTextSize(), 0.01f);
		Onama about = Robolectric.buildActivity(Onama.class).setup().get();
		assertEquals(sp26, ((TextView) about.findViewById(R.id.onama1)).getTextSize(), 0.01f);
	}

	@Test
	public void aboutShowsTheSchoolAtTheSavedSizeAndLinksItsSite() {
		// Written before launch, so the about screen opened from the menu reads 14 from the start;
		// all six of its text views must take it.
		prefs.edit().putString("prefTextSize", "14").commit();
		Intent open = tap(launch(), R.id.onama);
		Onama about = Robolectric.buildActivity(Onama.class, open).setup().get();
		float sp14 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app.getResources().getDisplayMetrics());
		for (int id : new int[] { R.id.onama1, R.id.onama2, R.id.onama3, R.id.onama4, R.id.onama5, R.id.onama6 }) {
			assertEquals(sp14, ((TextView) about.findViewById(id)).getTextSize(), 0.01f);
		}
		Intent site = click(about, R.id.onama6);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.school.example/android/", site.getDataString());
	}

	@Test
	public void contactScreenDialsAndMailsTheSchool() {
		Intent open = tap(launch(), R.id.kontakt);
		Kontakt contact = Robolectric.buildActivity(Kontakt.class, open).setup().get();
		Intent secretariat = click(contact, R.id.btnCallSekretarijat);
		Intent studentService = click(contact, R.id.btnCallStudSluzba);
		Intent mail = click(contact, R.id.btnEmailUs);
		assertEquals(Intent.ACTION_DIAL, secretariat.getAction());
		assertEquals("tel:+38100000001", secretariat.getDataString());
		assertEquals(Intent.ACTION_DIAL, studentService.getAction());
		assertEquals("tel:+38100000002", studentService.getDataString());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@school.example", mail.getDataString());
	}

	@Test
	public void bannerOpensTheSchoolSite() {
		Xml2V main = launch();
		Intent site = click(main, R.id.imageAdd);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.school.example/android/", site.getDataString());
	}

	@Test
	public void md5ButtonsShowAndEraseTheId() {
		Xml2V main = launch();
		button(main, R.string.show_md5).performClick();
		assertEquals("MD5: 0123", ShadowToast.getTextOfLatestToast());
		button(main, R.string.erase_md5).performClick();
		// Erasing stores an empty string rather than removing the key, since the null default
		// would show otherwise.
		assertEquals("", prefs.getString("md5", null));
		Xml2V next = Robolectric.buildActivity(Xml2V.class).setup().get();
		// With the md5 empty, the next start opens Personalisation again.
		assertEquals(Personalisation.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent click(Activity activity, int view) {
		activity.findViewById(view).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private View button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Buttons are found by their visible text from string resources, so changed wording, or a
		// second view with the same text, changes which view is clicked; get(0) throws when
		// nothing matches.
		activity.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
