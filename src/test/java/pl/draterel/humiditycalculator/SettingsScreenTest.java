/*
 * Robolectric tests of the settings screen: they click its radio buttons and fill its fields, then
 * check what it wrote to the shared preferences, what it shows and what it refuses. The
 * calibration tests use Calculator itself to turn a chosen coefficient into a dew-point reading,
 * feed that reading to the screen's calibration and expect the coefficient back. Each test starts
 * from a fresh SettingsActivity set up in open.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private static final double P = 1013.25;
	/**
	 * Kept so tests can drive pause, stop and destroy themselves; stored settings are checked only
	 * after those.
	 */
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;
	private SharedPreferences prefs;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		prefs = Utils.getPrefs(activity);
	}

	/**
	 * Idling after the click lets any work the handler posted finish before the test asserts.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/** Opens the calibration over water with a reading that a coefficient of 7e-4 gives. */
	private void calibrateWater(double dp) {
		// Choosing the user coefficient over water must enable its field before the calibration
		// panel is opened.
		click(R.id.radio_user_water);
		assertTrue(field(R.id.textFieldWater).isEnabled());
		click(R.id.waterRegulate);
		assertEquals(activity.getString(R.string.UST_NADOWDA), ((TextView) activity.findViewById(R.id.regTitleResult)).getText().toString());
		field(R.id.textFieldT).setText("20");
		field(R.id.textFieldTw).setText("15");
		field(R.id.textFieldDP).setText(Double.toString(dp));
		field(R.id.textFieldPb).setText("1013.25");
		// regulacja derives the coefficient from the four readings; with T 20 and Tw 15 it should
		// return the coefficient dewPointOfCoefficient started from.
		click(R.id.regulacja);
	}

	/**
	 * Runs the psychrometer forward with coefficient a and the same 20 and 15 readings, so its dew
	 * point is the reading from which the screen derives a again.
	 */
	private double dewPointOfCoefficient(double a) {
		return new Calculator(RuntimeEnvironment.getApplication())
				.calculatePsychrometer(0, a, -1, 20, 0, 15, 0, P, 0, false, 0, 0).dDewpointW;
	}

	@Test
	public void settingsAreStoredAndReadBackByTheCalculators() {
		click(R.id.radio_temp2);
		click(R.id.radio_ent2);
		click(R.id.radio_wzory2);
		click(R.id.checkbox_niepewnosc);
		field(R.id.textFieldDecimalHum1).setText("2");
		// Settings are read only after the screen has been paused, stopped and destroyed; each
		// second radio button must be stored as index 1, and DecimalHumIn is read with default 3
		// so only a stored 2 passes.
		controller.pause().stop().destroy();
		assertEquals(1, prefs.getInt("KALK_UNIT_TEMP", 0));
		assertEquals(1, prefs.getInt("KALK_UNIT_ENT", 0));
		assertEquals(1, prefs.getInt("m_nFormula", 0));
		assertTrue(prefs.getBoolean("bIsUncertainty", false));
		assertEquals(2, prefs.getInt("DecimalHumIn", 3));

		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_temp2)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_wzory2)).isChecked());
		assertEquals("2", field(R.id.textFieldDecimalHum1).getText().toString());

		// After 600 ms of idling, the calculator screen must show stored temperature index 1 as K.
		CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals("K", ((TextView) calculator.findViewById(R.id.textFieldT_Unit)).getText().toString());
	}

	@Test
	public void calibrationStoresItsCoefficient() {
		calibrateWater(dewPointOfCoefficient(7e-4));
		// Ten decimals in the result field; ustaw must then store the coefficient as a string,
		// read back here with default "-1", and turn the default off.
		assertEquals("0.0007000000", field(R.id.textFieldResult).getText().toString());
		assertTrue(activity.findViewById(R.id.ustaw).isEnabled());
		click(R.id.ustaw);
		assertEquals(7e-4, Double.parseDouble(prefs.getString("m_dAw", "-1")), 1e-9);
		assertFalse(prefs.getBoolean("m_dAw_use_default", true));
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_user_water)).isChecked());
		assertEquals(7e-4, Double.parseDouble(field(R.id.textFieldWater).getText().toString()), 1e-9);
	}

	@Test
	public void aCoefficientOutOfRangeIsRefused() {
		calibrateWater(dewPointOfCoefficient(7e-4));
		assertTrue(activity.findViewById(R.id.ustaw).isEnabled());
		// A reading made from 2e-3 must bring the input-error dialog and disable ustaw again,
		// although a valid reading had enabled it.
		field(R.id.textFieldDP).setText(Double.toString(dewPointOfCoefficient(2e-3)));
		click(R.id.regulacja);
		assertEquals(activity.getString(R.string.IDS_INPUT_DATA_ERROR),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.findViewById(R.id.ustaw).isEnabled());
	}

	@Test
	public void leavingTheCalibrationWithoutStoringRestoresTheDefault() {
		calibrateWater(dewPointOfCoefficient(7e-4));
		// Closing with a null view sets bottom_out; since ustaw was never clicked, pausing must
		// restore the default and leave no m_dAw.
		activity.closeSettings(null);
		assertEquals(R.anim.bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		controller.pause();
		assertTrue(prefs.getBoolean("m_dAw_use_default", false));
		assertFalse(prefs.contains("m_dAw"));
	}

	@Test
	public void eachUnitChoiceStaysOnOneLineOfA320dpScreen() {
		for (int id : new int[] {R.id.radio_temp1, R.id.radio_temp2, R.id.radio_temp3, R.id.radio_press1, R.id.radio_press2,
				R.id.radio_press3, R.id.radio_press4, R.id.radio_ent1, R.id.radio_ent2}) {
			// One line means no unit label wrapped at the test screen's width.
			assertEquals(1, ((RadioButton) activity.findViewById(id)).getLineCount());
		}
	}
}
