/*
 * Reads the serialized result and the calculator type from the launching intent, decides whether
 * an ice tab is needed, and picks the output precision from the preference key for that calculator
 * type. A FragmentPagerAdapter then builds one CalculatorResultFragment per tab from those three
 * fields, so onCreate must fill them before attaching the adapter. The tab strip follows the
 * pager, and every way of finishing plays the hold and bottom_out transition.
 */
package pl.draterel.humiditycalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Shows a calculation's result: the column over water, and over ice in a second tab when the
 * temperature or the dew point is below 0 °C.
 */
public class CalculatorResultActivity extends FragmentActivity {

	/**
	 * Set once in onCreate and passed to every page fragment through its arguments.
	 */
	private CKalkulatorFormulasResult result;
	private boolean showIce;
	private int precOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_result);

		Bundle extras = getIntent().getExtras();
		result = (CKalkulatorFormulasResult) extras.getSerializable("result");
		// Either value below zero is enough: for example, dTemp 5 with dDewpointW -2 gives true
		// and so two pages.
		showIce = result.dTemp < 0 || result.dDewpointW < 0;

		String precKey;
		// Types 3 and 4 have their own output precision keys. Any other type, including a missing
		// extra that Bundle reads as 0, uses the humidity key.
		switch (extras.getInt("calculatorType")) {
		case 3:
			precKey = "DecimalContOut";
			break;
		case 4:
			precKey = "DecimalPsychOut";
			break;
		default:
			precKey = "DecimalHumOut";
			break;
		}
		// Three decimal places are used when the preference was never stored.
		precOut = Utils.getPrefs(this).getInt(precKey, 3);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter reads result, showIce and precOut, so it is attached only after they are
		// set.
		pager.setAdapter(new ResultPagerAdapter(getSupportFragmentManager()));
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
	}

	public void closeResult(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Overriding finish, not only closeResult, gives the back key the same slide; the
		// transition is set after super.finish().
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.bottom_out);
	}

	private class ResultPagerAdapter extends FragmentPagerAdapter {

		ResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return showIce ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.UST_NADOWDA : R.string.UST_NADLODEM);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putSerializable("result", result);
			args.putBoolean("showWater", true);
			args.putBoolean("showIce", showIce);
			// Section is 1-based, so the ice page gets section 2 out of 2 tabs.
			args.putInt("tabs", getCount());
			args.putInt("section", position + 1);
			args.putInt("precOut", precOut);
			Fragment fragment = new CalculatorResultFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}
}
