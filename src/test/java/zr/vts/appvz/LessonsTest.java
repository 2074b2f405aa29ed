/*
 * Robolectric checks of the lesson list on the main screen: its three lesson titles, expanding a
 * lesson at the saved text size, and an image paragraph that shows a thumbnail and opens the full
 * image. Each test first writes a non-empty md5 so the start shows the lessons.
 */
package zr.vts.appvz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

	@Test
	public void lessonsOfContentXmlExpandAtTheSavedFontSize() {
		Context app = RuntimeEnvironment.getApplication();
		// The size is stored as a string, the way the list preference saves it; 22 differs from
		// the adapter's default of 18.
		app.getSharedPreferences("zr.vts.appvz_preferences", Context.MODE_PRIVATE).edit()
				.putString("prefTextSize", "22").putString("md5", "0123").commit();
		Xml2V activity = Robolectric.buildActivity(Xml2V.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lvExp);

		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("1. Uvod u zavarivanje", adapter.getGroup(0));
		assertEquals("2. Elektrolučno zavarivanje (REL)", adapter.getGroup(1));
		assertEquals("3. MIG/MAG i TIG postupci", adapter.getGroup(2));

		// With every group collapsed, row 1 is the header of lesson 2.
		View lesson = list.getChildAt(1);
		// Clicking a group header toggles it; idling the looper lets the list lay out its new
		// rows.
		list.performItemClick(lesson, 1, list.getItemIdAtPosition(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isGroupExpanded(1));
		// The rows are now header 0, header 1, then the first paragraph of lesson 2, hence index
		// 2.
		TextView paragraph = (TextView) list.getChildAt(2).findViewById(R.id.lblListItem);
		assertEquals("Električni luk između obložene elektrode i osnovnog materijala topi elektrodu i ivice spoja.",
				paragraph.getText().toString());
		assertEquals(4, adapter.getChildrenCount(1));
		// getTextSize reports pixels, so the expected 22 sp is converted with the same display
		// metrics.
		float sp22 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				app.getResources().getDisplayMetrics());
		assertEquals(sp22, paragraph.getTextSize(), 0.01f);
		assertEquals(sp22, ((TextView) lesson.findViewById(R.id.lblListHeader)).getTextSize(), 0.01f);
	}

	@Test
	public void imageParagraphShowsItsThumbnailAndOpensItsFullSizeImage() {
		RuntimeEnvironment.getApplication().getSharedPreferences("zr.vts.appvz_preferences", Context.MODE_PRIVATE)
				.edit().putString("md5", "0123").commit();
		Xml2V activity = Robolectric.buildActivity(Xml2V.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lvExp);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();

		// After expanding lesson 1 the rows are its header, its first paragraph at 1 and its
		// second at 2.
		TextView plain = (TextView) list.getChildAt(1);
		assertNull(plain.getCompoundDrawables()[0]);
		list.performItemClick(plain, 1, list.getItemIdAtPosition(1));
		assertNull(shadowOf(activity).getNextStartedActivity());

		TextView image = (TextView) list.getChildAt(2);
		assertEquals(R.drawable.i001, shadowOf(image.getCompoundDrawables()[0]).getCreatedFromResId());
		list.performItemClick(image, 2, list.getItemIdAtPosition(2));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImageScrool.class.getName(), started.getComponent().getClassName());
		// The extra carries the whole paragraph text, not just the image name.
		assertEquals("Slika i001: zavareni spoj dve ploče.", started.getStringExtra("imageid"));

		ShowImageScrool show = Robolectric.buildActivity(ShowImageScrool.class, started).setup().get();
		ImageView full = (ImageView) show.findViewById(R.id.imageViewScrool);
		assertEquals(R.drawable.i001max, shadowOf(full.getDrawable()).getCreatedFromResId());
		full.performClick();
		assertTrue(show.isFinishing());
	}
}
