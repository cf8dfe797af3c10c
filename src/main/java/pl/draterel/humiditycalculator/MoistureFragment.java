/*
 * Moisture input screen, built like the humidity screen but with a selectable kind of first value
 * (dew point, ppmv, ppmw or x) held in inputType. setUnits relabels the fields from preferences
 * and from inputType on each resume and whenever setType changes the kind. The calculate button
 * parses the seven fields, runs Calculator.calculateMoisture with the kind, and shows either an
 * error dialog or the result screen. The chooser button opens a list screen through the host
 * activity.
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
import android.widget.ImageButton;
import android.widget.TextView;

public class MoistureFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {

	/**
	 * DP_DF1, T1, P1 and P2 must be filled; DP_DF2, T2 and P1_2 are optional and get "0" written
	 * into them when empty.
	 */
	EditText textFieldDP_DF1;
	EditText textFieldDP_DF2;
	EditText textFieldT1;
	EditText textFieldT2;
	EditText textFieldP1;
	EditText textFieldP1_2;
	EditText textFieldP2;
	TextView textFieldUnit1;
	TextView textFieldT_Unit;
	TextView textFieldP1_Unit;
	TextView textFieldP2_Unit;
	TextView textViewTooltip1;
	ImageButton buttonChooser;
	Button btnOblicz;
	boolean inputError; // set by getDoubleValue when a field does not parse

	/**
	 * Starts at dew point. Any value outside 0 to 3 leaves the first field's label, hints and
	 * tooltip as the temperature switch and earlier calls left them.
	 */
	int inputType = 0; // 0 = dp, 1 = ppmv, 2 = ppmw, 3 = x
	
	/**
	 * Read in setUnits and passed unchanged to the calculator; codes without a case leave the
	 * labels untouched.
	 */
	int unit_press;
	int unit_temp;

    private SharedPreferences prefs;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_moisture, container, false);
		
		prefs = Utils.getPrefs(getActivity());
		
		textFieldUnit1 = (TextView) rootView.findViewById(R.id.textFieldUnit1);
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
		textViewTooltip1 = (TextView) rootView.findViewById(R.id.textViewTooltip1);
		
		btnOblicz = (Button) rootView.findViewById(R.id.humidityOblicz);
		btnOblicz.setOnClickListener(this);
		
		buttonChooser = (ImageButton) rootView.findViewById(R.id.buttonChooser);
		// Both buttons share this listener; onClick tells them apart by reference.
		buttonChooser.setOnClickListener(this);
	
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Runs on each resume, so unit and decimal preferences changed elsewhere are applied when
		// the screen comes back.
		setUnits();
		super.onResume();
	}
	
	private void setUnits() {
		
		InputFilter[] filters = new InputFilter[1];
		// Uses the DecimalContIn preference (default 3), not the humidity screen's key; one filter
		// instance is shared by all seven fields.
		filters[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalContIn", 3));
		textFieldT1.setFilters(filters);
		textFieldT2.setFilters(filters);
		textFieldDP_DF1.setFilters(filters);
		textFieldDP_DF2.setFilters(filters);
		textFieldP1.setFilters(filters);
		textFieldP1_2.setFilters(filters);
		textFieldP2.setFilters(filters);
		
		unit_press = prefs.getInt("KALK_UNIT_PRESS", 0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP", 0);
		
		// The temperature field follows the temperature setting for every input type. The first
		// field follows it only for dew point; the other input types set fixed units below.
		switch (unit_temp)
		{
			case 0: //°C
				textFieldUnit1.setText("°C");
				textFieldT_Unit.setText("°C");
			break;
			case 1: //Kelwin
				textFieldUnit1.setText("K");
				textFieldT_Unit.setText("K");
			break;
			case 2: // °F
				textFieldUnit1.setText("°F");
				textFieldT_Unit.setText("°F");
			break;
		}
		
		// Tooltip strings are looked up by name at run time. getIdentifier returns 0 for an
		// unknown name and getString then throws Resources.NotFoundException, so these names must
		// exist among the string resources.
		switch (inputType)
		{
			case 0: //DP
				textViewTooltip1.setText(getString(getResources().getIdentifier("IDS_TOOLTIP_STATIC_DP_INPUT",  "string", getActivity().getPackageName())));
				textFieldDP_DF1.setHint("DP/FP");
				textFieldDP_DF2.setHint("DP/FP");
			break;
			case 1: //PPMV
				// Example: unit_temp 2 with inputType 1 gives the temperature field °F and the
				// first field ppm, because this case runs after the temperature switch.
				textFieldUnit1.setText("ppm");
				textViewTooltip1.setText(getString(getResources().getIdentifier("IDS_TOOLTIP_STATIC_PPMV",  "string", getActivity().getPackageName())));
				textFieldDP_DF1.setHint("PPMV");
				textFieldDP_DF2.setHint("PPMV");
			break;
			case 2: //PPMW
				textFieldUnit1.setText("ppm");
				textViewTooltip1.setText(getString(getResources().getIdentifier("IDS_TOOLTIP_STATIC_PPMW",  "string", getActivity().getPackageName())));
				textFieldDP_DF1.setHint("PPMW");
				textFieldDP_DF2.setHint("PPMW");
			break;
			case 3: //X
				textFieldUnit1.setText("g/kg");
				textViewTooltip1.setText(getString(getResources().getIdentifier("IDS_TOOLTIP_STATIC_X",  "string", getActivity().getPackageName())));
				textFieldDP_DF1.setHint("x");
				textFieldDP_DF2.setHint("x");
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
	
		 // Reference comparison: any other view opens the chooser, and buttonChooser is the only
		 // other view given this listener.
		 if (v==btnOblicz)
		 {
			 // Example: with P2 empty only the toast appears; with only DP_DF2 empty it becomes
			 // "0" and the calculation runs.
			 if (textFieldDP_DF1.length()==0 || textFieldT1.length()==0 || textFieldP1.length()==0 || textFieldP2.length()==0)
		     {
		    	 Utils.toster(getActivity().getString(R.string.WYPELNIJ),getActivity());
		     }
		     else
		     {
		    	 if (textFieldT2.length()==0) textFieldT2.setText("0");
		    	 if (textFieldP1_2.length()==0) textFieldP1_2.setText("0");
		    	 if (textFieldDP_DF2.length()==0) textFieldDP_DF2.setText("0");
		    	 
		    	 // -1 is passed when the default is chosen or when the stored text does not parse,
		    	 // because the empty catch keeps the initial value.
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
		    	
		    	 // Built only once the required fields are filled; it must be the same instance
		    	 // whose error message is shown below.
		    	 Calculator calc = new Calculator(getActivity());
		    	 
		    	 // Reset before parsing. calculateMoisture still runs when a field fails, with 0
		    	 // for that field, and the result is dropped only at the inputError check.
		    	 inputError = false;
		    	 // The current kind of first value goes in with the unit codes, so changing
		    	 // inputType changes how the same number is passed on.
		    	 CKalkulatorFormulasResult result = calc.calculateMoisture(prefs.getInt("m_nFormula", 0), 
		    			 												   m_dAw, m_dAi,
		    			 												   getDoubleValue(textFieldT1), getDoubleValue(textFieldT2),
		    			 												   getDoubleValue(textFieldDP_DF1), getDoubleValue(textFieldDP_DF2),
		    			 												   getDoubleValue(textFieldP1), getDoubleValue(textFieldP1_2),
		    			 												   getDoubleValue(textFieldP2),
		    			 												   prefs.getBoolean("bIsUncertainty", false),
		    			 												   unit_temp, unit_press, inputType);
		    			    	 
		    	 // The raw inputs are stored for display.
		    	 result.inPar1_1 = getDoubleValue(textFieldDP_DF1);
		    	 result.inPar1_2 = getDoubleValue(textFieldDP_DF2);
		    	 result.inPar2_1 = getDoubleValue(textFieldT1);
		    	 result.inPar2_2 = getDoubleValue(textFieldT2);
		    	 result.inP1_1 = getDoubleValue(textFieldP1);
		    	 result.inP1_2 = getDoubleValue(textFieldP1_2);
		    	 result.inP2 = getDoubleValue(textFieldP2);
		    	 if (inputError) return; // the input-error toast is shown
		    	 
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
		    		 // calculatorType 3 marks a moisture result, and inputType is sent with it so
		    		 // the result screen receives the kind of first value.
		    		 bundle.putInt("calculatorType", 3);
		    		 bundle.putInt("inputType", inputType);
		    		 intent.putExtras(bundle);
		    		 startActivity(intent);
		    		 getActivity().overridePendingTransition(R.anim.bottom_in,R.anim.hold);
		    	 }
		     }
		 }
		 else //choose this for input
		 {
			 Intent intent = new Intent(getActivity(),ChooserListActivity.class);
			 // Started through the host activity with request code 1, so Android delivers the
			 // answer to the activity's onActivityResult, not to this fragment's.
			 getActivity().startActivityForResult(intent,1);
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
		// Only key-down of Enter or the D-pad centre in P2 is consumed; key-up and other keys
		// return false and reach the field normally.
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

	/**
	 * Needs onCreateView to have run, because setUnits uses prefs and the views set there.
	 * Example: setType(3) labels the first field g/kg, sets its hints to x and shows the x
	 * tooltip.
	 */
	public void setType(int type)
	{
		this.inputType = type;
		setUnits();
	}
	
}
