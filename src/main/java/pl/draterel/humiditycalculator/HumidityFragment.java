/*
 * Humidity input screen: it inflates a form of seven number fields and labels them with the
 * temperature and pressure units stored in shared preferences, which it rereads on every resume.
 * The calculate button, or Enter in the last pressure field, checks and parses the fields and runs
 * Calculator.calculateHumidity with formula settings from preferences. It then shows the
 * calculator's error message in a dialog, or opens the result screen with the result serialized
 * into the intent. The unit codes read in setUnits are kept in fields, so onClick passes the same
 * codes the labels show.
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

public class HumidityFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {

	/**
	 * DP_DF1, T1, P1 and P2 must be filled before calculating; DP_DF2, T2 and P1_2 are optional
	 * and have "0" written into them when left empty.
	 */
	EditText textFieldDP_DF1;
	EditText textFieldDP_DF2;
	EditText textFieldT1;
	EditText textFieldT2;
	EditText textFieldP1;
	EditText textFieldP1_2;
	EditText textFieldP2;

	/**
	 * Unit codes read from preferences in setUnits: pressure 0 to 3 and temperature 0 to 2 have
	 * labels; any other code leaves the labels as they were but is still passed to the calculator.
	 */
	int unit_press;
	int unit_temp;

	TextView textFieldDP_DF_Unit;
	TextView textFieldT_Unit;
	TextView textFieldP1_Unit;
	TextView textFieldP2_Unit;
    Button btnOblicz;
    boolean inputError; // set by getDoubleValue when a field does not parse
    private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_humidity, container, false);
		
		// prefs must be set here, before onResume, because setUnits reads it.
		prefs = Utils.getPrefs(getActivity());
		
		textFieldDP_DF_Unit = (TextView) rootView.findViewById(R.id.textFieldDP_DF_Unit); 
		textFieldT_Unit = (TextView) rootView.findViewById(R.id.textFieldT_Unit); 
		textFieldP1_Unit = (TextView) rootView.findViewById(R.id.textFieldP1_Unit); 
		textFieldP2_Unit = (TextView) rootView.findViewById(R.id.textFieldP2_Unit); 
	    
		
		textFieldDP_DF1 = (EditText) rootView.findViewById(R.id.textFieldDP_DF1);
		textFieldDP_DF2 = (EditText) rootView.findViewById(R.id.textFieldDP_DF2);
		textFieldT1 = (EditText) rootView.findViewById(R.id.textFieldT1);
		textFieldT2 = (EditText) rootView.findViewById(R.id.textFieldT2);
		textFieldP1 = (EditText) rootView.findViewById(R.id.textFieldP1);
		textFieldP1_2 = (EditText) rootView.findViewById(R.id.textFieldP1_2);
		textFieldP2 = (EditText) rootView.findViewById(R.id.textFieldP2);
		// Only the last field listens for keys, so Enter there starts the calculation through
		// onKey.
		textFieldP2.setOnKeyListener(this);
		
		btnOblicz = (Button) rootView.findViewById(R.id.humidityOblicz);
		btnOblicz.setOnClickListener(this);
	
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Runs on each resume, so unit or decimal preferences changed on another screen show up
		// when the user comes back.
		setUnits();
		super.onResume();
	}
	
	private void setUnits() {
		
		// One filter instance, built from the DecimalHumIn preference (default 3), is shared by
		// all seven fields; setFilters replaces any filters a field already had.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalHumIn", 3));
		textFieldDP_DF1.setFilters(filters);
		textFieldDP_DF2.setFilters(filters);
		textFieldT1.setFilters(filters);
		textFieldT2.setFilters(filters);
		textFieldP1.setFilters(filters);
		textFieldP1_2.setFilters(filters);
		textFieldP2.setFilters(filters);
		
		unit_press = prefs.getInt("KALK_UNIT_PRESS", 0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP", 0);
		
		switch (unit_temp)
		{
		case 0: //°C
			textFieldDP_DF_Unit.setText("°C");
			textFieldT_Unit.setText("°C");
		break;
		case 1: //Kelwin
			textFieldDP_DF_Unit.setText("K");
			textFieldT_Unit.setText("K");
		break;
		case 2: // F
			textFieldDP_DF_Unit.setText("°F");
			textFieldT_Unit.setText("°F");
		break;
		}

		switch (unit_press)
		{
		case 0: //hPa, mbar
			textFieldP1_Unit.setText("hPa, mbar");
			textFieldP2_Unit.setText("hPa, mbar");
		break;
		case 1: //kPa
			textFieldP1_Unit.setText("kPa");
			textFieldP2_Unit.setText("kPa");
		break;
		case 2: // MPa
			textFieldP1_Unit.setText("MPa");
			textFieldP2_Unit.setText("MPa");
		break;
		case 3: // mmHg
			textFieldP1_Unit.setText("mmHg");
			textFieldP2_Unit.setText("mmHg");
		break;
		}
	}

	@Override
	public void onClick(View v) {
		
		// A new Calculator is built on every click, even when the check below only shows the
		// fill-in toast.
		Calculator calc = new Calculator(getActivity());
	      
		switch( v.getId() )
		{		
			case R.id.humidityOblicz:
			     // Example: with T1 empty the toast is shown and nothing is calculated; with only
			     // T2 empty, T2 becomes "0" and the calculation goes on.
			     if (textFieldDP_DF1.length()==0 || textFieldT1.length()==0 || textFieldP1.length()==0 || textFieldP2.length()==0)
			     {
			    	 Utils.toster(getActivity().getString(R.string.WYPELNIJ),getActivity());
			     }
			     else
			     {
			    	 if (textFieldT2.length()==0) textFieldT2.setText("0");
			    	 if (textFieldP1_2.length()==0) textFieldP1_2.setText("0");
			    	 if (textFieldDP_DF2.length()==0) textFieldDP_DF2.setText("0");
			    	 
			    	 // -1 is passed when the default is chosen, and also when the stored text does
			    	 // not parse, because the empty catch keeps the initial value.
			    	 double m_dAw = -1;
			    	 boolean m_dAw_use_default = prefs.getBoolean("m_dAw_use_default", true);
			    	 if (!m_dAw_use_default)
			    	 {
			    		 try{ 
			    			 String sM_dAw = prefs.getString("m_dAw", "-1");
			    			 m_dAw = Double.parseDouble(sM_dAw); 
			    		  }catch (java.lang.NumberFormatException e) {}
			    	 }
			    	 
			    	 double m_dAi = -1;
			    	 boolean m_dAi_use_default = prefs.getBoolean("m_dAi_use_default", true);
			    	 if (!m_dAi_use_default)
			    	 {
			    		 try{ 
			    			 String sM_dAi = prefs.getString("m_dAi", "-1");
			    			 m_dAi = Double.parseDouble(sM_dAi); 
			    		  }catch (java.lang.NumberFormatException e) {}
			    	 }
			    	
			    	 // Reset before parsing. calculateHumidity still runs when a field fails, with
			    	 // 0 for that field, and its result is dropped only at the inputError check
			    	 // after the fields are parsed a second time.
			    	 inputError = false;
			    	 CKalkulatorFormulasResult result = calc.calculateHumidity(prefs.getInt("m_nFormula", 0), 
			    			 												   m_dAw, m_dAi,
			    			 												   getDoubleValue(textFieldT1), getDoubleValue(textFieldT2),
			    			 												   getDoubleValue(textFieldDP_DF1), getDoubleValue(textFieldDP_DF2),
			    			 												   getDoubleValue(textFieldP1), getDoubleValue(textFieldP1_2),
			    			 												   getDoubleValue(textFieldP2),
			    			 												   prefs.getBoolean("bIsUncertainty", false),
			    			 												   unit_temp, unit_press);
			    	 
			    	 // The raw inputs are stored in the result so the result screen can show them.
			    	 result.inPar1_1 = getDoubleValue(textFieldDP_DF1);
			    	 result.inPar1_2 = getDoubleValue(textFieldDP_DF2);
			    	 result.inPar2_1 = getDoubleValue(textFieldT1);
			    	 result.inPar2_2 = getDoubleValue(textFieldT2);
			    	 result.inP1_1 = getDoubleValue(textFieldP1);
			    	 result.inP1_2 = getDoubleValue(textFieldP1_2);
			    	 result.inP2 = getDoubleValue(textFieldP2);
			    	 if (inputError) return; // the input-error toast is shown
			    	 
			    	 // bError is set by the calculator, and the message is read from the same
			    	 // Calculator instance, so calc must be the one that produced result.
			    	 if (result.bError)
			    	 {
			    		 Utils.showDialog(getActivity(), getString(R.string.ERROR), calc.getErrorMessage()); 
			    	 }
			    	 else
			    	 {
			    		 //show result
			    		 
			    		 Intent intent = new Intent(getActivity(),CalculatorResultActivity.class);
			    		 Bundle bundle = new Bundle();
			    		 bundle.putSerializable("result", result);
			    		 // calculatorType 0 marks a humidity result; the moisture screen sends 3.
			    		 bundle.putInt("calculatorType", 0);
			    		 intent.putExtras(bundle);
			    		 startActivity(intent);
			    		 // The result screen slides in from the bottom while this one holds.
			    		 getActivity().overridePendingTransition(R.anim.bottom_in,R.anim.hold);
			    	 }
			     }
			break;
			
		}
		
	}

	/**
	 * A comma is read as the decimal separator, as on the pressure screen. Returns 0 for text that
	 * does not parse, after showing an input-error toast, and sets inputError.
	 */
	private double getDoubleValue(EditText editTextField)
	{
		double doubleValue = 0;
		try {
			doubleValue = Double.parseDouble(editTextField.getText().toString().replace(",", "."));
			
		} catch (NumberFormatException e) {
			inputError = true;
			Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR), getActivity());
		}
		return doubleValue;
	}

	
	//ENTER spr. po naciśnięciu
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down of Enter or the D-pad centre in P2 is consumed; key-up and every other key
		// return false, so the field handles them as usual.
		if (v.getId()==R.id.textFieldP2)
		{
			if (event.getAction()==KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						onClick(btnOblicz);
					return true;
					default: 
				}
			}
		}
		return false;
	}
		
}
