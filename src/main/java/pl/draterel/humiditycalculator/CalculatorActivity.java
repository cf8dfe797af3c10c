/*
 * Hosts the calculator screens in one activity with a navigation drawer. A tap in the drawer list
 * only records a position and closes the drawer; onDrawerClosed then swaps in the chosen fragment
 * or starts another activity. The six fragments are created once, in the constructor, and reused
 * on every switch. Results arriving for request codes 1 and 2 are passed to the moisture and
 * pressure fragments.
 */
package pl.draterel.humiditycalculator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class CalculatorActivity extends FragmentActivity implements DrawerLayout.DrawerListener{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	Context mContext;
	private TextView title;
	boolean bFirst = true;
	
	HumidityFragment fragmentHumidity;
	DPFPFragment fragmentDPFP;
	TemperatureFragment fragmentTemperature;
	MoistureFragment fragmentMoisture;
	PsychrometerFragment fragmentPsychrometer;
	PressureFragment fragmentPressure;
	
	/**
	 * The last drawer position acted on, so tapping the current screen again only closes the
	 * drawer.
	 */
	int prevSelectedView = -1;
	
	/**
	 * Fragments are built eagerly, so each screen has one instance and showFragment puts that same
	 * object back into the content area each time.
	 */
	public CalculatorActivity() {
		fragmentHumidity = new HumidityFragment(); 
		fragmentDPFP = new DPFPFragment(); 
		fragmentTemperature = new TemperatureFragment(); 
		fragmentMoisture = new MoistureFragment(); 
		fragmentPsychrometer = new PsychrometerFragment(); 
		fragmentPressure = new PressureFragment(); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		mContext = this;
		title = (TextView)findViewById(R.id.txtTitle);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The activity itself receives drawer events, which is how onDrawerClosed triggers the
		// actual view change.
		mDrawerLayout.setDrawerListener(this);
		
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new DrawerListAdapter(this,
				R.layout.drawer_list_item));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		
	}
	
	@Override
	protected void onResume() {
		// Only on the first resume is the first screen shown, 500 ms later; later resumes keep
		// whatever fragment is already in place.
		if(bFirst){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showView(0, true);
				}
			}, 500);
		}
		bFirst = false;
		super.onResume();
	}
	
	/**
	 * Closes an open drawer instead of finishing, so back (which reaches finish by default) and
	 * closeCalc first dismiss the drawer. The exit animation is set right after super.finish.
	 */
	@Override
	public void finish() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			super.finish();
			overridePendingTransition(R.anim.hold, R.anim.bottom_out);

		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	        case KeyEvent.KEYCODE_MENU:
	        	toggleMenu(null);
	            return true;
	    }

	    return super.onKeyDown(keycode, e);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 100 is handled; a missing result extra falls back to 0.
		if(requestCode == 1){
			if(resultCode == 100){
				int result = data.getIntExtra("result", 0);
				fragmentMoisture.setType(result);
			}
		}else if(requestCode == 2){
			if(resultCode == 100){
				int result = data.getIntExtra("result", 0);
				fragmentPressure.setType(result);
			}
		}
	}
	
	public void toggleMenu(View view) {

		if(!mDrawerLayout.isDrawerOpen(mDrawerList)){
			mDrawerLayout.openDrawer(mDrawerList);
		}else{
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}
	public void closeCalc(View view){
		finish();
	}
	
	
	
	/**
	 * Position 6 is ignored. Reselecting the current screen (0 to 5) only closes the drawer, while
	 * 7 to 9 are never treated as a repeat and open their activity every time. Example: tap 3,
	 * then 3 again; the first tap sets selectedView to 3, the second just closes the drawer.
	 */
	private void selectItem(int position) {
		if(position == 6){
			return;
		}
		if(prevSelectedView == position && position < 6){
			mDrawerLayout.closeDrawer(mDrawerList);		
			return;
		}
		prevSelectedView = position;
		selectedView = position;
		
		mDrawerLayout.closeDrawer(mDrawerList);
		
	
	}
	
	/**
	 * Positions 0 to 5 set the title and replace the content fragment; 7 to 9 start another
	 * activity that slides in from the bottom; any other value does nothing.
	 */
	private void showView(int position, boolean animation){
		switch(position){
			case 0:
				title.setText(R.string.HUMID_NAME);
				showFragment(fragmentHumidity, true);
				break;
			case 1:
				title.setText(R.string.DPFP_NAME);
				showFragment(fragmentDPFP, true);
				break;
			case 2:
				title.setText(R.string.TEMP_NAME);
				showFragment(fragmentTemperature, true);
				break;
			case 3:
				title.setText(R.string.MOIST_NAME);
				showFragment(fragmentMoisture, true);
				break;
			case 4:
				title.setText(R.string.PSYCH_NAME);
				showFragment(fragmentPsychrometer, true);
				break;
			case 5:
				title.setText(R.string.PRESS_NAME);
				showFragment(fragmentPressure, true);
				break;
			case 7:
				Intent i = new Intent(mContext, SettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.bottom_in, R.anim.hold);
				break;
			case 8:
				Intent i1 = new Intent(mContext, HelpActivity.class);
				startActivity(i1);
				overridePendingTransition(R.anim.bottom_in, R.anim.hold);
				break;
			case 9:
				Intent i2 = new Intent(mContext, OfferActivity.class);
				startActivity(i2);
				overridePendingTransition(R.anim.bottom_in, R.anim.hold);
				break;
		}
	}
	
	/**
	 * Replaces whatever fragment is in R.id.content. Commit is asynchronous, so the swap happens
	 * after this method returns.
	 */
	private void showFragment(Fragment fragment, boolean animation){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(animation)
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.content, fragment).commit();
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	/**
	 * Position chosen in the drawer and still pending, or -1 when there is none; it is consumed
	 * when the drawer finishes closing.
	 */
	int selectedView = -1;
	
	
	@Override
	public void onDrawerClosed(View drawerView) {
		// Resetting to -1 keeps a later close with no new selection from reopening the same
		// screen.
		if(selectedView != -1){
			showView(selectedView, true);
			selectedView = -1;
		}
	}
	@Override
	public void onDrawerOpened(View drawerView) {
	}
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}
	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
