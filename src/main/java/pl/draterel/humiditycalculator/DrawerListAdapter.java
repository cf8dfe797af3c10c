/*
 * Builds the navigation drawer rows from two parallel resource arrays. The titles decide the row
 * count, and the icon resource ids, resolved once in the constructor, decide whether a row shows
 * an image. getView reuses a recycled row when one is given and resets both the text and the icon
 * visibility every time, so an icon never carries over into a row without one.
 */
package pl.draterel.humiditycalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The drawer's rows, one for each entry of menu_items_title_array and menu_items_icon_array. An
 * entry with no icon (the separator at position 6) shows its title alone.
 */
public class DrawerListAdapter extends BaseAdapter {

	private final Context context;
	private final int layoutResId;
	private final String[] titles;
	private final int[] icons;

	public DrawerListAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
		titles = context.getResources().getStringArray(R.array.menu_items_title_array);
		TypedArray iconArray = context.getResources().obtainTypedArray(R.array.menu_items_icon_array);
		icons = new int[iconArray.length()];
		for (int i = 0; i < icons.length; i++) {
			// An entry with no drawable resolves to 0, which getView reads as no icon.
			icons[i] = iconArray.getResourceId(i, 0);
		}
		// The ids are copied into the int array first, because the TypedArray must be recycled
		// after reading.
		iconArray.recycle();
	}

	@Override
	public int getCount() {
		// The count comes from titles, so the icon array needs at least as many entries for
		// getView to index it.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
		TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
		txtTitle.setText(titles[position]);
		if (icons[position] != 0) {
			imgIcon.setImageResource(icons[position]);
			imgIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE lets the title take the icon's space.
			imgIcon.setVisibility(View.GONE);
		}
		return row;
	}
}
