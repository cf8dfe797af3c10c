/*
 * Collects temperature, RH and pressure inputs, each with an optional second field, and runs the
 * DP/FP calculation. On every resume it re-reads the decimal-place filter and the unit codes from
 * preferences and updates the unit labels. The calculate button, or Enter / D-pad centre in P2,
 * checks the required fields, fills blank optional ones with "0", reads the optional coefficients
 * and calls calculateDPFP. The inputs are then copied into the result. If nothing fails, the
 * result is passed to CalculatorResultActivity.
 */
package pl.draterel.humiditycalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DPFPFragment extends Fragment implements View.OnClickListener,
		View.OnKeyListener {

	int unit_press;
	int unit_temp;
	private SharedPreferences prefs;
	EditText textFieldRH1;
	EditText textFieldRH2;
	EditText textFieldT1;
	EditText textFieldT2;
	EditText textFieldP2;
	EditText textFieldP1;
	EditText textFieldP1_2;
	TextView textFieldT_Unit;
	TextView textFieldP1_Unit;
	TextView textFieldP2_Unit;
	Button btnOblicz;
	boolean inputError; // set by getDoubleValue when a field does not parse

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dpfp, container,
				false);

		prefs = Utils.getPrefs(getActivity());

		textFieldT_Unit = (TextView) rootView.findViewById(R.id.textFieldT_Unit);
		textFieldP1_Unit = (TextView) rootView.findViewById(R.id.textFieldP1_Unit);
		textFieldP2_Unit = (TextView) rootView.findViewById(R.id.textFieldP2_Unit);

		textFieldRH1 = (EditText) rootView.findViewById(R.id.textFieldRH1);
		textFieldRH2 = (EditText) rootView.findViewById(R.id.textFieldRH2);
		textFieldT1 = (EditText) rootView.findViewById(R.id.textFieldT1);
		textFieldT2 = (EditText) rootView.findViewById(R.id.textFieldT2);
		textFieldP1 = (EditText) rootView.findViewById(R.id.textFieldP1);
		textFieldP1_2 = (EditText) rootView.findViewById(R.id.textFieldP1_2);
		textFieldP2 = (EditText) rootView.findViewById(R.id.textFieldP2);
		// Only P2 gets the key listener, so Enter in that field triggers the calculation.
		textFieldP2.setOnKeyListener(this);

		btnOblicz = (Button) rootView.findViewById(R.id.humidityOblicz);
		btnOblicz.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		// Runs on every resume so preference changes take effect, and before any click can read
		// unit_temp and unit_press.
		setUnits();

		super.onResume();
	}

	private void setUnits() {

		// One filter instance is shared by all seven input fields; DecimalHumIn defaults to 3
		// decimal places.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalHumIn",
				3));

		textFieldT1.setFilters(filters);
		textFieldT2.setFilters(filters);
		textFieldRH1.setFilters(filters);
		textFieldRH2.setFilters(filters);
		textFieldP1.setFilters(filters);
		textFieldP1_2.setFilters(filters);
		textFieldP2.setFilters(filters);

		unit_press = prefs.getInt("KALK_UNIT_PRESS", 0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP", 0);

		switch (unit_temp) {
		case 0:
			textFieldT_Unit.setText("\u00B0C"); //$NON-NLS-1$
			break;
		case 1:
			textFieldT_Unit.setText("K"); //$NON-NLS-1$
			break;
		case 2:
			textFieldT_Unit.setText("\u00B0F"); //$NON-NLS-1$
			break;
		}

		switch (unit_press) {
		case 0:
			textFieldP1_Unit.setText("hPa, mbar"); //$NON-NLS-1$
			textFieldP2_Unit.setText("hPa, mbar"); //$NON-NLS-1$
			break;
		case 1:
			textFieldP1_Unit.setText("kPa"); //$NON-NLS-1$
			textFieldP2_Unit.setText("kPa"); //$NON-NLS-1$
			break;
		case 2:
			textFieldP1_Unit.setText("MPa"); //$NON-NLS-1$
			textFieldP2_Unit.setText("MPa"); //$NON-NLS-1$
			break;
		case 3:
			textFieldP1_Unit.setText("mmHg"); //$NON-NLS-1$
			textFieldP2_Unit.setText("mmHg"); //$NON-NLS-1$
			break;
		}

	}

	@Override
	public void onClick(View v) {
		
		Calculator calc = new Calculator(getActivity());
		switch (v.getId()) {
		case R.id.humidityOblicz:
			// RH1, T1, P1 and P2 are required. If any is blank, a toast is shown and the click
			// ends.
			if (textFieldRH1.length() == 0 || textFieldT1.length() == 0
					|| textFieldP1.length() == 0 || textFieldP2.length() == 0) { // RH1
																					// tez
																					// musi
				Utils.toster(getActivity().getString(R.string.WYPELNIJ)
						, getActivity());
				break;
			} else {
				// Blank optional fields are written back as "0" so they parse; the user sees those
				// zeros afterwards.
				if (textFieldT2.length() == 0)
					textFieldT2.setText("0");
				if (textFieldP1_2.length() == 0)
					textFieldP1_2.setText("0");
				if (textFieldRH2.length() == 0)
					textFieldRH2.setText("0");

				// -1 is passed while m_dAw_use_default is true, which is the default, or when the
				// stored string does not parse, e.g. "abc" gives -1.
				double m_dAw = -1;
				if (prefs.getBoolean("m_dAw_use_default", true)) {
					m_dAw = -1;
				} else {
					try {
						String sM_dAw = prefs.getString("m_dAw", "-1");
						m_dAw = Double.parseDouble(sM_dAw);
					} catch (NumberFormatException e) {
						m_dAw = -1;
					}
				}

				// The ice coefficient follows the same rule with its own keys.
				double m_dAi = -1;
				if (prefs.getBoolean("m_dAi_use_default", true)) {
					m_dAi = -1;
				} else {
					try {
						String sM_dAi = prefs.getString("m_dAi", "-1");
						m_dAi = Double.parseDouble(sM_dAi);
					} catch (NumberFormatException e) {
						m_dAi = -1;
					}
				}
				// Cleared before the getDoubleValue calls, so a failure from an earlier click does
				// not block this one.
				inputError = false;
				// The formula index defaults to 0 and bIsUncertainty to false. The unit codes are
				// the ones setUnits used for the labels the user saw.
				CKalkulatorFormulasResult result = calc
						.calculateDPFP(
								prefs.getInt("m_nFormula", 0),
								m_dAw,
								m_dAi,
								getDoubleValue(textFieldT1),
								getDoubleValue(textFieldT2),
								getDoubleValue(textFieldRH1),
								getDoubleValue(textFieldRH2),
								getDoubleValue(textFieldP1),
								getDoubleValue(textFieldP1_2),
								getDoubleValue(textFieldP2),
								prefs.getBoolean("bIsUncertainty",
										false), unit_temp, unit_press);
				// Each input is parsed a second time and stored in the result for the result
				// screen. These calls run even if the first round already failed.
				result.inPar1_1 = getDoubleValue(textFieldRH1);
				result.inPar1_2 = getDoubleValue(textFieldRH2);
				result.inPar2_1 = getDoubleValue(textFieldT1);
				result.inPar2_2 = getDoubleValue(textFieldT2);
				result.inP1_1 = getDoubleValue(textFieldP1);
				result.inP1_2 = getDoubleValue(textFieldP1_2);
				result.inP2 = getDoubleValue(textFieldP2);
				// calculateDPFP has already run with 0 in place of each unparsable field, so that
				// result is dropped here.
				if (inputError) // the input-error toast is shown
					break;

				// The error text comes from the same Calculator instance that produced the result.
				if (result.bError) {
					Utils.showDialog(getActivity(),
							getString(R.string.ERROR),
							calc.getErrorMessage());
					break;
				}

				Intent intent = new Intent(getActivity(),
						CalculatorResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", result);
				// calculatorType 1 marks this form's result for CalculatorResultActivity.
				bundle.putInt("calculatorType", 1);

				intent.putExtras(bundle);

				startActivity(intent);
				// Called right after startActivity so the slide-in transition applies to this
				// launch.
				getActivity().overridePendingTransition(R.anim.bottom_in,
						R.anim.hold);
			}
			break;
		}
	}

	/**
	 * A comma is read as the decimal separator. Text that does not parse, such as "-" or ".",
	 * shows a toast, yields 0 and sets inputError, which stops the calculation. Each failing call
	 * shows its own toast.
	 */
	private double getDoubleValue(EditText editTextField) {
		double doubleValue = 0;
		try {
			doubleValue = Double.parseDouble(editTextField.getText().toString().replace(",", "."));
		} catch (NumberFormatException e) {
			inputError = true;
			Utils.toster(
					getActivity().getString(R.string.IDS_INPUT_DATA_ERROR)
					,  getActivity());
		}
		return doubleValue;
	}

	/**
	 * Reacts only to ACTION_DOWN of Enter or D-pad centre on P2, so one press calculates once.
	 * Returning true consumes that key; every other key returns false and reaches the field
	 * normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.getId() == R.id.textFieldP2) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					onClick(btnOblicz);
					return true;
				}
			}
		}
		return false;
	}
}
