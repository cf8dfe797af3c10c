/*
 * Robolectric tests of the result screen: each builds a Calculator result, passes it with a
 * calculator type to CalculatorResultActivity as intent extras, and compares text in the pager's
 * page fragments with fixed strings. The expected text depends on preferences written through
 * Utils.getPrefs, so a test that changes units or decimals must write them before showing the
 * screen.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	private static final double P = 1013.25;

	/**
	 * Passes t as the fourth and dp as the sixth argument of calculateHumidity, with the rest
	 * fixed as shown; (20, 10) yields the 52.561 the first test expects.
	 */
	private CalculatorResultActivity show(double t, double dp, int calculatorType) {
		Calculator calc = new Calculator(RuntimeEnvironment.getApplication());
		return show(calc.calculateHumidity(0, -1, -1, t, 0, dp, 0, P, 0, P, false, 0, 0), calculatorType);
	}

	private CalculatorResultActivity show(CKalkulatorFormulasResult result, int calculatorType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculatorResultActivity.class);
		intent.putExtra("result", result);
		intent.putExtra("calculatorType", calculatorType);
		// setup() runs create, start and resume; idling the main looper then runs anything posted
		// during them before a test looks up fragments.
		CalculatorResultActivity activity = Robolectric.buildActivity(CalculatorResultActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View page(CalculatorResultActivity activity, int position) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>; if the
		// page was never added, findFragmentByTag returns null and getView throws.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void aboveFreezingOneColumnOverWater() {
		// Type 0 at 20 °C with dew point 10 °C: above freezing there is one page, over water, in
		// default units and three decimals.
		CalculatorResultActivity activity = show(20, 10, 0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		View water = page(activity, 0);
		assertEquals(activity.getString(R.string.UST_NADOWDA), text(water, R.id.columnTitle));
		assertEquals("52.561", text(water, R.id.textFieldRH1));
		assertEquals("20.000", text(water, R.id.textFieldT1));
		assertEquals("10.000", text(water, R.id.textFieldDP_DF1));
		assertEquals("0.000", text(water, R.id.textFieldT2));
		assertEquals("°C", text(water, R.id.textFieldT_Unit));
		assertEquals("kcal/kg", text(water, R.id.textFieldL_Unit));

		// The view tagged "3" opens an alert whose message must be the relative-humidity tooltip.
		water.findViewWithTag("3").performClick();
		assertEquals(activity.getString(R.string.IDS_TOOLTIP_STATIC_RH_INPUT),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		activity.closeResult(null);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void belowFreezingTwoTabsOverWaterAndIce() {
		// At -5 °C with -10 °C a second tab, over ice, appears, and both pages show the same
		// input.
		CalculatorResultActivity activity = show(-5, -10, 0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(activity.getString(R.string.UST_NADLODEM), pager.getAdapter().getPageTitle(1));
		View water = page(activity, 0);
		View ice = page(activity, 1);
		assertEquals(activity.getString(R.string.UST_NADOWDA), text(water, R.id.columnTitle));
		assertEquals(activity.getString(R.string.UST_NADLODEM), text(ice, R.id.columnTitle));
		assertEquals("-10.000", text(water, R.id.textFieldDP_DF1));
		assertEquals("-10.000", text(ice, R.id.textFieldDP_DF1));
		// the same -10 °C read as a frost point means less vapour than as a dew point
		assertTrue(Double.parseDouble(text(ice, R.id.textFieldWVP1)) < Double.parseDouble(text(water, R.id.textFieldWVP1)));
	}

	@Test
	public void unitsAndDecimalsFromTheSettings() {
		// Written before show because the screen reads them when built: temperature unit 2 turns
		// 20 and 10 into 68.0 and 50.0 °F with one decimal, and enthalpy unit 1 gives kJ/kg.
		Utils.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("KALK_UNIT_TEMP", 2).putInt("KALK_UNIT_ENT", 1)
				.putInt("DecimalHumOut", 1).putInt("DecimalContOut", 2).commit();
		View water = page(show(20, 10, 0), 0);
		assertEquals("68.0", text(water, R.id.textFieldT1));
		assertEquals("50.0", text(water, R.id.textFieldDP_DF1));
		assertEquals("°F", text(water, R.id.textFieldTW_Unit));
		assertEquals("kJ/kg", text(water, R.id.textFieldL_Unit));
		// Under calculator type 3 the same 52.561 shows with two decimals, the value stored as
		// DecimalContOut.
		assertEquals("52.56", text(page(show(20, 10, 3), 0), R.id.textFieldRH1));
	}

	@Test
	public void sixDigitValuesAndUncertaintiesFitEachRowOfA320dpScreen() {
		Utils.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("KALK_UNIT_ENT", 1).commit();
		Calculator calc = new Calculator(RuntimeEnvironment.getApplication());
		// Inputs of 59 and 58 with the flag set give the widest numbers: a six-digit 220237.658
		// and 6353.743 beside it.
		View water = page(show(calc.calculateHumidity(0, -1, -1, 59, 0.5, 58, 0.5, P, 1, P, true, 0, 0), 0), 0);
		assertEquals("220237.658", text(water, R.id.textFieldPPMV1));
		assertEquals("6353.743", text(water, R.id.textFieldPPMV2));
		// Rows hang under the title's parent; r starts at 1 to skip the first child, and every
		// child of the others is cast to TextView, so a row holding another kind of view breaks
		// this test.
		ViewGroup rows = (ViewGroup) water.findViewById(R.id.columnTitle).getParent();
		for (int r = 1; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView field = (TextView) row.getChildAt(c);
				// Width left for text after padding and drawables; measured text wider than this
				// would be cut off.
				float room = field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight();
				assertTrue(field.getText() + " cut", field.getPaint().measureText(field.getText().toString()) <= room);
			}
		}
	}
}
