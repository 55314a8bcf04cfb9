/*
 * Computes the two resistor values of a T attenuator from a characteristic impedance and an
 * attenuation in dB, and shows both in ohms in two result fields. clickCalculate does the math and
 * is reached from the calculate button and from the keyboard Done action on the impedance field.
 * As in the tank circuit screen, a static handler and runnable refresh an ad image on a timer
 * started in onResume and stopped in onPause. The menu opens the formula and about dialogs.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class TeeAttenuatorActivity extends ActionBarActivity {
	public static Handler timerHandler = new Handler();
    /**
     * Fetches an ad and reposts itself after the ad's delay in seconds while ads are allowed and
     * one was returned; otherwise the chain ends until the next onResume.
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
		setContentView(R.layout.activity_tee);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
			
		Display display = getWindowManager().getDefaultDisplay();
	 	DisplayMetrics outMetrics = new DisplayMetrics ();
	 	display.getMetrics(outMetrics);

	 	float density  = getResources().getDisplayMetrics().density;
	 	float dpHeight = outMetrics.heightPixels / density;
	 	float dpWidth  = outMetrics.widthPixels / density;

	 	// Screens under 500 dp in either dimension are held in portrait.
	 	if(dpHeight < 500 | dpWidth < 500){
	 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 	}
	 	EditText impedance = (EditText) findViewById(R.id.impedance);
	 	// Done on the keyboard calculates and hides the keyboard, and returning true consumes the
	 	// action.
	 	impedance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
 	public void onStart() {
 		super.onStart();
 	}
	@Override
	protected void onPause(){
		// Stops the ad timer while the screen is hidden.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// Removing before posting keeps a single refresh chain even if resume repeats; the zero
		// delay loads an ad immediately.
		timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
		
		// Reports this screen under the code "4.1" on every resume.
		MenuActivityMain.screenInfo.send("4.1", this);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Handles the formula and about entries and passes other items, such as the home-as-up arrow,
	 * to the superclass.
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
	 * The formula image is set after show() because the dialog's views do not exist before it is
	 * shown.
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
		((ImageView)dialog.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_4_1);
	}
	/**
	 * After show(), the about dialog's text view gets an HTML link that LinkMovementMethod makes
	 * tappable.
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
	public void clickMenu(View v){
		super.finish();
		return;
	}
    /**
     * Reads impedance Z and attenuation A in dB and computes K = 10^(A/20), R1 = Z(K-1)/(K+1) and
     * R2 = 2ZK/(K²-1), since 10^(A/10) is K squared. For Z = 50 and A = 6, K is about 1.9953, R1
     * about 16.61 and R2 about 66.93 ohms.
     */
    public void clickCalculate(View v){
    	TextView response1 = (TextView) findViewById(R.id.result1);
 		TextView response2 = (TextView) findViewById(R.id.result2);
 		EditText atnVal = (EditText) findViewById(R.id.attenuation);
 		EditText impedVal = (EditText) findViewById(R.id.impedance); 
 		// If either field is empty, or holds text that is not yet a number such as "." or "-",
 		// nothing happens and the previous results stay on screen.
 		if(impedVal.getText().toString().equals("") | atnVal.getText().toString().equals("")){
 			
 		}else{
 			Double imped, atn;
 			try {
 				imped =  Double.valueOf(impedVal.getText().toString());
 				atn = Double.valueOf(atnVal.getText().toString());
 			} catch (NumberFormatException e) {
 				return;
 			}
 			
 			// A zero attenuation makes K = 1, which would make R2 divide by zero; a zero in either
 			// value raises an input error dialog instead.
 			boolean az = atn == 0;
 			boolean impedz = imped == 0;
 			
 			if(impedz | az){
 				AlertDialog.Builder builder = new AlertDialog.Builder(this);
 				builder.setTitle(R.string.input_error);
 				builder.setMessage(R.string.attenuator_error_message);
 				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int id) {
 					return;
 				} });
 				AlertDialog dialog = builder.create();
 				dialog.show();
 			}else{
 				
 				Double R1 = imped *((Math.pow(10, atn/20)-1)/(Math.pow(10, atn/20) +1));
 				Double R2 = 2*imped*(Math.pow(10, atn/20)/(Math.pow(10, atn/10)-1));
 	
 				// Both values are printed with four decimals followed by the ohms label.
 				response1.setText(String.format("%.4f", R1) + " "+getString(R.string.ohms));
 				response2.setText(String.format("%.4f", R2) + " "+getString(R.string.ohms));
 			}
 		}	
    }
    public void clickClear(View v){
 	   clearFields();
    }
    /**
     * Records the click, then opens the current ad's redirect URL through an ACTION_VIEW intent.
     */
    public void clickAd(View v){
    	AdRequestHelper.trackAd();
    	Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(intent);
    }
    /**
     * Clears both results and both inputs, reaching the EditText fields through their TextView
     * base type.
     */
    protected void clearFields(){
 	   ((TextView) findViewById(R.id.result1)).setText("");
 	   ((TextView) findViewById(R.id.result2)).setText("");
 	   ((TextView) findViewById(R.id.attenuation)).setText("");
 	   ((TextView) findViewById(R.id.impedance)).setText("");
    }
}
