/*
 * Computes a capacitor's reactance from a capacitance and a frequency the user types, each scaled
 * by the unit picked in its spinner, and shows the result in ohms to four decimals. A calculation
 * runs from the Calculate button, from DONE on the frequency field and from any change of either
 * unit spinner. While the screen is in front, a static handler and runnable rotate the banner ad
 * through AdRequestHelper: onResume points the helper at this screen's banner and starts the loop,
 * and onPause stops it. The options menu opens dialogs showing the formula image and an about
 * text.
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

/**
 * Reactance of a capacitor at a frequency: Xc = 1/(2πfC).
 */
public class CapacitorRAActivity extends ActionBarActivity{
	/**
	 * removeCallbacks matches this exact runnable object, so the single static instance is what
	 * onPause and onResume cancel and repost.
	 */
	public static Handler timerHandler = new Handler();
    public static Runnable timerRunnable = new Runnable() {
       
        @Override
        public void run() {
        	// Each run shows a newly picked ad and reposts itself after that ad's delay, for
        	// example 15 seconds becomes 15000 ms; if ads are off or no ad was picked, nothing is
        	// reposted and the loop stays stopped until the next onResume.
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
		setContentView(R.layout.activity_capacitor_ra);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics ();
    	display.getMetrics(outMetrics);

    	// Pixel sizes divided by density give dp, for example 720 by 1280 px at density 2.0 is 360
    	// by 640 dp.
    	float density  = getResources().getDisplayMetrics().density;
    	float dpHeight = outMetrics.heightPixels / density;
    	float dpWidth  = outMetrics.widthPixels / density;

    	// If either side is under 500 dp, the screen is held in portrait, so 360 by 640 dp is
    	// locked and 600 by 960 dp is not.
    	if(dpHeight < 500 | dpWidth < 500){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		
		EditText freq = (EditText) findViewById(R.id.frequency);
    	// DONE on the frequency field calculates and hides the keyboard; returning true consumes
    	// only that action, and other actions fall through to default handling.
    	freq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
		// Stops the ad rotation so no refresh runs while another screen is in front.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The banner is set before the runnable is posted, so the fetchAd call that follows loads
		// into this screen's ImageView rather than the previous screen's.
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// Clearing any pending post first keeps a single rotation loop running when onResume
		// repeats.
		timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
		
		// The code passed here matches the formula drawable's name, f_3_1.
		MenuActivityMain.screenInfo.send("3.1", this);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        // Formula and about are handled here; any other item, including the up arrow enabled in
        // onCreate, goes to the superclass.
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
		// The formula image is set only after show(), because the dialog's content views are built
		// then and findViewById would not find them earlier.
		dialog.show();
		((ImageView)dialog.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_3_1);
	}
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
		// The anchor in this HTML becomes clickable only because of the LinkMovementMethod set
		// below.
		String str_text = "Written by <a href=\"http://www.appmaker.example/\">Example Apps, LLC</a>";
		TextView link = (TextView)dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}
    /**
     * Closes this screen.
     */
    public void clickMenu(View v){
  	  super.finish();
  	  return;
  	}
    /**
     * Reads both fields and both unit positions, converts the inputs to farads and hertz, and
     * writes the reactance to result1.
     */
    public void clickCalculate(View v){
    	TextView response = (TextView) findViewById(R.id.result1);
 	   	EditText value1 = (EditText) findViewById(R.id.capacitance);
 	   	EditText value2 = (EditText) findViewById(R.id.frequency);
 	   	Spinner CcoeffSpinner = (Spinner) findViewById(R.id.spinnerCUnits);
 	   	Spinner FcoeffSpinner = (Spinner) findViewById(R.id.spinnerFUnits);
 	   	int Ccoeff = CcoeffSpinner.getSelectedItemPosition();
 	   	int Fcoeff = FcoeffSpinner.getSelectedItemPosition();
 	   	
 	   	boolean value1Empty = value1.getText().toString().equals("");
 	   	boolean value2Empty = value2.getText().toString().equals("");
 	 
 	   	// If either field is empty, the result is cleared instead of showing an error.
 	   	if(value1Empty | value2Empty){
 	   		response.setText("");
 	   	}else{
 		   	Double freq, cap;
 		   	try {
 		   		freq = Double.valueOf(value2.getText().toString());
 		   		cap = Double.valueOf(value1.getText().toString());
 		   	} catch (NumberFormatException e) {
 		   		response.setText("");
 		   		return;
 		   	}

 		   	// Zero or negative input shows an error dialog and leaves the previous result in
 		   	// place, which also keeps the division below away from zero.
 		   	if(freq <= 0 | cap <= 0){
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
 			// Positions follow spinnerArrayC: 0 F, 1 µF, 2 pF.
 			switch(Ccoeff){
 			// Position 0 (farads) needs no scaling, so it has no case.
 			case 1:
 				cap = cap/(Math.pow(10,6));
 				break;
 			case 2:
 				cap = cap/(Math.pow(10,12));
 				break;
 			}
 			// Positions follow spinnerArrayF: 0 Hz, 1 kHz, 2 MHz, 3 GHz.
 			switch(Fcoeff){
 			case 1:
 				freq = freq*1e3;
 				break;
 			case 2:
 				freq = freq*1e6;
 				break;
 			case 3:
 				freq = freq*1e9;
 				break;
 			}
 			// 100 pF at 1 MHz gives 1591.5494 ohms.
 			Double reactance = 1/(2*Math.PI*freq*cap);
 			// For example, 1 µF at 1 kHz gives cap 1e-6 and freq 1e3, so 2π·1e-3 is about
 			// 0.0062832 and the result shows as 159.1549 ohms.
 			response.setText(String.format("%.4f", reactance) + " "+getString(R.string.ohms));
 		}
 	   	}   	
    }
    public void clickClear(View v){
 	   clearFields();
    }
    /**
     * Reports the click in the background, then opens the ad's redirect URL in a viewer; fetchAd
     * sets currentAd before it loads the image that makes the banner visible.
     */
    public void clickAd(View v){
    	AdRequestHelper.trackAd();
    	Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(intent);
    }

 /**
  * The labels are built from string resources in the same order as the switch cases in
  * clickCalculate, so adding or reordering units means changing both.
  */
 @SuppressWarnings({ "unchecked", "rawtypes" })
public void onStart() {
	super.onStart();
	// The spinners are filled on the first start only, so coming back keeps what was picked.
	if (((Spinner) findViewById(R.id.spinnerFUnits)).getAdapter() != null) return;
	String[] spinnerArrayF = new String[]{getString(R.string.hz), getString(R.string.khz), getString(R.string.mhz), getString(R.string.ghz)};
	ArrayAdapter adapterF = new ArrayAdapter(this,
	                android.R.layout.simple_spinner_item, spinnerArrayF);
	        adapterF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	Spinner unitSpinnerF = (Spinner)findViewById(R.id.spinnerFUnits);
	unitSpinnerF.setAdapter(adapterF);
	// Any unit change recalculates at once; with empty fields, that call only clears the result.
	unitSpinnerF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {      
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
  * Empties the result and both inputs but leaves the unit spinners as they are.
  */
 protected void clearFields(){
	 ((TextView) findViewById(R.id.result1)).setText("");
	 ((EditText) findViewById(R.id.frequency)).setText("");
	 ((EditText) findViewById(R.id.capacitance)).setText("");
 }
}
