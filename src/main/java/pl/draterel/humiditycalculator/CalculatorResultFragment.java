/*
 * Shows a finished humidity calculation as a grid of text fields. It reads a serialized result and
 * display flags from the fragment arguments. It then picks either the over-water or the over-ice
 * member set, converts temperatures and enthalpy into the units saved in preferences, and formats
 * every number to precOut decimal places. The call order in onCreateView matters: prefs is loaded
 * first, then setDefaultUnits sets the unit codes the conversions use, and only then are the
 * fields filled. Ten buttons tagged "1" to "10" open help dialogs through onClick.
 */
package pl.draterel.humiditycalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CalculatorResultFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Assigned in onCreateView before setDefaultUnits reads the unit codes from it.
	 */
	private SharedPreferences prefs;
	/**
	 * With tabs == 1, each flag alone selects its block. With tabs == 2, water also needs section
	 * 1 and ice needs section 2.
	 */
	private boolean showWater;
	private boolean showIce;
	private int section;
	private int tabs;
	/**
	 * Decimal places for every displayed number; 3 when the argument is absent.
	 */
	private int precOut;
	/**
	 * Enthalpy unit code read from prefs (0 kcal/kg, 1 kJ/kg), used for the label and for every
	 * convertFromKcalKg call.
	 */
	private int unit_ent;
	/**
	 * Temperature unit code (0 °C, 1 K, 2 °F), used for the labels and every temperature
	 * conversion.
	 */
	private int unit_temp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result, container,
				false);

		// The arguments must hold a CKalkulatorFormulasResult under "result". Every getArguments()
		// call below reads the same bundle.
		CKalkulatorFormulasResult result = (CKalkulatorFormulasResult) getArguments()
				.getSerializable("result");

		prefs = Utils.getPrefs(getActivity());

		showWater = getArguments().getBoolean("showWater");
		showIce = getArguments().getBoolean("showIce");
		tabs = getArguments().getInt("tabs");
		section = getArguments().getInt("section");
		precOut = getArguments().getInt("precOut", 3);

		// Must run before the fields are filled, because it sets unit_temp and unit_ent, which the
		// conversions below depend on.
		setDefaultUnits(rootView);
		setTitle(rootView);

		EditText textFieldDP_DF1 = (EditText) rootView
				.findViewById(R.id.textFieldDP_DF1);
		EditText textFieldDP_DF2 = (EditText) rootView
				.findViewById(R.id.textFieldDP_DF2);
		EditText textFieldT1 = (EditText) rootView.findViewById(R.id.textFieldT1);
		EditText textFieldT2 = (EditText) rootView.findViewById(R.id.textFieldT2);
		EditText textFieldRH1 = (EditText) rootView
				.findViewById(R.id.textFieldRH1);
		EditText textFieldRH2 = (EditText) rootView
				.findViewById(R.id.textFieldRH2);
		EditText textFieldPPMV1 = (EditText) rootView
				.findViewById(R.id.textFieldPPMV1);
		EditText textFieldPPMV2 = (EditText) rootView
				.findViewById(R.id.textFieldPPMV2);
		EditText textFieldPPMW1 = (EditText) rootView
				.findViewById(R.id.textFieldPPMW1);
		EditText textFieldPPMW2 = (EditText) rootView
				.findViewById(R.id.textFieldPPMW2);
		EditText textFieldX1 = (EditText) rootView.findViewById(R.id.textFieldX1);
		EditText textFieldX2 = (EditText) rootView.findViewById(R.id.textFieldX2);
		EditText textFieldL1 = (EditText) rootView.findViewById(R.id.textFieldL1);
		EditText textFieldL2 = (EditText) rootView.findViewById(R.id.textFieldL2);
		EditText textFieldWVP1 = (EditText) rootView
				.findViewById(R.id.textFieldWVP1);
		EditText textFieldWVP2 = (EditText) rootView
				.findViewById(R.id.textFieldWVP2);
		EditText textFieldSWVP1 = (EditText) rootView
				.findViewById(R.id.textFieldSWVP1);
		EditText textFieldSWVP2 = (EditText) rootView
				.findViewById(R.id.textFieldSWVP2);
		EditText textFieldTW1 = (EditText) rootView.findViewById(R.id.textFieldTW1);
		EditText textFieldTW2 = (EditText) rootView.findViewById(R.id.textFieldTW2);

		// For precOut 3 this gives "%.3f", so 21.4567 shows as "21.457". String.format uses the
		// default locale, so some devices show a comma as the decimal separator.
		String decimalFormat = "%." + precOut + "f";

		Calculator calc = new Calculator(getActivity());
		// Fills the column from the water members. If tabs == 1 and both flags are true, the ice
		// block below also runs and overwrites these texts. If neither block runs, the fields keep
		// the layout's text.
		if ((showWater && tabs == 1) || (showWater && tabs == 2 && section == 1)) {
			// Temperatures are held in °C and converted with unit_temp. The paired ...Prec value
			// goes through convertFromOneC instead of convertFromC.
			textFieldDP_DF1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromC(result.dDewpointW,
											unit_temp)));
			textFieldDP_DF2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dDewpointWPrec, unit_temp)));

			textFieldT1.setText(""
					+ String.format(decimalFormat,
							calc.convertFromC(result.dTempW, unit_temp)));
			textFieldT2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dTempWPrec, unit_temp)));

			// RH, PPMV, PPMW, X, WVP and SWVP values are formatted as stored, with no unit
			// conversion.
			textFieldRH1.setText("" + String.format(decimalFormat, result.dRHW));
			textFieldRH2
					.setText("" + String.format(decimalFormat, result.dRHWPrec));

			textFieldPPMV1.setText(""
					+ String.format(decimalFormat, result.dPPMVW));
			textFieldPPMV2.setText(""
					+ String.format(decimalFormat, result.dPPMVWPrec));

			textFieldPPMW1.setText(""
					+ String.format(decimalFormat, result.dPPMWW));
			textFieldPPMW2.setText(""
					+ String.format(decimalFormat, result.dPPMWWPrec));

			textFieldX1.setText("" + String.format(decimalFormat, result.dXW));
			textFieldX2.setText("" + String.format(decimalFormat, result.dXWPrec));

			// Enthalpy is held in kcal/kg and converted to the unit chosen by unit_ent.
			textFieldL1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromKcalKg(result.dEntW,
											unit_ent)));
			textFieldL2.setText(""
					+ String.format(decimalFormat, calc.convertFromKcalKg(
							result.dEntWPrec, unit_ent)));

			textFieldWVP1
					.setText("" + String.format(decimalFormat, result.dWVPW));
			textFieldWVP2.setText(""
					+ String.format(decimalFormat, result.dWVPWPrec));

			textFieldSWVP1
					.setText("" + String.format(decimalFormat, result.dSWVPW));
			textFieldSWVP2.setText(""
					+ String.format(decimalFormat, result.dSWVPWPrec));

			textFieldTW1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromC(result.dTwW, unit_temp)));
			textFieldTW2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dTwWPrec, unit_temp)));
		}
		// Fills the same fields from the ...I members. This block runs after the water block, so
		// its values win when both conditions hold.
		if ((showIce && tabs == 1) || (showIce && tabs == 2 && section == 2)) {
			textFieldDP_DF1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromC(result.dDewpointI,
											unit_temp)));
			textFieldDP_DF2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dDewpointIPrec, unit_temp)));

			textFieldT1.setText(""
					+ String.format(decimalFormat,
							calc.convertFromC(result.dTempI, unit_temp)));
			textFieldT2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dTempIPrec, unit_temp)));

			textFieldRH1.setText("" + String.format(decimalFormat, result.dRHI));
			textFieldRH2
					.setText("" + String.format(decimalFormat, result.dRHIPrec));

			textFieldPPMV1.setText(""
					+ String.format(decimalFormat, result.dPPMVI));
			textFieldPPMV2.setText(""
					+ String.format(decimalFormat, result.dPPMVIPrec));

			textFieldPPMW1.setText(""
					+ String.format(decimalFormat, result.dPPMWI));
			textFieldPPMW2.setText(""
					+ String.format(decimalFormat, result.dPPMWIPrec));

			textFieldX1.setText("" + String.format(decimalFormat, result.dXI));
			textFieldX2.setText("" + String.format(decimalFormat, result.dXIPrec));

			textFieldL1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromKcalKg(result.dEntI,
											unit_ent)));
			textFieldL2.setText(""
					+ String.format(decimalFormat, calc.convertFromKcalKg(
							result.dEntIPrec, unit_ent)));

			textFieldWVP1
					.setText("" + String.format(decimalFormat, result.dWVPI));
			textFieldWVP2.setText(""
					+ String.format(decimalFormat, result.dWVPIPrec));

			textFieldSWVP1
					.setText("" + String.format(decimalFormat, result.dSWVPI));
			textFieldSWVP2.setText(""
					+ String.format(decimalFormat, result.dSWVPIPrec));

			textFieldTW1
					.setText(""
							+ String.format(decimalFormat,
									calc.convertFromC(result.dTwI, unit_temp)));
			textFieldTW2.setText(""
					+ String.format(decimalFormat, calc.convertFromOneC(
							result.dTwIPrec, unit_temp)));
		}
		// Buttons tagged "1" to "10" (i < 11) open the help dialogs. Each tag must exist in the
		// layout, because findViewWithTag returns null otherwise and setOnClickListener would
		// throw.
		for (int i = 1; i < 11; i++) {
			Button b = (Button) rootView.findViewWithTag("" + i);
			b.setOnClickListener(this);
		}
		return rootView;
	}

	/**
	 * Uses the same selection conditions as onCreateView, so the heading matches the values shown.
	 * Ice is applied last and wins when both hold; when neither holds, the layout's title stays.
	 */
	private void setTitle(View rootView) {

		TextView columnTitleTextView = (TextView) rootView
				.findViewById(R.id.columnTitle);
		if ((showWater && tabs == 1) || (showWater && tabs == 2 && section == 1)) {
			columnTitleTextView
					.setText(getActivity().getString(R.string.UST_NADOWDA));
		}
		if ((showIce && tabs == 1) || (showIce && tabs == 2 && section == 2)) {
			columnTitleTextView
					.setText(getActivity().getString(R.string.UST_NADLODEM));
		}
	}

	/**
	 * Reads both unit codes into the fields and labels the temperature and enthalpy rows. A code
	 * outside the listed cases leaves the layout's label text unchanged.
	 */
	private void setDefaultUnits(View rootView) {

		unit_ent = prefs.getInt("KALK_UNIT_ENT", 0);
		unit_temp = prefs.getInt("KALK_UNIT_TEMP", 0);

		TextView textFieldDP_DF_Unit = (TextView) rootView
				.findViewById(R.id.textFieldDP_DF_Unit);
		TextView textFieldT_Unit = (TextView) rootView
				.findViewById(R.id.textFieldT_Unit);
		TextView textFieldTW_Unit = (TextView) rootView
				.findViewById(R.id.textFieldTW_Unit);
		TextView textFieldL_Unit = (TextView) rootView
				.findViewById(R.id.textFieldL_Unit);

		switch (unit_temp) {
		case 0:
			textFieldDP_DF_Unit.setText("\u00B0C"); //$NON-NLS-1$
			textFieldT_Unit.setText("\u00B0C"); //$NON-NLS-1$
			textFieldTW_Unit.setText("\u00B0C"); //$NON-NLS-1$
			break;
		case 1:
			textFieldDP_DF_Unit.setText("K"); //$NON-NLS-1$
			textFieldT_Unit.setText("K"); //$NON-NLS-1$
			textFieldTW_Unit.setText("K"); //$NON-NLS-1$
			break;
		case 2:
			textFieldDP_DF_Unit.setText("\u00B0F"); //$NON-NLS-1$
			textFieldT_Unit.setText("\u00B0F"); //$NON-NLS-1$
			textFieldTW_Unit.setText("\u00B0F"); //$NON-NLS-1$
			break;
		}

		switch (unit_ent) {
		case 0:
			textFieldL_Unit.setText("kcal/kg"); //$NON-NLS-1$
			break;
		case 1:
			textFieldL_Unit.setText("kJ/kg"); //$NON-NLS-1$
			break;

		}

	}

	/**
	 * Maps the button's numeric tag to a help string and shows it in a dialog with a single OK
	 * button. A tag that does not parse as an integer falls into the empty catch and does nothing.
	 * Tag 0 shows nothing. A number outside 1 to 10 opens a dialog with an empty message.
	 */
	@Override
	public void onClick(View v) {
		Utils.logD("Clicked");
		try {
			int tag = Integer.parseInt(v.getTag().toString());
			Utils.logD("Clicked " + tag);
			String textToShow = "";
			if (tag != 0) {
				switch (tag) {
				case 1:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_DP_INPUT);
					break;
				case 2:
					textToShow = getActivity().getString(R.string.UST_TEMP_POW);
					break;
				case 3:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_RH_INPUT);
					break;
				case 4:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_PPMV);
					break;
				case 5:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_PPMW);
					break;
				case 6:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_X);
					break;
				case 7:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_ENT);
					break;
				case 8:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_WVP);
					break;
				case 9:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_SWVP);
					break;
				case 10:
					textToShow = getActivity().getString(
							R.string.IDS_TOOLTIP_STATIC_TWTI);
					break;
				default:
					break;
				}

				android.app.AlertDialog.Builder builder;
				// From Ice Cream Sandwich on, the builder is wrapped in the Holo light dialog
				// theme; older versions use the activity's own theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder = new AlertDialog.Builder(new ContextThemeWrapper(
							getActivity(), android.R.style.Theme_Holo_Light_Dialog));
				} else {
					builder = new AlertDialog.Builder(getActivity());
				}
				builder.setMessage(textToShow).setTitle(R.string.information);

				builder.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				android.app.AlertDialog dialog = builder.create();

				dialog.show();
			}
		} catch (NumberFormatException e) {
		}
	}

}
