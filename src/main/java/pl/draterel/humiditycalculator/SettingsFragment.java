/*
 * Shows the calculator's settings screen and keeps every option in SharedPreferences. onCreateView
 * inflates the layout, looks up each widget and registers the fragment as their click listener.
 * onResume copies the stored values into the widgets through setDefault, and radio or checkbox
 * clicks write and commit their value at once. onPause writes back the two free-entry numeric
 * fields and the eight decimal-place fields. All writes go through the one shared editor, so
 * onCreateView must have run before any other method touches the fields.
 */
package pl.draterel.humiditycalculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Klasa wyśrodkowana względem interfejsu użytkownika aktywności {class @SettingsActivity}.
 * Jest odpowiedzialna za pokazanie opcji nastaw programu oraz obsługę tych opcji.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Editable only in "user" mode; its text is stored verbatim as a string under "m_dAw" (ice:
	 * "m_dAi"), and it is emptied and disabled in default mode.
	 */
	private EditText textFieldWater;
	private EditText textFieldIce;

	/**
	 * Decimal-place counts, each pair stored as ints under an "...In" and "...Out" key.
	 */
	private EditText textFieldDecimalHum1;
	private EditText textFieldDecimalHum2;

	private EditText textFieldDecimalZaw1;
	private EditText textFieldDecimalZaw2;

	private EditText textFieldDecimalPsy1;
	private EditText textFieldDecimalPsy2;

	private EditText textFieldDecimalPress1;
	private EditText textFieldDecimalPress2;

	/**
	 * Open a further settings screen through SettingsActivity; enabled only while the matching
	 * field is in user mode.
	 */
	private Button waterRegulate;
	private Button iceRegulate;

	private RadioButton radio_default_water;
	private RadioButton radio_user_water;

	private RadioButton radio_default_ice;
	private RadioButton radio_user_ice;

	private RadioButton radio_wzory1;
	private RadioButton radio_wzory2;

	private RadioButton radio_temp1;
	private RadioButton radio_temp2;
	private RadioButton radio_temp3;

	private RadioButton radio_press1;
	private RadioButton radio_press2;
	private RadioButton radio_press3;
	private RadioButton radio_press4;

	private RadioButton radio_ent1;
	private RadioButton radio_ent2;

	private CheckBox checkbox_niepewnosc;

	private SharedPreferences prefs;
	/**
	 * Created once per view and reused everywhere, so each commit() writes every edit queued on it
	 * so far, including edits queued by other methods.
	 */
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_settings,
				container, false);
		prefs = Utils.getPrefs(getActivity());
		editor = prefs.edit();

		textFieldWater = (EditText) rootView.findViewById(R.id.textFieldWater);
		textFieldIce = (EditText) rootView.findViewById(R.id.textFieldIce);

		textFieldDecimalHum1 = (EditText) rootView.findViewById(R.id.textFieldDecimalHum1);
		textFieldDecimalHum2 = (EditText) rootView.findViewById(R.id.textFieldDecimalHum2);

		textFieldDecimalZaw1 = (EditText) rootView.findViewById(R.id.textFieldDecimalZaw1);
		textFieldDecimalZaw2 = (EditText) rootView.findViewById(R.id.textFieldDecimalZaw2);

		textFieldDecimalPsy1 = (EditText) rootView.findViewById(R.id.textFieldDecimalPsy1);
		textFieldDecimalPsy2 = (EditText) rootView.findViewById(R.id.textFieldDecimalPsy2);

		textFieldDecimalPress1 = (EditText) rootView.findViewById(R.id.textFieldDecimalPress1);
		textFieldDecimalPress2 = (EditText) rootView.findViewById(R.id.textFieldDecimalPress2);
		
		waterRegulate = (Button) rootView.findViewById(R.id.waterRegulate);
		iceRegulate = (Button) rootView.findViewById(R.id.iceRegulate);

		radio_default_water = (RadioButton) rootView.findViewById(R.id.radio_default_water);
		radio_user_water = (RadioButton) rootView.findViewById(R.id.radio_user_water);

		radio_default_ice = (RadioButton) rootView.findViewById(R.id.radio_default_ice);
		radio_user_ice = (RadioButton) rootView.findViewById(R.id.radio_user_ice);

		radio_wzory1 = (RadioButton) rootView.findViewById(R.id.radio_wzory1);
		radio_wzory2 = (RadioButton) rootView.findViewById(R.id.radio_wzory2);

		radio_temp1 = (RadioButton) rootView.findViewById(R.id.radio_temp1);
		radio_temp2 = (RadioButton) rootView.findViewById(R.id.radio_temp2);
		radio_temp3 = (RadioButton) rootView.findViewById(R.id.radio_temp3);

		radio_press1 = (RadioButton) rootView.findViewById(R.id.radio_press1);
		radio_press2 = (RadioButton) rootView.findViewById(R.id.radio_press2);
		radio_press3 = (RadioButton) rootView.findViewById(R.id.radio_press3);
		radio_press4 = (RadioButton) rootView.findViewById(R.id.radio_press4);

		radio_ent1 = (RadioButton) rootView.findViewById(R.id.radio_ent1);
		radio_ent2 = (RadioButton) rootView.findViewById(R.id.radio_ent2);

		checkbox_niepewnosc = (CheckBox) rootView.findViewById(R.id.checkbox_niepewnosc);

		// Every radio button, both buttons and the checkbox are routed to onClick.
		radio_default_water.setOnClickListener(this);
		radio_user_water.setOnClickListener(this);

		radio_default_ice.setOnClickListener(this);
		radio_user_ice.setOnClickListener(this);

		radio_wzory1.setOnClickListener(this);
		radio_wzory2.setOnClickListener(this);

		radio_temp1.setOnClickListener(this);
		radio_temp2.setOnClickListener(this);
		radio_temp3.setOnClickListener(this);

		radio_press1.setOnClickListener(this);
		radio_press2.setOnClickListener(this);
		radio_press3.setOnClickListener(this);
		radio_press4.setOnClickListener(this);

		radio_ent1.setOnClickListener(this);
		radio_ent2.setOnClickListener(this);

		waterRegulate.setOnClickListener(this);
		iceRegulate.setOnClickListener(this);

		checkbox_niepewnosc.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		// RadioButton and CheckBox both extend Button, so they must be tested first; reordering
		// would send them into the Button switch, where they match no case.
		if (v instanceof RadioButton) {
			onRadioButtonClicked(v);
		} else if (v instanceof CheckBox) {
			onCheckboxClicked(v);
		} else if (v instanceof Button) {

				// The casts assume the host activity is SettingsActivity, otherwise a
				// ClassCastException is thrown; the water button passes 0 and the ice button 1 as
				// the second argument.
				switch (v.getId()) {
				case R.id.waterRegulate:
					((SettingsActivity) getActivity()).setContent(1, 0);
					break;
				case R.id.iceRegulate:
					((SettingsActivity) getActivity()).setContent(1, 1);
					break;
				}
		}

	}

	@Override
	public void onResume() {

		// Reloads all widgets from prefs on every resume, so the screen always reflects stored
		// state rather than leftover widget text.
		setDefault();

		super.onResume();
	}

	@Override
	public void onPause() {

		// A zero (or unparsable) value switches the field back to its default
		if (textFieldWater.length() > 0) {
			// An empty field is skipped entirely, leaving both the stored value and the
			// use-default flag unchanged; e.g. "0.0" or "abc" gives 0, which sets the flag,
			// removes the value and disables the field.
			if (getDoubleValue(textFieldWater) == 0) {
				editor.putBoolean("m_dAw_use_default", true);
				editor.remove("m_dAw");

				// setDAWfield commits by itself, so the flag queued just above is already saved
				// here, before the final commit.
				setDAWfield(true);
			} else {
				// The raw text is stored, not the parsed number, so "1.50" is kept exactly as
				// typed and shown again in user mode.
				editor.putString("m_dAw", ""
						+ textFieldWater.getText().toString());

			}
		}

		if (textFieldIce.length() > 0) {
			if (getDoubleValue(textFieldIce) == 0) {
				editor.putBoolean("m_dAi_use_default", true);
				editor.remove("m_dAi");

				setDAIfield(true);
			} else {
				editor.putString("m_dAi", "" + textFieldIce.getText().toString());

			}
		}

		// getIntegerValue returns 0 for empty or non-integer text, so clearing a decimal field
		// saves 0 instead of keeping the previous count.
		editor.putInt("DecimalHumIn", getIntegerValue(textFieldDecimalHum1));
		editor.putInt("DecimalHumOut", getIntegerValue(textFieldDecimalHum2));

		editor.putInt("DecimalContIn", getIntegerValue(textFieldDecimalZaw1));
		editor.putInt("DecimalContOut", getIntegerValue(textFieldDecimalZaw2));

		editor.putInt("DecimalPsychIn", getIntegerValue(textFieldDecimalPsy1));
		editor.putInt("DecimalPsychOut", getIntegerValue(textFieldDecimalPsy2));

		editor.putInt("DecimalPressIn", getIntegerValue(textFieldDecimalPress1));
		editor.putInt("DecimalPressOut", getIntegerValue(textFieldDecimalPress2));

		// Commits the decimal counts together with any water/ice edits queued above.
		editor.commit();

		super.onPause();
	}

	/**
	 * Metoda wyodrębniająca daną {@value Double} z obiektu {@link EditText
	 * editTextField}
	 */
	private double getDoubleValue(EditText editTextField) {
		// Starts at 0 so a parse failure returns 0, which onPause treats as "switch back to
		// default".
		double value = 0;

		try {
			value = Double.parseDouble(editTextField.getText().toString());
		} catch (NumberFormatException nfe) {
			// One toast per unparsable field; the value is still returned as 0.
			Utils.toster(getActivity().getString(R.string.IDS_INPUT_DATA_ERROR), getActivity());
		}

		return value;

	}

	/**
	 * Metoda wyodrębniająca daną {@value Integer} z obiektu {@link EditText
	 * editTextField}
	 */
	private int getIntegerValue(EditText editTextField) {
		int value = 0;

		try {
			// parseInt rejects decimals and values beyond the int range, e.g. "3.0" or
			// "99999999999" give a toast and 0.
			value = Integer.parseInt(editTextField.getText().toString());
		} catch (NumberFormatException nfe) {
			Utils.toster(getString(R.string.IDS_INPUT_DATA_ERROR), getActivity());
		}

		return value;

	}

	/**
	 * Metoda pobierająca ustawienia wartości domyślnych z pamięci aplikacji
	 * (PREFS).
	 */
	private void setDefault() {

		/**
		 * restore/setup Water setting
		 */

		// dAw SETUP
		if (prefs.getBoolean("m_dAw_use_default", true)) {

			// The flag defaults to true when absent, so before anything is saved the field starts
			// in default mode.
			setDAWfield(true);

			radio_default_water.setChecked(true);
			radio_user_water.setChecked(false);
		} else {

			setDAWfield(false);

			radio_default_water.setChecked(false);
			radio_user_water.setChecked(true);
		}

		if (prefs.getBoolean("m_dAi_use_default", true)) {

			setDAIfield(true);

			radio_default_ice.setChecked(true);
			radio_user_ice.setChecked(false);
		} else {

			setDAIfield(false);

			radio_default_ice.setChecked(false);
			radio_user_ice.setChecked(true);
		}

		// Any nonzero stored value selects the second formula radio.
		if (prefs.getInt("m_nFormula", 0) == 0) {
			radio_wzory1.setChecked(true);
			radio_wzory2.setChecked(false);
		} else {
			radio_wzory1.setChecked(false);
			radio_wzory2.setChecked(true);
		}

		// Codes follow the order used in onRadioButtonClicked (0 to 2); a stored value outside
		// that range matches no case and leaves the radios as they were.
		switch (prefs.getInt("KALK_UNIT_TEMP", 0)) {
		case 0:
			radio_temp1.setChecked(true);
			radio_temp2.setChecked(false);
			radio_temp3.setChecked(false);
			break;
		case 1:
			radio_temp1.setChecked(false);
			radio_temp2.setChecked(true);
			radio_temp3.setChecked(false);
			break;
		case 2:
			radio_temp1.setChecked(false);
			radio_temp2.setChecked(false);
			radio_temp3.setChecked(true);
			break;
		}

		// Pressure codes 0 to 3 map to radio_press1 to radio_press4 in order.
		switch (prefs.getInt("KALK_UNIT_PRESS", 0)) {
		case 0:
			radio_press1.setChecked(true);
			radio_press2.setChecked(false);
			radio_press3.setChecked(false);
			radio_press4.setChecked(false);
			break;
		case 1:
			radio_press1.setChecked(false);
			radio_press2.setChecked(true);
			radio_press3.setChecked(false);
			radio_press4.setChecked(false);
			break;
		case 2:
			radio_press1.setChecked(false);
			radio_press2.setChecked(false);
			radio_press3.setChecked(true);
			radio_press4.setChecked(false);
			break;
		case 3:
			radio_press1.setChecked(false);
			radio_press2.setChecked(false);
			radio_press3.setChecked(false);
			radio_press4.setChecked(true);
			break;
		}

		switch (prefs.getInt("KALK_UNIT_ENT", 0)) {
		case 0:
			radio_ent1.setChecked(true);
			radio_ent2.setChecked(false);
			break;
		case 1:
			radio_ent1.setChecked(false);
			radio_ent2.setChecked(true);
			break;
		}

		// Absent keys fall back to 3 decimal places, and to 4 for pressure.
		textFieldDecimalHum1.setText("" + prefs.getInt("DecimalHumIn", 3));
		textFieldDecimalHum2.setText("" + prefs.getInt("DecimalHumOut", 3));

		textFieldDecimalZaw1.setText("" + prefs.getInt("DecimalContIn", 3));
		textFieldDecimalZaw2.setText("" + prefs.getInt("DecimalContOut", 3));

		textFieldDecimalPsy1.setText("" + prefs.getInt("DecimalPsychIn", 3));
		textFieldDecimalPsy2.setText("" + prefs.getInt("DecimalPsychOut", 3));

		textFieldDecimalPress1.setText("" + prefs.getInt("DecimalPressIn", 4));
		textFieldDecimalPress2.setText("" + prefs.getInt("DecimalPressOut", 4));

		if (prefs.getBoolean("bIsUncertainty", false)) {
			checkbox_niepewnosc.setChecked(true);
		} else {
			checkbox_niepewnosc.setChecked(false);
		}

	}

	/**
	 * Metoda podpinająca właściwe dane do pola (i jego statusu) textFieldWater
	 * (nastawa wody).
	 */
	private void setDAWfield(boolean withDefault) {
										
		// Default mode discards the stored user value for good, so switching back to user mode
		// later shows an empty field.
		if (withDefault) { // CHECKED

			// The hint is visible only because the text is cleared just below.
			textFieldWater.setHint(R.string.DEFAULT);

			textFieldWater.setEnabled(false);
			textFieldWater.setFocusable(false);
			textFieldWater.setFocusableInTouchMode(false);

			textFieldWater.setText("");
			textFieldWater.clearFocus();

			// This commit also flushes whatever the caller queued on the shared editor, such as
			// the use-default flag.
			editor.remove("m_dAw");
			editor.commit();

			waterRegulate.setEnabled(false);

		} else { // UNCHECKED: entering data by user
			
			waterRegulate.setEnabled(true);

			// Fills the field only when a value exists; otherwise it keeps its current text, which
			// is empty after default mode.
			if (prefs.contains("m_dAw")) {
				textFieldWater.setText("" + prefs.getString("m_dAw", "-1"));
			}

			textFieldWater.setEnabled(true);
			textFieldWater.setFocusableInTouchMode(true);
			textFieldWater.setFocusable(true);

		}

	}

	/**
	 * Metoda podpinająca właściwe dane do pola (i jego statusu) textFieldIce
	 * (nastawa lodu).
	 */
	private void setDAIfield(boolean withDefault) {

		// Same steps as setDAWfield, but for the ice field, the "m_dAi" key and iceRegulate.
		if (withDefault) { // CHECKED

			textFieldIce.setHint(R.string.DEFAULT);

			textFieldIce.setEnabled(false);
			textFieldIce.setFocusable(false);
			textFieldIce.setFocusableInTouchMode(false);

			textFieldIce.setText("");
			textFieldIce.clearFocus();

			editor.remove("m_dAi");
			editor.commit();

			iceRegulate.setEnabled(false);

		} else { // UNCHECKED: entering data by user

			iceRegulate.setEnabled(true);

			if (prefs.contains("m_dAi")) {
				textFieldIce.setText("" + prefs.getString("m_dAi", "-1"));
			}

			textFieldIce.setEnabled(true);
			textFieldIce.setFocusableInTouchMode(true);
			textFieldIce.setFocusable(true);

		}

	}

	/**
	 * Reached through onClick after the toggle, so isChecked() is already the new state.
	 */
	public void onCheckboxClicked(View view) {
		// Is the checkbox now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_niepewnosc:
			// Stores the new checked state under "bIsUncertainty", which setDefault reads back.
			if (checked)
				editor.putBoolean("bIsUncertainty", true);
			else
				editor.putBoolean("bIsUncertainty", false);
			break;

		}

		// Commits at once, so the choice persists even without onPause running.
		editor.commit();

	}

	/**
	 * Each case writes only when the button ends up checked; clicking an already-checked radio
	 * simply stores the same code again.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		// The water and ice cases also switch the text field's mode; setDAWfield/setDAIfield
		// commit, so the flag is saved before the final commit.
		case R.id.radio_default_water:
			if (checked) {
				editor.putBoolean("m_dAw_use_default", true);

				setDAWfield(true);
			}
			break;
		case R.id.radio_user_water:
			if (checked) {
				editor.putBoolean("m_dAw_use_default", false);

				setDAWfield(false);
			}

			break;
		case R.id.radio_default_ice:
			if (checked) {
				editor.putBoolean("m_dAi_use_default", true);

				setDAIfield(true);
			}
			break;
		case R.id.radio_user_ice:
			if (checked) {
				editor.putBoolean("m_dAi_use_default", false);

				setDAIfield(false);
			}

			break;
		case R.id.radio_wzory1:
			if (checked) {
				// Integer codes here must stay in step with the switches in setDefault, which turn
				// them back into checked radios.
				editor.putInt("m_nFormula", 0);
			}
			break;
		case R.id.radio_wzory2:
			if (checked) {
				editor.putInt("m_nFormula", 1);
			}
			break;
		case R.id.radio_temp1:
			if (checked) {
				editor.putInt("KALK_UNIT_TEMP", 0);
			}
			break;
		case R.id.radio_temp2:
			if (checked) {
				editor.putInt("KALK_UNIT_TEMP", 1);
			}
			break;
		case R.id.radio_temp3:
			if (checked) {
				editor.putInt("KALK_UNIT_TEMP", 2);
			}
			break;

		case R.id.radio_press1:
			if (checked) {
				editor.putInt("KALK_UNIT_PRESS", 0);
			}
			break;
		case R.id.radio_press2:
			if (checked) {
				editor.putInt("KALK_UNIT_PRESS", 1);
			}
			break;
		case R.id.radio_press3:
			if (checked) {
				editor.putInt("KALK_UNIT_PRESS", 2);
			}
			break;
		case R.id.radio_press4:
			if (checked) {
				editor.putInt("KALK_UNIT_PRESS", 3);
			}
			break;

		case R.id.radio_ent1:
			if (checked) {
				editor.putInt("KALK_UNIT_ENT", 0);
			}
			break;
		case R.id.radio_ent2:
			if (checked) {
				editor.putInt("KALK_UNIT_ENT", 1);
			}
			break;

		}

		// Commits the choice immediately, independent of onPause.
		editor.commit();

	}

}
