package pl.draterel.humiditycalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Hosts the settings and, for the psychrometer coefficients, the calibration screen.
 */
public class SettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (savedInstanceState == null) {
			setContent(0, 0);
		}
	}

	/**
	 * content 0 shows the settings, content 1 the calibration of the coefficient over water
	 * (section 0) or over ice (section 1).
	 */
	public void setContent(int content, int section) {
		Fragment fragment;
		if (content == 1) {
			fragment = new SettingsRegulationFragment();
			Bundle args = new Bundle();
			args.putInt("section", section);
			fragment.setArguments(args);
		} else {
			fragment = new SettingsFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	public void closeSettings(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.bottom_out);
	}
}
