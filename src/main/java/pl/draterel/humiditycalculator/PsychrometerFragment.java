/*
 * Collects psychrometer readings, each with an optional second value, and passes them with the
 * unit and formula preferences to Calculator.calculatePsychrometer. The result either opens an
 * error dialog or is serialised into CalculatorResultActivity. setUnits runs on every resume, so
 * the unit labels, the unit indexes sent to the calculator and the input decimal filters always
 * follow the current preferences. inputError is shared state: onClick clears it, and
 * getDoubleValue sets it.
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

public class PsychrometerFragment extends Fragment implements View.OnClickListener,View.OnKeyListener {
	
	EditText textFieldTw_Ti1,textFieldTw_Ti2,textFieldT1,textFieldT2,textFieldP1,textFieldP1_2;
	TextView textFieldTw_Ti_Unit,textFieldT_Unit,textFieldP1_Unit;
	Button btnOblicz;
	boolean inputError; // set by getDoubleValue when a field does not parse
	int unit_press,unit_temp;
    private SharedPreferences prefs;
    
	public PsychrometerFragment() {	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_psychrometer, container, false);

		prefs = Utils.getPrefs(getActivity());

		
		textFieldTw_Ti_Unit=(TextView)rootView.findViewById(R.id.textFieldTw_Ti_Unit);
		textFieldT_Unit=(TextView)rootView.findViewById(R.id.textFieldT_Unit);
		textFieldP1_Unit=(TextView)rootView.findViewById(R.id.textFieldP1_Unit);
		
		textFieldTw_Ti1=(EditText)rootView.findViewById(R.id.textFieldTw_Ti1);
		textFieldTw_Ti2=(EditText)rootView.findViewById(R.id.textFieldTw_Ti2);
		textFieldT1=(EditText)rootView.findViewById(R.id.textFieldT1);
		textFieldT2=(EditText)rootView.findViewById(R.id.textFieldT2);
		textFieldP1=(EditText)rootView.findViewById(R.id.textFieldP1);
		textFieldP1_2=(EditText)rootView.findViewById(R.id.textFieldP1_2);
		
		textFieldP1.setOnKeyListener(this);
		
		btnOblicz = (Button) rootView.findViewById(R.id.humidityOblicz);
		btnOblicz.setOnClickListener(this);

		return rootView;
	}
	
	@Override
	public void onResume()
	{
		// setUnits runs before super.onResume, so the labels and unit indexes are updated before
		// the fragment is shown as resumed.
		setUnits();

		super.onResume();
	}
	
	private void setUnits() {
		
		InputFilter[] FilterArray = new InputFilter[1]; 
		FilterArray[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalPsychIn",3));
		textFieldT1.setFilters(FilterArray);
		textFieldT2.setFilters(FilterArray);
		textFieldTw_Ti1.setFilters(FilterArray);
		textFieldTw_Ti2.setFilters(FilterArray);
		textFieldP1.setFilters(FilterArray);
		textFieldP1_2.setFilters(FilterArray);
		
		unit_press=prefs.getInt("KALK_UNIT_PRESS", 0);
		unit_temp=prefs.getInt("KALK_UNIT_TEMP", 0);
		// Temperature index 0, 1 or 2 labels the fields in °C, K or °F; any other value leaves the
		// previous label in place.
		switch(unit_temp)
		{
		case 0: textFieldTw_Ti_Unit.setText("°C");textFieldT_Unit.setText("°C"); break;
		case 1: textFieldTw_Ti_Unit.setText("K");textFieldT_Unit.setText("K"); break;
		case 2: textFieldTw_Ti_Unit.setText("°F");textFieldT_Unit.setText("°F"); break;
		}
		// Pressure index 0 to 3 picks the label; as with temperature, other values leave the label
		// unchanged.
		switch(unit_press)
		{
		case 0: textFieldP1_Unit.setText("hPa, mbar"); break;
		case 1: textFieldP1_Unit.setText("kPa");break;
		case 2: textFieldP1_Unit.setText("MPa");break;
		case 3: textFieldP1_Unit.setText("mmHg");break;
		}
	}
	
	
	@Override
	public void onClick(View v) {

		Calculator calc=new Calculator(getActivity());
		switch(v.getId())
		{

		case R.id.humidityOblicz:
			// The first value of each reading is required, and the second values are optional.
			if(textFieldTw_Ti1.length()==0 || textFieldT1.length()==0 || textFieldP1.length()==0)
			{
				Utils.toster(getActivity().getString(R.string.WYPELNIJ),getActivity());return;
			}
			else
			{
				// Empty optional fields are filled with a visible "0", so they parse as zero
				// below.
				if(textFieldT2.length()==0) textFieldT2.setText("0");
				if(textFieldP1_2.length()==0) textFieldP1_2.setText("0");
				if(textFieldTw_Ti2.length()==0) textFieldTw_Ti2.setText("0");

				// Stays -1 when the default is selected or when the stored text does not parse;
				// the same rule applies to m_dAi below.
				double m_dAw=-1;
				if(prefs.getBoolean("m_dAw_use_default",true)==false)
				{
					try{
						String sM_dAw=prefs.getString("m_dAw","-1");
						m_dAw=Double.parseDouble(sM_dAw);
					}catch(NumberFormatException e)
					{
						//użj domyślnego
					}
				}
				
				double m_dAi=-1;
				if(prefs.getBoolean("m_dAi_use_default",true)==false)
				{
					try{
						String sM_dAi=prefs.getString("m_dAi","-1");
						m_dAi=Double.parseDouble(sM_dAi);
					}catch(NumberFormatException e)
					{
						//użj domyślnego
					}
				}
				
				inputError=false;
				// The formula index, the uncertainty flag and both unit indexes come from
				// preferences; the unit indexes are the ones loaded by setUnits.
				CKalkulatorFormulasResult result=calc.calculatePsychrometer(prefs.getInt("m_nFormula",0), m_dAw, m_dAi,
						getDoubleValue(textFieldT1), getDoubleValue(textFieldT2), 
						getDoubleValue(textFieldTw_Ti1), getDoubleValue(textFieldTw_Ti2),
						getDoubleValue(textFieldP1), getDoubleValue(textFieldP1_2),
						prefs.getBoolean("bIsUncertainty",false), unit_temp, unit_press);
				
				// The raw inputs are copied onto the result so the result screen can show them
				// together with the computed values.
				result.inPar1_1 = getDoubleValue(textFieldTw_Ti1);
				result.inPar1_2 = getDoubleValue(textFieldTw_Ti2);
				result.inPar2_1 = getDoubleValue(textFieldT1);
				result.inPar2_2 = getDoubleValue(textFieldT2);
				result.inP1_1 = getDoubleValue(textFieldP1);
				result.inP1_2 = getDoubleValue(textFieldP1_2);
				// This check comes after the calculation, so a field that failed to parse has
				// already gone in as 0, and its result is dropped here.
				if(inputError) return; // the input-error toast is shown
				
				if(result.bError)
				{
					Utils.showDialog(getActivity(), getString(R.string.ERROR),calc.getErrorMessage());
				}
				else
				{
					Intent intent=new Intent(getActivity(),CalculatorResultActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("result",result);
					// Type 4 tells CalculatorResultActivity which calculator produced this
					// serialised result.
					bundle.putInt("calculatorType", 4);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.hold);
				}
			}
			break;
		}
		
	}
	
	//konwertuje na double
	private double getDoubleValue(EditText editTextField) {
	  // A comma is read as the decimal separator, as on the pressure screen. Unparseable text,
	  // such as "-", yields 0 after a toast and sets inputError, which stops the calculation.
	  double doubleValue=0;
			try{
				doubleValue = Double.parseDouble(editTextField.getText().toString().replace(",", "."));
			}catch(NumberFormatException e)
			{
				inputError=true;
				Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR),getActivity()); //popup o błędzie wejściowym				
			}
		return doubleValue;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch(v.getId())
		{
		case R.id.textFieldP1:
			// Enter or D-pad centre in the pressure field runs the same path as tapping the
			// calculate button, on key-down only.
			if(event.getAction()==KeyEvent.ACTION_DOWN)
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				onClick(btnOblicz);
				return true;
			}
			break;
		}
		return false;
	}
}
