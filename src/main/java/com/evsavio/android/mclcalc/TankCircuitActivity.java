/*
 * Computes the resonant frequency of an inductor and capacitor from two text fields and two unit
 * spinners, and shows it scaled to Hz, kHz, MHz or GHz. clickCalculate does all the math. It is
 * reached from the calculate button, from the keyboard Done action on the inductance field and
 * from any spinner selection, so changing a unit redraws the result. A static handler and
 * runnable, shared by every instance of the class, refresh an ad image on a timer that starts in
 * onResume and stops in onPause. The menu opens the formula and about dialogs.
 */
package com.evsavio.android.mclcalc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class TankCircuitActivity extends ActionBarActivity{
	/**
	 * Static, so the one handler and its queued runnable outlive any single instance; the
	 * lifecycle methods below must remove callbacks so that only one chain runs.
	 */
	public static Handler timerHandler = new Handler();
    /**
     * Fetches an ad and, while ads are allowed and one was returned, reposts itself after that
     * ad's delay in seconds; a delay of 30 gives 30000 ms. If either check fails, the chain stops
     * until the next onResume.
     */
    public static Runnable timerRunnable = new Runnable() {
       
        @Override
        public void run() {
        	if(AdRequestHelper.ads_ok == true){
        		AdRequestHelper.fetchAd();
        		if (AdRequestHelper.currentAd != null){
        			timerHandler.postDelayed(this, (AdRequestHelper.currentAd.delay) * 1000);
        		}
        	}
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tank_circuit);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics ();
    	display.getMetrics(outMetrics);

    	// Converts pixels to dp so the size test does not depend on the device: 1080 x 1920 px at
    	// density 3.0 gives 360 x 640 dp.
    	float density  = getResources().getDisplayMetrics().density;
    	float dpHeight = outMetrics.heightPixels / density;
    	float dpWidth  = outMetrics.widthPixels / density;

    	// A screen under 500 dp on either side is locked to portrait; in the example above, the
    	// 360 dp width triggers it.
    	if(dpHeight < 500 | dpWidth < 500){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		
		EditText ind = (EditText) findViewById(R.id.inductance);
    	// Done on the keyboard runs the same calculation as the button, then hides the keyboard;
    	// returning true consumes the action so the default handling does not also run.
    	ind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override 
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
           boolean handled = false;
           if (actionId == EditorInfo.IME_ACTION_DONE) {
        	  clickCalculate(null);
        	  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	  imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
              handled = true;
           }
           return handled;
        }
    	});
	}
	
	@Override
	protected void onPause(){
		// Stopping the ad timer here keeps it from running while the screen is hidden.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The shared helper draws into whichever ad view was set last, so each resume points it
		// back at this screen's view.
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// Removing first means a resume without a matching pause cannot start a second refresh
		// chain; the zero delay fetches an ad right away.
		timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
		
		// Reports this screen under the code "3.3" on every resume.
		MenuActivityMain.screenInfo.send("3.3", this);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Handles the two menu entries here and passes any other item, such as the home-as-up arrow
	 * enabled in onCreate, to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        switch (item.getItemId()) {
        	case R.id.action_viewformula:
        		viewFormula();
        		result = true;
        		break;
        	case R.id.action_viewabout:
        		viewAbout();
        		result = true;
        		break;
        	default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	/**
	 * Shows the formula dialog; the image is set after show() because the dialog's views are only
	 * created when it is shown, so looking them up earlier would find nothing.
	 */
	protected void viewFormula() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	return;
        } });
		AlertDialog dialog = builder.create();
		dialog.show();
		((ImageView)dialog.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_3_3);
	}
	/**
	 * Shows the about dialog and, again after show(), fills its text view with an HTML link that
	 * LinkMovementMethod makes tappable.
	 */
	protected void viewAbout() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	return;
        } });
		AlertDialog dialog = builder.create();
		dialog.show();
		String str_text = "Written by <a href=\"http://www.appmaker.example/\">Example Apps, LLC</a>";
		TextView link = (TextView)dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}
    /**
     * Finishes this activity, closing the screen.
     */
    public void clickMenu(View v){
  	  super.finish();
  	  return;
  	}
    /**
     * Reads both fields and unit positions, then blanks, rejects or computes. For 10 µH and 100 pF
     * the values become 1e-5 H and 1e-10 F, the square root of their product is about 3.162e-8,
     * and 1 / (2π × 3.162e-8) is about 5.0329e6 Hz, shown as 5.0329 MHz.
     */
    public void clickCalculate(View v){
    	TextView response = (TextView) findViewById(R.id.result1);
 	   	EditText value1 = (EditText) findViewById(R.id.capacitance);
 	   	EditText value2 = (EditText) findViewById(R.id.inductance);
 	   	Spinner CcoeffSpinner = (Spinner) findViewById(R.id.spinnerCUnits);
 	   	Spinner IcoeffSpinner = (Spinner) findViewById(R.id.spinnerIUnits);
 	   	// Positions follow the adapters built in onStart: inductance 0 = H, 1 = µH, 2 = nH;
 	   	// capacitance 0 = F, 1 = µF, 2 = pF.
 	   	int Ccoeff = CcoeffSpinner.getSelectedItemPosition();
 	   	int Icoeff = IcoeffSpinner.getSelectedItemPosition();
 	   	
 	   	boolean value1Empty = value1.getText().toString().equals("");
 	   	boolean value2Empty = value2.getText().toString().equals("");
 	 
 	   	// If either field is empty, or holds text that is not yet a number such as "." or "-",
 	   	// the result is blanked so no stale frequency stays next to edited inputs.
 	   	if(value1Empty | value2Empty){
 	   		response.setText("");
 	   	}else{
 		   	Double ind, cap;
 		   	try {
 		   		ind =  Double.valueOf(value2.getText().toString());
 		   		cap = Double.valueOf(value1.getText().toString());
 		   	} catch (NumberFormatException e) {
 		   		response.setText("");
 		   		return;
 		   	}

 		   	// Zero or negative values would make the square root zero or NaN, so they raise an
 		   	// input error dialog instead of a result.
 		   	boolean indct = ind <= 0;
 		   	boolean capct = cap <= 0;
 		   	if(indct | capct){
 		   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle(R.string.input_error);
 			builder.setMessage(R.string.stripline_error_message);
 			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
 		        public void onClick(DialogInterface dialog, int id) {
 		        	return;
 		        } });
 			AlertDialog dialog = builder.create();
 			dialog.show();
 		}else{

 			// Scales each value to base units; position 0 has no case and leaves the value as
 			// entered.
 			switch(Icoeff){
 				case 1:
 					ind = ind/(Math.pow(10, 6));
 					break;
 				case 2:
 					ind = ind/(Math.pow(10, 9));
 					break;
 			}
 			switch(Ccoeff){
 			case 1:
 				cap = cap/(Math.pow(10,6));
 				break;
 			case 2:
 				cap = cap/(Math.pow(10,12));
 				break;
 			}
 
 			Double tmpFreq= 1/(2*Math.PI * (Math.sqrt(cap*ind)));
 		
 			// Picks the largest unit the value reaches and divides into it, so 5.0329e6 falls to
 			// the MHz branch; anything under 1000 stays in Hz.
 			if(tmpFreq >= 1000000000){
 				tmpFreq = tmpFreq/1000000000;
 				response.setText(String.format("%.4f", tmpFreq) + " "+getString(R.string.ghz));
 			}else if(tmpFreq >= 1000000){
 				tmpFreq = tmpFreq/1000000;
 				response.setText(String.format("%.4f", tmpFreq) + " "+getString(R.string.mhz));
 			}else if(tmpFreq >= 1000){
 				tmpFreq = tmpFreq/1000;
 				response.setText(String.format("%.4f", tmpFreq) + " "+getString(R.string.khz));
 			}else{
 				response.setText(String.format("%.4f", tmpFreq) + " "+getString(R.string.hz));
 			}
 		}
 	   	}   	
    }
    public void clickClear(View v){
 	   clearFields();
    }
    public void clickAd(View v){
    	// Records the click before opening the current ad's redirect URL in whatever app handles
    	// an ACTION_VIEW intent.
    	AdRequestHelper.trackAd();
    	Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(intent);
    }

 @SuppressWarnings({ "unchecked", "rawtypes" })
