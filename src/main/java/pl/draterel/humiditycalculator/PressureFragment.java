/*
 * Converts one pressure value typed in a chosen unit into twelve output units and explains each
 * unit in a dialog. Every input is first normalised to kPa by convertToKPa using the unit index in
 * inputType, then convertFromKPa formats it back out for each output field. setType sets that
 * index and the hint, and must only run after onCreateView, because it writes to textFieldInput.
 * The decimal-count preferences are read on each resume and on each calculation, so changes made
 * elsewhere take effect without recreating the view.
 */
package pl.draterel.humiditycalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class PressureFragment extends Fragment implements View.OnClickListener,View.OnKeyListener {
    
    View rootView;
    private SharedPreferences prefs;
	EditText textFieldInput;
	ImageButton buttonChooser;
	Button btnOblicz;
	int unit_press,unit_temp;
	
	/**
	 * Unit index of the typed value; 0 selects the first entry of the pressure array until setType
	 * changes it.
	 */
	int inputType=0;

	public PressureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_pressure, container, false);
		
		prefs = Utils.getPrefs(getActivity());

		textFieldInput = (EditText) rootView.findViewById(R.id.textFieldInput);
		textFieldInput.setOnKeyListener(this);

		btnOblicz = (Button) rootView.findViewById(R.id.humidityOblicz);
		btnOblicz.setOnClickListener(this);
		buttonChooser = (ImageButton)rootView.findViewById(R.id.buttonChooser);
		buttonChooser.setOnClickListener(this);
		
		// The twelve info buttons are found by the tags "1" to "12", and each one opens the
		// explanation dialog handled in the final branch of onClick.
		for(int i=1;i<13;i++)
		{
			Button b=(Button)rootView.findViewWithTag(i+"");
			b.setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		InputFilter[] FilterArray = new InputFilter[1]; 
		// The filter is rebuilt on every resume, so a new DecimalPressIn setting (default 4)
		// applies on return to this screen.
		FilterArray[0] = new DecimalPlacesInputFilter(prefs.getInt("DecimalPressIn",4));
		textFieldInput.setFilters(FilterArray);
	}

	@Override
	public void onClick(View v) {
		
	if(v==btnOblicz)
	{
		//liczenie
		if(textFieldInput.getText().length()==0) 
		{
			Utils.toster(getActivity().getString(R.string.WYPELNIJ2),getActivity());return;
		}
		else
		{
			double inputValue;
			// A comma is accepted as the decimal separator by swapping it for a dot before
			// parsing. Text that still does not parse, such as a lone sign, stops here.
			try {
				inputValue = Double.parseDouble(textFieldInput.getText().toString().replace(",", "."));
			} catch (NumberFormatException e) {
				Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR),getActivity());return;
			}
			// Example: 1013 typed with inputType 0 becomes 101.3 kPa, and output field 1 then
			// shows 101300 at the DecimalPressOut precision.
			inputValue = convertToKPa(inputValue, inputType);

			// iteracja po textFieldach
			for(int i=1; i<13; i++) {
				String strID = "editTextOut"+i;
				// Output fields are found by the names editTextOut1 to editTextOut12; field i is
				// given unit index i-1, so its order must match the unit indexes in convertToKPa.
				int id = getResources().getIdentifier(strID, "id", getActivity().getPackageName());
				EditText et = (EditText) rootView.findViewById(id);
				et.setText(convertFromKPa(inputValue, i-1)+"");
			}
		}
	} else if (v==buttonChooser)
	{
		Intent intent = new Intent(getActivity(), ChooserListActivity.class);
		intent.putExtra("REQUEST_CODE", 2);
		// The request goes through the host activity, so it is the activity's onActivityResult
		// that receives the answer, not this fragment.
		getActivity().startActivityForResult(intent, 2);
	} else	// dialog z objaśnieniem
	{
		AlertDialog.Builder builder;
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		}
		else
		{
			builder = new AlertDialog.Builder(getActivity());
		}	
		// Any other clicked view is taken to be a tagged info button; its tag picks the string
		// resource PRESS1 to PRESS12.
		builder.setMessage(getString(getResources().getIdentifier("PRESS"+v.getTag(), "string", getActivity().getPackageName())))
	               .setTitle(R.string.information);
		// Add the buttons
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
           }
       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch(v.getId())
		{
		case R.id.textFieldInput:
			// Only key-down is acted on, so a single Enter press runs the calculation once;
			// returning true consumes the key.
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
	
	
	// ustawia typ wartości wejściowej i podpowiedź
	public void setType(int input)
	{
		inputType=input;
		String[] pressure = getResources().getStringArray(R.array.pressure);
		// The input index is also used as the position in the pressure string array, so the array
		// order must match the unit indexes below.
		textFieldInput.setHint(pressure[input]);
	}
	
	/**
	 * Multiplies or divides by a fixed factor per unit index to reach kPa; an index outside 0 to
	 * 11 passes the value through unchanged.
	 */
	private double convertToKPa(double dPress, int whichField)
	{
		if(whichField==1) dPress=dPress/1000;		// Pa
		else if(whichField==0) dPress=dPress/10;	//hPa, mbar
		else if(whichField==2) {}							//kPa
		else if(whichField==3) dPress=dPress*1000;	// MPa
		else if(whichField==4) dPress=dPress*100;
		else if(whichField==6) dPress=dPress/7.50062;	// Torr
		else if(whichField==7) dPress=dPress/7500.62;
		else if(whichField==8) dPress=dPress/0.00986923;	//	atm
		else if(whichField==9) dPress=dPress*980665/10000;//	at
		else if(whichField==5) dPress=dPress*980665/100000000;
		else if(whichField==10) dPress=dPress*6.89475729;
		else if(whichField==11) dPress=dPress*478/10000;
		return dPress;
	}
	
	/**
	 * Applies the inverse of each convertToKPa factor, so each index must use the same factor in
	 * both methods, and rounds to DecimalPressOut places (default 4); an unknown index prints the
	 * kPa value.
	 */
	private String convertFromKPa(double dPress, int whichField)
	{		
		String format = "%."+prefs.getInt("DecimalPressOut", 4)+"f";
		
		if(whichField==1) return String.format(format, dPress*1000);		// Pa
		else if(whichField==0) return String.format(format, dPress*10);	//hPa, mbar
		else if(whichField==2) return String.format(format, dPress);			//kPa
		else if(whichField==3) return String.format(format, dPress/1000);	// MPa
		else if(whichField==4) return String.format(format, dPress/100);
		else if(whichField==6) return String.format(format, dPress*7.50062);	// Torr
		else if(whichField==7) return String.format(format, dPress*7500.62);
		else if(whichField==8) return String.format(format, dPress*0.00986923);	//	atm
		else if(whichField==9) return String.format(format, dPress/980665*10000);//	at
		else if(whichField==5) return String.format(format, dPress/980665*100000000);
		else if(whichField==10) return String.format(format, dPress/6.89475729);
		else if(whichField==11) return String.format(format, dPress/478*10000);
		else return String.format(format,dPress);
	}
}
