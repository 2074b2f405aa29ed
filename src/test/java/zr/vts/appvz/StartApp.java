/*
 * Starts whichever activity the manifest marks as launcher, with a SchoolServer listening, as on a
 * first start. It answers Personalisation with the news box ticked, waits for the news, prints the
 * lessons and the news line, and saves a screenshot of the main window to target/xml2v.png.
 * Results go to standard output rather than into assertions, so the test passes unless something
 * throws.
 */
package zr.vts.appvz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import school.SchoolServer;

/**
 * Starts the app in its host, Robolectric, as a phone would on the first start
 * (README: mvn test -Dtest=StartApp). Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		SchoolServer server = new SchoolServer(80);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the package's launch intent, so this follows whatever the
		// manifest declares.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		idle();

		// the first start opens Personalisation: the user ticks the news box and confirms
		Intent next = shadowOf(main).getNextStartedActivity();
		// Skipped when the start opens nothing or opens another screen.
		if (next != null && next.getComponent().getClassName().equals(Personalisation.class.getName())) {
			Personalisation form = Robolectric.buildActivity(Personalisation.class, next).setup().get();
			System.out.println("Personalisation: tel '" + text(form, R.id.editPhone) + "', e-mail '" + text(form, R.id.editEmail) + "'");
			((CheckBox) form.findViewById(R.id.checkBoxKontakti)).setChecked(true);
			form.findViewById(R.id.btnPersonalisation).performClick();
			// Passes the form's result code and data back, so the main screen goes on as it would
			// after a real return.
			shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		}
		// Waits at most 40 times 100 ms, about four seconds, for the news line to fill.
		for (int i = 0; i < 40 && text(main, R.id.twNews).isEmpty(); i++) {
			Thread.sleep(100);
			idle();
		}

		ExpandableListView lessons = (ExpandableListView) main.findViewById(R.id.lvExp);
		for (int i = 0; i < lessons.getExpandableListAdapter().getGroupCount(); i++) {
			System.out.println("Lesson: " + lessons.getExpandableListAdapter().getGroup(i));
		}
		System.out.println("News: " + text(main, R.id.twNews));

		View screen = main.getWindow().getDecorView();
		// The native graphics mode set on the class makes draw render real pixels into the bitmap.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target directory must already exist, as it does after a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/xml2v.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/xml2v.png");
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
