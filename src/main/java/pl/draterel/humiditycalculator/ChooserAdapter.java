package pl.draterel.humiditycalculator;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of ChooserListActivity: one chooser_list_item text per entry.
 */
public class ChooserAdapter extends ArrayAdapter<String> {

	public ChooserAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.chooser_list_item, items);
	}
}
