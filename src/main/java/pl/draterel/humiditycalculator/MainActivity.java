/*
 * Main menu: it shows the layout, sets US as the default locale, and has four handlers that each
 * start another screen with the same slide-up transition.
 */
package pl.draterel.humiditycalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

public class MainActivity extends Activity
{
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mContext = this;
		
		// Sets the default locale of the whole app process to US, so later locale-dependent number
		// formatting uses a dot as decimal separator.
		Locale.setDefault(Locale.US);
		
	}
	
	/**
	 * Each handler is public with one View parameter, the form Android needs for a method named in
	 * a layout's onClick attribute.
	 */
	public void goToCalc(View view)
	{
		Intent i = new Intent (mContext,CalculatorActivity.class); 
		startActivity(i);
		overridePendingTransition(R.anim.bottom_in,R.anim.hold);
	}
	
	public void goToSettings(View v)
	{
		Intent i = new Intent (mContext,SettingsActivity.class); 
		startActivity(i);
		overridePendingTransition(R.anim.bottom_in,R.anim.hold);
	}
	
	public void goToHelp(View v)
	{
		Intent i = new Intent (mContext,HelpActivity.class); 
		startActivity(i);
		overridePendingTransition(R.anim.bottom_in,R.anim.hold);
	}
	
	public void goToOffer(View v)
	{
		Intent i = new Intent (mContext,OfferActivity.class); 
		startActivity(i);
		overridePendingTransition(R.anim.bottom_in,R.anim.hold);
	}		
}
