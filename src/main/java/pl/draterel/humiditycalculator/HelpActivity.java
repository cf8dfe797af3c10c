package pl.draterel.humiditycalculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the help text. Every close path, the back key included, slides the screen down.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	public void closeHelp(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.bottom_out);
	}
}
