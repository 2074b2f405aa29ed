package zr.vts.appvz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolServerJobsTest {

	private SchoolServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("zr.vts.appvz_preferences", Context.MODE_PRIVATE);

	@Before
	public void startStandIn() throws Exception {
		// Binding fails, and with it every test, if port 80 is taken or may not be bound by the
		// user running the tests.
		server = new SchoolServer(80);
	}

	@After
	public void stopStandIn() {
		// Null when a test has already stopped the server itself.
		if (server != null) server.stop();
	}

	@Test
	public void newsLineShowsTheFeedOnlyWhenActivi() {
		prefs.edit().putString("md5", "0123").putBoolean("activi", true).commit();
		TextView news = (TextView) Robolectric.buildActivity(Xml2V.class).setup().get().findViewById(R.id.twNews);
		// The feed is fetched off the main thread, so the line stays empty until its result is
		// posted.
		waitFor(() -> news.getText().length() > 0);
		// The two items of the feed are joined with a space after each one, the last included.
		assertEquals("Upis 2013/14: prijave za kurs zavarivanja su otvorene do 15. septembra. "
				+ "Radionica: praktična vežba MAG zavarivanja u subotu u 10 časova. ", news.getText().toString());

		// With activi false, a new start leaves the news line empty even after the looper has run.
		prefs.edit().putBoolean("activi", false).commit();
		TextView none = (TextView) Robolectric.buildActivity(Xml2V.class).setup().get().findViewById(R.id.twNews);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", none.getText().toString());
	}

	@Test
	public void firstStartSendsThePhonesContactsAndLoadsTheNews() {
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+381641234567");
		// Of the three accounts, only the third one's name is expected in the e-mail field,
		// although the second is also an address.
		shadowOf(AccountManager.get(app)).addAccount(new Account("Ana", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("ana@school.example", "com.example"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("ana@gmail.com", "com.google"));
		Xml2V main = Robolectric.buildActivity(Xml2V.class).setup().get();
		// No md5 is stored yet, so the start opens Personalisation.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Personalisation.class.getName(), open.getComponent().getClassName());

		Personalisation form = Robolectric.buildActivity(Personalisation.class, open).setup().get();
		assertEquals("+381641234567", text(form, R.id.editPhone));
		assertEquals("ana@gmail.com", text(form, R.id.editEmail));
		((CheckBox) form.findViewById(R.id.checkBoxKontakti)).setChecked(true);
		form.findViewById(R.id.btnPersonalisation).performClick();
		waitFor(() -> ShadowToast.showedToast("Vaši podaci su uneti"));
		String md5 = prefs.getString("md5", "");
		// The stored id is 32 lower-case hex digits, the format of Common.getMD5.
		assertTrue(md5.matches("[0-9a-f]{32}"));
		Map<String, String> stored = server.records.get(md5);
		assertEquals("+381641234567", stored.get("tel"));
		assertEquals("ana@gmail.com", stored.get("email"));
		assertEquals("+381641234567", prefs.getString("tel", ""));
		assertEquals("ana@gmail.com", prefs.getString("email", ""));
		assertTrue(prefs.getBoolean("activt", false) && prefs.getBoolean("active", false));
		assertTrue(prefs.getBoolean("activi", false) && prefs.getBoolean("contactsCommited", false));

		// Built without an intent, a second form is filled from the saved preferences, and sending
		// the same md5 again yields the other toast.
		Personalisation again = Robolectric.buildActivity(Personalisation.class).setup().get();
		assertEquals("+381641234567", text(again, R.id.editPhone));
		again.findViewById(R.id.btnPersonalisation).performClick();
		waitFor(() -> ShadowToast.showedToast("Vaši podaci su izmenjeni"));

		// The form's result is handed back to the main screen, after which the news line is
		// expected to fill.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> text(main, R.id.twNews).length() > 0);
	}

	@Test
	public void refusalSendsEmptyContactsAndStopsAskingOnStart() {
		Personalisation form = Robolectric.buildActivity(Personalisation.class).setup().get();
		((TextView) form.findViewById(R.id.editPhone)).setText("064111222");
		// Refusing clears the phone field and sets rejectNewsletter, yet a record is still sent,
		// with an empty tel and activt "0".
		form.findViewById(R.id.btnQuitPersonalisation).performClick();
		assertEquals("", text(form, R.id.editPhone));
		assertTrue(prefs.getBoolean("rejectNewsletter", false));
		String md5 = prefs.getString("md5", "");
		waitFor(() -> server.records.containsKey(md5));
		assertEquals("", server.records.get(md5).get("tel"));
		assertEquals("0", server.records.get(md5).get("activt"));

		// Even with the md5 cleared, the saved refusal keeps the next start from opening
		// Personalisation.
		prefs.edit().putString("md5", "").commit();
		Xml2V main = Robolectric.buildActivity(Xml2V.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void savedContactsAreSentAgainOnTheNextStartUntilCommitted() throws Exception {
		prefs.edit().putString("md5", "5f4dcc3b5aa765d61d8327deb882cf99").putString("tel", "064 111 222")
				.putBoolean("activt", true).putString("email", "ana@school.example").commit();
		// The preferences file is made to exist at the app's data path during the start, and is
		// removed afterwards only if this test created it.
		File phonePrefs = new File("/data/data/zr.vts.appvz/shared_prefs/zr.vts.appvz_preferences.xml");
		phonePrefs.getParentFile().mkdirs();
		boolean created = phonePrefs.createNewFile();
		try {
			Robolectric.buildActivity(Xml2V.class).setup();
			waitFor(() -> prefs.getBoolean("contactsCommited", false));
		} finally {
			if (created) phonePrefs.delete();
		}
		Map<String, String> stored = server.records.get("5f4dcc3b5aa765d61d8327deb882cf99");
		assertEquals("064 111 222", stored.get("tel"));
		assertEquals("ana@school.example", stored.get("email"));
		// Booleans travel as "1" and "0"; active was never set, so it is sent as "0".
		assertEquals("1", stored.get("activt"));
		assertEquals("0", stored.get("active"));
	}

	@Test
	public void withTheServerDownTheContactsWaitForTheNextStart() {
		// With nothing listening on the port the send fails, and the app is expected to show the
		// toast about the next start.
		server.stop();
		server = null;
		Personalisation form = Robolectric.buildActivity(Personalisation.class).setup().get();
		form.findViewById(R.id.btnPersonalisation).performClick();
		waitFor(() -> ShadowToast.showedToast(
				"Vaši kontakt podaci će biti poslati prilikom sledećeg pokretanja aplikacije."));
		// The default of true means this passes only if contactsCommited was actually stored as
		// false.
		assertFalse(prefs.getBoolean("contactsCommited", true));
	}

	@Test
	public void aReplyThatIsNotHttpKeepsTheContactsForTheNextStart() throws Exception {
		server.stop();
		server = null;
		// A bare socket on the same address answers with a status line that lacks a status code,
		// which is not a valid HTTP reply.
		try (ServerSocket broken = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket client = broken.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads the request headers up to the blank line before answering.
					while (!request.readLine().isEmpty()) {
					}
					client.getOutputStream().write("HTTP/1.1 OK\r\n\r\n".getBytes());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			Personalisation form = Robolectric.buildActivity(Personalisation.class).setup().get();
			((TextView) form.findViewById(R.id.editPhone)).setText("064111222");
			form.findViewById(R.id.btnPersonalisation).performClick();
			waitFor(() -> ShadowToast.showedToast(
					"Vaši kontakt podaci će biti poslati prilikom sledećeg pokretanja aplikacije."));
		}
		// The phone number stays saved locally for the next start.
		assertEquals("064111222", prefs.getString("tel", ""));
		assertFalse(prefs.getBoolean("contactsCommited", true));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/* Lets the main looper run until the AsyncTasks' results are in */
	private static void waitFor(BooleanSupplier condition) {
		// Polls at most 200 times at 50 ms, about ten seconds, idling the looper after each sleep
		// so that posted results run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