public void onStart() {
	super.onStart();
	// The spinners are filled on the first start only, so coming back keeps what was picked.
	if (((Spinner) findViewById(R.id.spinnerIUnits)).getAdapter() != null) return;
	// The order of these labels fixes the positions that clickCalculate switches on.
	String[] spinnerArrayI = new String[]{getString(R.string.henries), getString(R.string.uh), getString(R.string.nh)};
	ArrayAdapter adapterI = new ArrayAdapter(this,
	                android.R.layout.simple_spinner_item, spinnerArrayI);
	        adapterI.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	Spinner unitSpinnerI = (Spinner)findViewById(R.id.spinnerIUnits);
	unitSpinnerI.setAdapter(adapterI);
	// Any selection change recalculates, so switching units updates the result without pressing
	// the button.
	unitSpinnerI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {      
	        @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	        clickCalculate(null);
	    }
	    @Override
	    public void onNothingSelected(AdapterView parent) {
	    // Do nothing.
	    }
	});
	String[] spinnerArrayC = new String[]{getString(R.string.f), getString(R.string.uf), getString(R.string.pf)};
	ArrayAdapter adapterC = new ArrayAdapter(this,
            android.R.layout.simple_spinner_item, spinnerArrayC);
    adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	Spinner unitSpinnerC = (Spinner)findViewById(R.id.spinnerCUnits);
	unitSpinnerC.setAdapter(adapterC);
	unitSpinnerC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {      
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	        clickCalculate(null);
	    }
	    @Override
	    public void onNothingSelected(AdapterView parent) {
	    // Do nothing.
	    }
	});
 }
 /**
  * Empties the result and both inputs; the spinners keep their units.
  */
 protected void clearFields(){
	 ((TextView) findViewById(R.id.result1)).setText("");
	 ((EditText) findViewById(R.id.inductance)).setText("");
	 ((EditText) findViewById(R.id.capacitance)).setText("");
 }
}
