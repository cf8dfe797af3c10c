package pl.draterel.humiditycalculator;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more digits after the decimal point than the given number;
 * with 0 no decimal point is allowed. Anything else passes.
 */
public class DecimalPlacesInputFilter implements InputFilter {

	private final int decimalPlaces;

	public DecimalPlacesInputFilter(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		int dot = result.indexOf('.');
		if (dot >= 0 && (decimalPlaces == 0 || result.length() - dot - 1 > decimalPlaces)) {
			return dest.subSequence(dstart, dend);
		}
		return null;
	}
}
