/*
 * Shows a dialog-styled list for picking a value type or pressure unit and returns the chosen row
 * to the caller. REQUEST_CODE 1, the default, lists four fixed labels; any other code lists the
 * pressure string array. A tap returns the position with result code 100 and closes the activity.
 */
package pl.draterel.humiditycalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChooserListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView, because Android applies a
		// theme only to windows created after it is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.setTheme(android.R.style.Theme_Holo_Light_Dialog);
		} else {
			this.setTheme(android.R.style.Theme_Dialog);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser_list_activity);

		setTitle(getString(R.string.WYBIERZ_TYP_WART));

		ListView listProduct = (ListView) findViewById(R.id.listProduct);
		listProduct.setOnItemClickListener(mOnItemClick);

		// A missing extra counts as 1.
		int requestCode = getIntent().getIntExtra("REQUEST_CODE", 1);
		ArrayList<String> array = new ArrayList<String>();

		if (requestCode == 1) {
			array.add("DP/FP"); //$NON-NLS-1$
			array.add("PPMV"); //$NON-NLS-1$
			array.add("PPMW"); //$NON-NLS-1$
			array.add("x"); //$NON-NLS-1$

		} else {
			String[] pressure = getResources().getStringArray(R.array.pressure);
			for (String item : pressure) {
				array.add(item);
			}

		}
		ChooserAdapter adapter = new ChooserAdapter(this, array);
		listProduct.setAdapter(adapter);
	}

	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent data = new Intent();
			// Only the row index is returned, so the caller must know which list it requested.
			// With request code 1, index 0 is DP/FP and index 3 is x.
			data.putExtra("result", position);
			setResult(100, data);

			finish();
		}

	};
}
