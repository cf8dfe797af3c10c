/*
 * Collects relative humidity, dew/frost point and two pressures, plus optional second values, and
 * passes them to Calculator.calculateTemperature. The call also takes the chosen formula, any
 * stored custom coefficients, the uncertainty flag and the units. On success the result object,
 * with the raw inputs copied in, goes to CalculatorResultActivity, and on a calculator error a
 * dialog shows its message. setUnits runs on every resume, so changes to the decimal-places or
 * unit preferences apply on return.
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

public class TemperatureFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
	
	EditText textFieldRH1;
	EditText textFieldRH2;
	EditText textFieldDP_DF1;
	EditText textFieldDP_DF2;
	EditText textFieldP1;
	EditText textFieldP1_2;
	EditText textFieldP2;
	TextView textFieldDP_DF_Unit;
	TextView textFieldP1_Unit;
	TextView textFieldP2_Unit;
	Button btnOblicz;
	boolean inputError; // set by getDoubleValue when a field does not parse
	
	private SharedPreferences prefs;
	/**
	 * Refreshed by setUnits on each resume and passed to the calculator as unit indices.
	 */
	int unit_temp;
	int unit_press;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_temperature, container, false);
		prefs = Utils.getPrefs(getActivity());
		
		textFieldDP_DF_Unit = (TextView)rootView.findViewById(R.id.textFieldDP_DF_Unit);
		textFieldP1_Unit = (TextView)rootView.findViewById(R.id.textFieldP1_Unit);
		textFieldP2_Unit = (TextView)rootView.findViewById(R.id.textFieldP2_Unit);
		textFieldRH1 = (EditText)rootView.findViewById(R.id.textFieldRH1);
		textFieldRH2 = (EditText)rootView.findViewById(R.id.textFieldRH2);
		textFieldDP_DF1 = (EditText)rootView.findViewById(R.id.textFieldDP_DF1);
		textFieldDP_DF2 = (EditText)rootView.findViewById(R.id.textFieldDP_DF2);
		textFieldP1 = (EditText)rootView.findViewById(R.id.textFieldP1);
		textFieldP1_2 = (EditText)rootView.findViewById(R.id.textFieldP1_2);
		textFieldP2 = (EditText)rootView.findViewById(R.id.textFieldP2);
		
		// Enter on the last field, the second pressure, triggers the calculation through onKey.
		textFieldP2.setOnKeyListener(this);
		
		btnOblicz = (Button)rootView.findViewById(R.id.humidityOblicz);

		btnOblicz.setOnClickListener(this);

		return rootView;
	}
	
	@Override
	public void onResume() {
		setUnits();
		super.onResume();
	}
	
	private void setUnits() {

		// One filter array, built from the DecimalHumIn preference (default 3), is set on all
		// seven inputs.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalHumIn", 3));

		textFieldDP_DF1.setFilters(filters);
		textFieldDP_DF2.setFilters(filters);
		textFieldRH1.setFilters(filters);
		textFieldRH2.setFilters(filters);
		textFieldP1.setFilters(filters);
		textFieldP1_2.setFilters(filters);
		textFieldP2.setFilters(filters);
		
		unit_press = prefs.getInt("KALK_UNIT_PRESS",0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP",0);
		
		switch (unit_temp)
		{
			case 0:textFieldDP_DF_Unit.setText("°C");break;
			case 1:textFieldDP_DF_Unit.setText("K");break;
			case 2:textFieldDP_DF_Unit.setText("°F");break;
		}
		
		switch (unit_press)
		{
			// Both pressure labels always show the same unit; an index outside 0..3 leaves them as
			// the layout has them.
			case 0:{textFieldP1_Unit.setText("hPa, mbar");textFieldP2_Unit.setText("hPa, mbar");};break;
			case 1:{textFieldP1_Unit.setText("kPa");textFieldP2_Unit.setText("kPa");};break;
			case 2:{textFieldP1_Unit.setText("MPa");textFieldP2_Unit.setText("MPa");};break;
			case 3:{textFieldP1_Unit.setText("mmHg");textFieldP2_Unit.setText("mmHg");};break;
		}
	}

	@Override
	public void onClick(View v) {
		// Created on every click, before the id is checked.
		Calculator calc = new Calculator(getActivity());
		switch (v.getId())
		{
			case R.id.humidityOblicz:{
				
				// Four fields are required; RH2, P1_2 and DP_DF2 are optional.
				if (textFieldDP_DF1.length()!=0 && textFieldRH1.length() != 0 && textFieldP1.length() != 0 && textFieldP2.length() != 0)
				{
					// Empty optional fields get a visible "0" so that they parse.
					if (textFieldRH2.length()==0) textFieldRH2.setText("0");
					if (textFieldP1_2.length()==0) textFieldP1_2.setText("0");
					if (textFieldDP_DF2.length()==0) textFieldDP_DF2.setText("0");
						
					// -1.0 is passed when the default flag is set or the stored text does not
					// parse; the settings screen writes these keys.
					double m_dAw = -1.0;
		        	if (!prefs.getBoolean("m_dAw_use_default", true))
		        	{
		        		try {
							String sM_dAw = prefs.getString("m_dAw", "-1");
							m_dAw = Double.parseDouble(sM_dAw);
						} catch (NumberFormatException e) {
						}
					}
					double m_dAi = -1.0;
					if (!prefs.getBoolean("m_dAi_use_default", true))
		        	{
		        		try {
							String sM_dAi = prefs.getString("m_dAi", "-1");
							m_dAi = Double.parseDouble(sM_dAi);
						} catch (NumberFormatException e) {
						}
					}
	
					// Each field that doesn't parse shows a toast and sets inputError.
					inputError = false;
					// Arguments are evaluated left to right, so each unparsable field shows its
					// toast and sets inputError before the calculation runs.
					CKalkulatorFormulasResult result = calc.calculateTemperature(prefs.getInt("m_nFormula", 0), m_dAw, m_dAi, getDoubleValue(textFieldRH1), getDoubleValue(textFieldRH2), getDoubleValue(textFieldDP_DF1), getDoubleValue(textFieldDP_DF2), getDoubleValue(textFieldP1), getDoubleValue(textFieldP1_2), getDoubleValue(textFieldP2), prefs.getBoolean("bIsUncertainty", false), unit_temp, unit_press);

					// Each field is parsed again from the same text, and the values are copied
					// into the result object that travels with the Intent.
					result.inPar1_1 = getDoubleValue(textFieldRH1);
					result.inPar1_2 = getDoubleValue(textFieldRH2); 
					result.inPar2_1 = getDoubleValue(textFieldDP_DF1); 
					result.inPar2_2 = getDoubleValue(textFieldDP_DF2); 
					result.inP1_1 = getDoubleValue(textFieldP1); 
					result.inP1_2 = getDoubleValue(textFieldP1_2); 
					result.inP2 = getDoubleValue(textFieldP2);
					if (inputError) return; // the input-error toast is shown
		        
			        // bError comes from the calculator, and the message text is taken from the
			        // same Calculator instance.
			        if (result.bError)
			        {
			        	Utils.showDialog(getActivity(), getString(R.string.ERROR), calc.getErrorMessage());
			        }
			        else
			        {
			        	Intent intent = new Intent(getActivity(), CalculatorResultActivity.class);
			        	Bundle bundle = new Bundle();
			        	// CKalkulatorFormulasResult must be Serializable for this call to compile;
			        	// the activity gets it under "result", with calculatorType 2.
			        	bundle.putSerializable("result", result);
			        	bundle.putInt("calculatorType", 2);
			        	intent.putExtras(bundle);
			        	startActivity(intent);
			        	// The transition is applied to the host activity right after
			        	// startActivity.
			        	getActivity().overridePendingTransition(R.anim.bottom_in,R.anim.hold);
			        }
				}
				else
				{
					Utils.toster(getActivity().getString(R.string.WYPELNIJ), getActivity());
				}
			}break;
		}
		
	}
	
	/**
	 * Reads a comma as the decimal separator. Returns 0 for text that doesn't parse, after a toast,
	 * and sets inputError; parsed values are logged.
	 */
	private double getDoubleValue(EditText editTextField)
	{
		double dEText = 0;
		try {
			// A comma is read as the decimal point: "3,5" parses to 3.5. Each parsed value is
			// logged through Utils.logD.
			dEText = Double.parseDouble(editTextField.getText().toString().replace(",", "."));
			Utils.logD("Double "+dEText);
		} catch (NumberFormatException e) {
			inputError = true;
			Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR), getActivity());
		}
		return dEText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(v.getId() == R.id.textFieldP2)
		{
			// Only ACTION_DOWN is handled; returning true for DPAD_CENTER, which falls through,
			// and ENTER consumes the key.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode) {
				
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// button pressed
				case KeyEvent.KEYCODE_ENTER:
					onClick(btnOblicz);
					return true;
				}
			}
		}
		return false;
	}

}
