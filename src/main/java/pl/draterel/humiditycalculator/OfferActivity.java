/*
 * Offer screen: five buttons share one click handler that opens a web page in four cases and an
 * email chooser for the info button, and closing plays a slide-down transition.
 */
package pl.draterel.humiditycalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OfferActivity extends Activity implements View.OnClickListener{
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer);
		
		mContext = this;
		
		// Each id registered here is matched in onClick; an id without a case there would do
		// nothing when pressed.
		Button b = (Button) findViewById( R.id.goLabelPl );
        b.setOnClickListener(this);
        Button b1 = (Button) findViewById( R.id.goHigro );
        b1.setOnClickListener(this);
        Button b2 = (Button) findViewById( R.id.goMeteo);
        b2.setOnClickListener(this);
        Button b3 = (Button) findViewById( R.id.goInfo );
        b3.setOnClickListener(this);
        Button b4 = (Button) findViewById( R.id.goTermHi );
        b4.setOnClickListener(this);
        
	}
		
	/**
	 * Public with a View parameter, the form used for a layout onClick handler; it closes through
	 * the overridden finish below.
	 */
	public void closeOffer(View view)
	{
		finish();
	}
	
	@Override
	public void finish() { 
	  super.finish(); 
	  overridePendingTransition( R.anim.hold,R.anim.bottom_out);
	}

	@Override
	public void onClick(View v) {

		switch( v.getId() )
		{
			case R.id.goLabelPl:
				Utils.openWebURL("http://www.company.example", mContext);
			break;
			case R.id.goMeteo:
				Utils.openWebURL("http://products-one.example", mContext);
			break;
			case R.id.goHigro:
				Utils.openWebURL("http://products-two.example", mContext);
			break;
			case R.id.goInfo:
				// ACTION_SEND with type text/html and only the recipient set; createChooser lets
				// the user pick an app under the send_email title.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@company.example" });
				startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
			break;
			case R.id.goTermHi:
				Utils.openWebURL("http://products-three.example", mContext);
			break;
		}
		
	}
}
