/*
 * Derives a coefficient from four measured values and lets the user store it in shared
 * preferences. The "section" argument picks one of two variants: 0 uses the Tw/DP hints,
 * findAWater and the m_dAw key, and any other value uses Ti/FP and the m_dAi key. Units come from
 * the preferences once, when the view is created. A regulacja click computes and range-checks the
 * result, and only a success enables ustaw. Ustaw writes the value and sets constSet, so onPause
 * leaves the default flags untouched.
 */
package pl.draterel.humiditycalculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SettingsRegulationFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
	
	/**
	 * Shared with onPause and onClick; they read the unit, formula and coefficient keys from it
	 * and write the coefficient and its use-default flag.
	 */
	private SharedPreferences prefs;
	private EditText textFieldT;
	private EditText textFieldTw;
	private EditText textFieldDP;
	private EditText textFieldPb;
	private EditText textFieldResult;
	private TextView textFieldDP_Unit;
	private TextView textFieldPb_Unit;
	private TextView textFieldT_Unit;
	private TextView textFieldTw_Unit;
	private TextView textFieldTwHelp;
	private TextView textFieldDPHelp;
	private Button ustawButton;
	private Button regulacjaButton;
	private TextView regTitleResult;
	/**
	 * Taken from the fragment arguments; getInt yields 0 when the key is absent, which selects the
	 * m_dAw variant.
	 */
	private int section;
	/**
	 * Starts at -1, outside the accepted range; it holds the last computed coefficient, which
	 * ustaw writes out as text.
	 */
	private double result = -1.0;
	/**
	 * Set only by a successful ustaw click and cleared in onResume, so each visit must store again
	 * to skip the repair in onPause.
	 */
	private boolean constSet;
	private boolean inputError; // set by getDoubleValue when a field does not parse
	/**
	 * Unit indices: 0..3 for pressure and 0..2 for temperature label the fields; any other value
	 * leaves the unit labels as the layout has them.
	 */
	private int unit_press;
	private int unit_temp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_regulation, container, false);
		prefs = Utils.getPrefs(getActivity());
		// getArguments() must be non-null here or this line throws.
		section = getArguments().getInt("section");
		
		unit_press = prefs.getInt("KALK_UNIT_PRESS", 0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP", 0);
		
		regTitleResult = (TextView)rootView.findViewById(R.id.regTitleResult);
		textFieldT_Unit = (TextView)rootView.findViewById(R.id.textFieldT_Unit);
		textFieldTw_Unit = (TextView)rootView.findViewById(R.id.textFieldTw_Unit);
		textFieldDP_Unit = (TextView)rootView.findViewById(R.id.textFieldDP_Unit);
		textFieldPb_Unit = (TextView)rootView.findViewById(R.id.textFieldPb_Unit);
		textFieldTwHelp = (TextView)rootView.findViewById(R.id.textFieldTwHelp);
		textFieldDPHelp = (TextView)rootView.findViewById(R.id.textFieldDPHelp);
		textFieldT = (EditText)rootView.findViewById(R.id.textFieldT);
		textFieldTw = (EditText)rootView.findViewById(R.id.textFieldTw);
		textFieldDP = (EditText)rootView.findViewById(R.id.textFieldDP);
		textFieldPb = (EditText)rootView.findViewById(R.id.textFieldPb);
		textFieldResult = (EditText)rootView.findViewById(R.id.textFieldResult);
		
		// Only the last input field listens for keys, so Enter there runs the calculation.
		textFieldPb.setOnKeyListener(this);
		
		ustawButton = (Button)rootView.findViewById(R.id.ustaw);
		regulacjaButton = (Button)rootView.findViewById(R.id.regulacja);
		
		ustawButton.setOnClickListener(this);
		regulacjaButton.setOnClickListener(this);
		
		if (section == 0)
		{
			regTitleResult.setText(getActivity().getString(R.string.UST_NADOWDA));
			textFieldTw.setHint("Tw");
			textFieldDP.setHint("DP");
			textFieldTwHelp.setText(R.string.UST_TEMP_MOKR);
			textFieldDPHelp.setText(R.string.UST_TEMP_ROS);
		}
		else
		{
			regTitleResult.setText(getActivity().getString(R.string.UST_NADLODEM));
			textFieldTw.setHint("Ti");
			textFieldDP.setHint("FP");
			textFieldTwHelp.setText(R.string.UST_TEMP_MOKR_LOD);
			textFieldDPHelp.setText(R.string.UST_TEMP_SZRON);
		}
		
		switch (unit_temp)
		{
			case 0:
				textFieldT_Unit.setText("°C");
				textFieldTw_Unit.setText("°C");
				textFieldDP_Unit.setText("°C");
				break;
			case 1:
				textFieldT_Unit.setText("K");
				textFieldTw_Unit.setText("K");
				textFieldDP_Unit.setText("K");
				break;
			case 2:
				textFieldT_Unit.setText("°F");
				textFieldTw_Unit.setText("°F");
				textFieldDP_Unit.setText("°F");
				break;
		}
		
		switch (unit_press)
		{
			case 0:
				textFieldPb_Unit.setText("hPa, mbar");
				break;
			case 1:
				textFieldPb_Unit.setText("kPa");
				break;
			case 2:
				textFieldPb_Unit.setText("MPa");
				break;
			case 3:
				textFieldPb_Unit.setText("mmHg");
				break;
		}
		
		// Stays disabled until a calculation passes the range check in onClick.
		ustawButton.setEnabled(false);
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		// If the user left without storing and the custom-value flag is off while no value was
		// ever saved, the flag is set back to true. Readers then use -1 instead of a missing key.
		// An absent flag counts as true, because getBoolean defaults to true.
		if (!constSet) {
			// Ustaw default'owe Aw/Ai jesli nie istnieja
			SharedPreferences.Editor editor = prefs.edit();
			if (section == 0) {
				if (!prefs.getBoolean("m_dAw_use_default", true)
						&& !prefs.contains("m_dAw"))
				{
					editor.putBoolean("m_dAw_use_default", true);
				}
			} else {
				if (!prefs.getBoolean("m_dAi_use_default", true)
						&& !prefs.contains("m_dAi"))
				{
					editor.putBoolean("m_dAi_use_default", true);
				}
			}
			// commit() writes synchronously; it runs even when nothing was put.
			editor.commit();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		constSet = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v instanceof Button) {	
	    switch(v.getId()) 	{
	        case R.id.ustaw:
	        	SharedPreferences.Editor editor = prefs.edit();
	        	if (section == 0)
	        	{
	        		// The number is stored as its Java string form, for example "6.62E-4". Readers
	        		// turn it back with Double.parseDouble, which accepts that form.
	        		editor.putString("m_dAw", ""+result);
	        	}
	        	else
	        	{
	        		editor.putString("m_dAi", ""+result);
	        	}
	        	editor.commit();
	        	constSet = true;
	        	((SettingsActivity)getActivity()).setContent(0,0);
	            break;
	        case R.id.regulacja:
	        	// All four fields are required; with any one empty, only a toast is shown and
	        	// result is unchanged.
	        	if (textFieldT.length() != 0 && textFieldTw.length() != 0 && textFieldDP.length() != 0 && textFieldPb.length() != 0)
	        	{
	        		// -1.0 is passed when the default flag is set or the stored text fails to
	        		// parse; an absent key also gives "-1".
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
					
	        		Calculator calc = new Calculator(getActivity());
	        		// Cleared before the arguments are evaluated, so a getDoubleValue failure on
	        		// any of the four fields marks this attempt.
	        		inputError = false;
	        		// Only sections 0 and 1 compute; any other value keeps the previous result,
	        		// which is then range-checked again.
	        		switch (section)
	        		{
	        			case 0:
	        				result = calc.findAWater(prefs.getInt("m_nFormula", 0), m_dAw, m_dAi, getDoubleValue(textFieldT), getDoubleValue(textFieldTw), getDoubleValue(textFieldDP), getDoubleValue(textFieldPb), unit_temp, unit_press);
	        				break;
	        			case 1:
	        				result = calc.findAIce(prefs.getInt("m_nFormula", 0), m_dAw, m_dAi, getDoubleValue(textFieldT), getDoubleValue(textFieldTw), getDoubleValue(textFieldDP), getDoubleValue(textFieldPb), unit_temp, unit_press);
	        				break;
	        		}
	        		// accepted coefficient range is 0.00045 .. 0.001, from inputs that all parse
	        		if (inputError || result < 0.00045 || result > 0.001)
	        		{
	        			Utils.showDialog(getActivity(), getString(R.string.ERROR), getString(R.string.IDS_INPUT_DATA_ERROR));
	        			// Disabling here stops a rejected value from being stored, since result
	        			// already holds it.
	        			ustawButton.setEnabled(false);
	        		}
	        		else
	        		{
	        			// Ten decimals in the default locale: 0.000662 shows as 0.0006620000 with
	        			// a dot separator.
	        			textFieldResult.setText(""+String.format("%.10f", result));
	        			ustawButton.setEnabled(true);
	        		}
	        	}
	        	else
	        		Utils.toster(getActivity().getString(R.string.WYPELNIJ), getActivity());
	            break;
	    }
		}
	}
	
	/**
	 * Reads a comma as the decimal separator. Returns 0 for text that doesn't parse, after showing
	 * a toast, and sets inputError, so the result is refused.
	 */
	private double getDoubleValue(EditText editTextField)
	{
		double dEText = 0;
		try {
			// "12,5" becomes "12.5" and parses to 12.5, but "1,2,5" becomes "1.2.5" and fails.
			dEText = Double.parseDouble(editTextField.getText().toString().replace(",", "."));
		} catch (NumberFormatException e) {
			inputError = true;
			Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR), getActivity());
		}
		return dEText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(v.getId() == R.id.textFieldPb)
		{
			// Only the key-down half is handled, so one press triggers one calculation rather than
			// two.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode) {
				
				// Falls through to ENTER, so the d-pad center key also runs the calculation;
				// returning true keeps the key from the text field.
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// button pressed
				case KeyEvent.KEYCODE_ENTER:
					onClick(regulacjaButton);
					return true;
				}
			}
		}
		return false;
	}

}
