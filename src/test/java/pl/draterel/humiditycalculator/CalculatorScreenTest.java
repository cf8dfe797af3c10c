/*
 * Drives CalculatorActivity through Robolectric. Each test opens the activity, runs the main
 * looper, then uses the navigation drawer to switch among the six calculator forms and three other
 * screens, fills form fields, presses calculate and inspects the intent meant for
 * CalculatorResultActivity. The helpers share the controller, activity, drawer and list set up in
 * open(), so each test starts on the humidity form with the drawer closed. Any drawer open or
 * close must be followed by settle(). The tests also cover the chooser round trip, the decimal
 * filter, and the error toasts and dialogs.
 */
package pl.draterel.humiditycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorScreenTest {

	private ActivityController<CalculatorActivity> controller;
	private CalculatorActivity activity;
	private DrawerLayout drawer;
	private ListView list;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
		activity = controller.get();
		// Advances 600 ms of looper time before views are read, so anything the activity posts at
		// start has run.
		idle(600);
		drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		list = (ListView) activity.findViewById(R.id.left_drawer);
	}

	private void idle(long ms) {
		// idleFor moves the looper clock forward and runs whatever falls due, with no real
		// sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the drawer's slide run to its end, as the frames that draw it would. */
	private void settle() {
		idle(1000);
		// computeScroll pushes the drawer's scroller to its end, and the next idle runs the
		// callbacks that follow.
		drawer.computeScroll();
		idle(100);
	}

	private void pick(int row) {
		// Opens the drawer from its closed state, then clicks the row, passing the row number as
		// its id.
		activity.toggleMenu(null);
		settle();
		list.performItemClick(null, row, row);
		settle();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	private void fill(int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			field(ids[i]).setText(values[i]);
		}
	}

	private Intent calculate() {
		activity.findViewById(R.id.humidityOblicz).performClick();
		// Returns null when the activity started nothing, which is how the error tests detect a
		// refused calculation.
		return shadowOf(activity).getNextStartedActivity();
	}

	private CKalkulatorFormulasResult result(Intent intent, int calculatorType) {
		assertEquals(CalculatorResultActivity.class.getName(), intent.getComponent().getClassName());
		// calculatorType is the form index, from 0 for humidity through 4 for the psychrometer, as
		// the tests below use it.
		assertEquals(calculatorType, intent.getIntExtra("calculatorType", -1));
		return (CKalkulatorFormulasResult) intent.getSerializableExtra("result");
	}

	@Test
	public void drawerListsItsRowsAndSwitchesTheForms() {
		assertEquals(activity.getString(R.string.HUMID_NAME), title());
		assertNotNull(activity.findViewById(R.id.textFieldDP_DF1));
		// Ten rows: six forms, the separator at 6, then settings, help and offer at 7 to 9.
		assertEquals(10, list.getAdapter().getCount());
		View separator = list.getAdapter().getView(6, null, list);
		assertEquals(View.GONE, separator.findViewById(R.id.imgIcon).getVisibility());
		assertNotNull(((ImageView) list.getAdapter().getView(9, null, list).findViewById(R.id.imgIcon)).getDrawable());
		assertEquals(activity.getString(R.string.OFFER_TITLE), ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.txtTitle)).getText().toString());

		// The menu key also opens the drawer.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(drawer.isDrawerOpen(list));
		// Clicking the separator must leave the drawer open, while row 1 closes it and swaps the
		// form.
		list.performItemClick(null, 6, 6);
		settle();
		assertTrue("the separator closes nothing", drawer.isDrawerOpen(list));
		list.performItemClick(null, 1, 1);
		settle();
		assertFalse(drawer.isDrawerOpen(list));
		assertEquals(activity.getString(R.string.DPFP_NAME), title());
		assertNotNull(activity.findViewById(R.id.textFieldRH1));

		String[] titles = { "HUMID_NAME", "DPFP_NAME", "TEMP_NAME", "MOIST_NAME", "PSYCH_NAME", "PRESS_NAME" };
		// Rows 0 to 5 change the form in place, and each title must match the names in order.
		for (int row = 0; row < 6; row++) {
			pick(row);
			assertEquals(activity.getString(activity.getResources().getIdentifier(titles[row], "string", activity.getPackageName())), title());
		}
		Class<?>[] screens = { SettingsActivity.class, HelpActivity.class, OfferActivity.class };
		// Rows 7 to 9 start other activities instead of changing the form.
		for (int row = 7; row < 10; row++) {
			pick(row);
			assertEquals(screens[row - 7].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aPlainOpenAndCloseKeepsWhatWasTyped() {
		field(R.id.textFieldT1).setText("21");
		// Opening and closing the drawer without picking a row must not rebuild the form.
		activity.toggleMenu(null);
		settle();
		activity.toggleMenu(null);
		settle();
		assertEquals("21", field(R.id.textFieldT1).getText().toString());
	}

	@Test
	public void backClosesAnOpenDrawerFirst() {
		activity.toggleMenu(null);
		settle();
		// With the drawer open, finish only closes the drawer. closeCalc then finishes for real
		// and plays bottom_out.
		activity.finish();
		settle();
		assertFalse(drawer.isDrawerOpen(list));
		assertFalse(activity.isFinishing());
		activity.closeCalc(null);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void humidityFormOpensTheResult() {
		// 20 °C with a 10 °C dew point at 1013.25 hPa gives about 52.56 % RH, the same pair the
		// other form tests invert.
		fill(new int[] { R.id.textFieldT1, R.id.textFieldDP_DF1, R.id.textFieldP1, R.id.textFieldP2 }, "20", "10", "1013.25", "1013.25");
		CKalkulatorFormulasResult r = result(calculate(), 0);
		assertEquals(52.56, r.dRHW, 0.01);
		// The second temperature field, left empty, reads 0 after calculating, while the result
		// keeps the typed 20 as inPar2_1.
		assertEquals("0", field(R.id.textFieldT2).getText().toString());
		assertEquals(20, r.inPar2_1, 0);
	}

	@Test
	public void dewPointFormOpensTheResult() {
		pick(1);
		fill(new int[] { R.id.textFieldT1, R.id.textFieldRH1, R.id.textFieldP1, R.id.textFieldP2 }, "20", "52.56", "1013.25", "1013.25");
		// Feeding back 52.56 % RH recovers the 10 °C dew point.
		assertEquals(10, result(calculate(), 1).dDewpointW, 0.01);
	}

	@Test
	public void temperatureFormOpensTheResult() {
		pick(2);
		fill(new int[] { R.id.textFieldRH1, R.id.textFieldDP_DF1, R.id.textFieldP1, R.id.textFieldP2 }, "52.56", "10", "1013.25", "1013.25");
		// Feeding back 52.56 % RH and the 10 °C dew point recovers 20 °C.
		assertEquals(20, result(calculate(), 2).dTempW, 0.01);
	}

	@Test
	public void moistureFormOpensTheResultAndItsChooserPicksTheInput() {
		pick(3);
		// The moisture form starts with a temperature unit on its first input.
		assertEquals("°C", ((TextView) activity.findViewById(R.id.textFieldUnit1)).getText().toString());
		activity.findViewById(R.id.buttonChooser).performClick();
		// The chooser is started for a result. The test builds it from that intent, clicks row 1
		// and hands the result back itself, because Robolectric does not deliver it.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		ChooserListActivity choose = Robolectric.buildActivity(ChooserListActivity.class, chooser).setup().get();
		ListView rows = (ListView) choose.findViewById(R.id.listProduct);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("x", rows.getAdapter().getItem(3));
		rows.performItemClick(null, 1, 1);
		// 100 is the result code the chooser returns for a pick.
		assertEquals(100, shadowOf(choose).getResultCode());
		shadowOf(activity).receiveResult(chooser, 100, shadowOf(choose).getResultIntent());

		// Row 1 switches the input to ppmv, so the unit, hint and tooltip all change.
		assertEquals("ppm", ((TextView) activity.findViewById(R.id.textFieldUnit1)).getText().toString());
		assertEquals("PPMV", field(R.id.textFieldDP_DF1).getHint().toString());
		assertEquals(activity.getString(R.string.IDS_TOOLTIP_STATIC_PPMV), ((TextView) activity.findViewById(R.id.textViewTooltip1)).getText().toString());
		// The unit setting is read on resume, so pause and resume are needed before the field
		// shows K. The setting goes back to 0 before calculating.
		Utils.getPrefs(activity).edit().putInt("KALK_UNIT_TEMP", 1).commit();
		controller.pause().resume();
		assertEquals("the temperature follows the setting", "K", ((TextView) activity.findViewById(R.id.textFieldT_Unit)).getText().toString());
		Utils.getPrefs(activity).edit().putInt("KALK_UNIT_TEMP", 0).commit();
		controller.pause().resume();

		// 12306.6 ppmv at 20 °C is the ppmv of the 10 °C dew point case, so the dew point comes
		// back as 10.
		fill(new int[] { R.id.textFieldDP_DF1, R.id.textFieldT1, R.id.textFieldP1, R.id.textFieldP2 }, "12306.6", "20", "1013.25", "1013.25");
		Intent intent = calculate();
		// inputType carries the chosen row into the result intent.
		assertEquals(1, intent.getIntExtra("inputType", -1));
		assertEquals(10, result(intent, 3).dDewpointW, 0.01);
	}

	@Test
	public void psychrometerFormCalculatesOnEnter() {
		pick(4);
		fill(new int[] { R.id.textFieldT1, R.id.textFieldTw_Ti1, R.id.textFieldP1 }, "20", "14", "1013.25");
		// Enter in the last field calculates without the button being pressed.
		field(R.id.textFieldP1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		CKalkulatorFormulasResult r = result(shadowOf(activity).getNextStartedActivity(), 4);
		// The wet-bulb input comes back unchanged as dTwW.
		assertEquals(14, r.dTwW, 1e-6);

		fill(new int[] { R.id.textFieldTw_Ti1, R.id.textFieldP1 }, "14,5", "1013,25");
		r = result(calculate(), 4);
		assertEquals("a comma separates decimals as on the pressure screen", 14.5, r.dTwW, 1e-6);
		assertEquals(1013.25, r.inP1_1, 0);
	}

	@Test
	public void pressureConverterFillsAllTwelveUnits() {
		pick(5);
		EditText input = field(R.id.textFieldInput);
		input.setText("1013.25");
		activity.findViewById(R.id.humidityOblicz).performClick();
		// Outputs are shown with four decimals: 1013.25 hPa gives 101.3250 in output 3 and 1.0000
		// in output 9.
		assertEquals("101.3250", field(R.id.editTextOut3).getText().toString());
		assertEquals("1.0000", field(R.id.editTextOut9).getText().toString());

		activity.findViewById(R.id.buttonChooser).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		ChooserListActivity choose = Robolectric.buildActivity(ChooserListActivity.class, chooser).setup().get();
		ListView rows = (ListView) choose.findViewById(R.id.listProduct);
		assertEquals(12, rows.getAdapter().getCount());
		// Row 8 makes atm the input unit, and 1 atm must give the same 101.3250.
		rows.performItemClick(null, 8, 8);
		shadowOf(activity).receiveResult(chooser, 100, shadowOf(choose).getResultIntent());
		assertEquals("atm", input.getHint().toString());
		input.setText("1");
		activity.findViewById(R.id.humidityOblicz).performClick();
		assertEquals("101.3250", field(R.id.editTextOut3).getText().toString());

		// The view tagged "3" opens a dialog with the PRESS3 explanation.
		activity.findViewById(R.id.content).findViewWithTag("3").performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.PRESS3), shadowOf(info).getMessage().toString());
	}

	@Test
	public void decimalPlacesFilterFollowsTheFormsSetting() {
		// The psychrometer inputs allow 1 decimal place and the pressure inputs 3.
		Utils.getPrefs(activity).edit().putInt("DecimalPsychIn", 1).putInt("DecimalPressIn", 3).commit();
		pick(4);
		EditText t = field(R.id.textFieldT1);
		// Appending one character at a time runs the filter on each edit, so the 4 and 5 are
		// refused and 12.3 remains.
		for (char c : "12.345".toCharArray()) {
			t.getText().append(c);
		}
		assertEquals("12.3", t.getText().toString());

		Utils.getPrefs(activity).edit().putInt("DecimalPsychIn", 0).commit();
		// Switching away and back rebuilds the form, so the new setting of 0 places applies.
		pick(0);
		pick(4);
		t = field(R.id.textFieldT1);
		t.getText().clear();
		for (char c : "-7.5".toCharArray()) {
			t.getText().append(c);
		}
		// With 0 places the dot itself is refused, so typing -7.5 leaves -75.
		assertEquals("-75", t.getText().toString());
	}

	@Test
	public void emptyFieldsAndOutOfRangeInputsStopTheCalculation() {
		field(R.id.textFieldT1).setText("20");
		// With only a temperature filled nothing starts, and the WYPELNIJ toast appears.
		assertNull(calculate());
		assertEquals(activity.getString(R.string.WYPELNIJ), ShadowToast.getTextOfLatestToast());

		// A dew point above the temperature is refused with the maximum RH dialog.
		fill(new int[] { R.id.textFieldT1, R.id.textFieldDP_DF1, R.id.textFieldP1, R.id.textFieldP2 }, "10", "20", "1013.25", "1013.25");
		assertNull(calculate());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.IDS_RH_CORRECT_MAX_RH_WATER), shadowOf(error).getMessage().toString());

		pick(5);
		// The pressure form has its own empty-input toast, and a lone minus sign gives the input
		// error toast.
		activity.findViewById(R.id.humidityOblicz).performClick();
		assertEquals(activity.getString(R.string.WYPELNIJ2), ShadowToast.getTextOfLatestToast());
		field(R.id.textFieldInput).setText("-");
		activity.findViewById(R.id.humidityOblicz).performClick();
		assertEquals(activity.getString(R.string.IDS_INPUT_DATA_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
