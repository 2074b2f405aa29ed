/*
 * Feeds an ExpandableListView with lesson titles as groups and each lesson's paragraphs as
 * children, looked up in the map by the title string. Both row kinds reuse a recycled view when
 * one is given and rebind text and size each time. A child row also gets a left thumbnail when its
 * paragraph text names one of eight images. The list holds the order of groups, and the map must
 * hold a paragraph list for every title in it.
 */
package zr.vts.appvz;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // lesson names
	private HashMap<String, List<String>> _listDataChild; // paragraphs of each lesson
	/**
	 * Text size in sp for both row kinds; it is read on every bind, so a new value shows once the
	 * rows are bound again.
	 */
	Integer fontSizeSp = 18;
	private static final int[] IMAGES = { R.drawable.i001, R.drawable.i002,
			R.drawable.i003, R.drawable.i004, R.drawable.i005, R.drawable.i006,
			R.drawable.i007, R.drawable.i008 };

	/* The thumbnail of a paragraph that names an image (i001 to i008), else 0 */
	static int getImage(String paragraph) {
		for (int i = 0; i < IMAGES.length; i++) {
			// Scans i001 to i008 in order and returns the first match, so "Slika i001: …" gives
			// IMAGES[0].
			if (paragraph.contains("i00" + (i + 1))) {
				return IMAGES[i];
			}
		}
		return 0;
	}

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A title missing from the map gives null here, and the chained get then throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_item, parent, false);
		}
		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
		txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
		txtListChild.setText(childText);
		// Set on every bind, with 0 clearing the drawable, so a recycled row never keeps the
		// thumbnail of the paragraph it showed before.
		txtListChild.setCompoundDrawablesWithIntrinsicBounds(getImage(childText), 0, 0, 0);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_group, parent, false);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
		lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
