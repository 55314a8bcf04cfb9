/*
 * Computes the two resistor values of a pi attenuator from a line impedance and an attenuation in
 * dB. clickCalculate reads both edit fields on each call, from the calculate button or from the
 * Done key of the impedance field. A zero in either field raises an error dialog instead of
 * results. A static Handler drives a self-rescheduling Runnable that fetches ads through
 * AdRequestHelper. onResume starts that chain and onPause cancels it, and menu items show a
 * formula image and an about dialog.
 */
package com.evsavio.android.mclcalc;

import android.app.AlertDialog;
import android.content.Context;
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

public class PiAttenuatorActivity extends ActionBarActivity {
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pi);
    
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Dividing pixels by the density scale gives dp. A 720-pixel width at density 2.0 is 360
        // dp, which is under 500, so portrait is forced.
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;
        
        // Force portrait when either width or height is smaller than 500dp
        if (dpHeight < 500 | dpWidth < 500) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Only the impedance field calculates on Done, and then hides the keyboard; finishing the
        // attenuation field does nothing. Returning false leaves any other action to the default
        // editor behaviour.
        EditText impedance = (EditText) findViewById(R.id.impedance);
        impedance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		boolean handled = false;
        		if (actionId == EditorInfo.IME_ACTION_DONE) {
        			clickCalculate(null);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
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
    
	// handler for ad refresh
    public static Handler timerHandler = new Handler();

    // Define the code block to be executed for ad refresh
    public static Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
        	// Each run fetches one ad and reposts itself after that ad's delay times 1000 ms. The
        	// chain stops when ads are off or no ad comes back, and restarts only in onResume.
        	if (AdRequestHelper.ads_ok) {
          		AdRequestHelper.fetchAd();
        		if (AdRequestHelper.currentAd != null) {
        			// Repeat this the same runnable code block again 
        			timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
        		}
        	}
        }
    };
    
    // Suspend ad fetching
    @Override
    protected void onPause() {
        // Cancelling the pending run stops ad fetching while the screen is paused.
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();        
    }
    
    // Resume ad fetching
    @Override
    protected void onResume() {
    	// Since the Runnable reposts itself, clearing callbacks before posting keeps a single
    	// chain even across repeated resumes.
    	super.onResume();
    	
    	// Set the ImageView
    	AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
    	
        // Remove existing timer callbacks
        timerHandler.removeCallbacks(timerRunnable);
 
        // Start the timer immediately (no delay)
        timerHandler.postDelayed(timerRunnable, 0);   
        
        // Sends the fixed screen identifier "4.2" through the shared screenInfo object on every
        // resume.
        MenuActivityMain.screenInfo.send("4.2", this);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}	

	// Respond to ActionBar item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
				
		// The formula and about items are consumed with true; anything else, the up arrow
		// included, is passed to the superclass.
		switch (item.getItemId()) {
	        case R.id.action_viewformula:
	        	viewFormula();
	        	break;
	        case R.id.action_viewabout:
	        	viewAbout();
	        	break;
	        default:
	        	// Do standard operation for unrecognized action
	        	status = super.onOptionsItemSelected(item);
	    }
	    return status;
	}
	
	/**
	 * The close button needs no code, since a positive button dismisses the dialog by itself.
	 */
	protected void viewFormula() {
		LayoutInflater inflater = getLayoutInflater();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    	
    	builder.setView(inflater.inflate(R.layout.dialog_formula, null));
    	builder.setTitle(R.string.button_formula);
    	builder.setPositiveButton(R.string.close,
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    	    	   }    			    			
    	}); 	
    	
		// Create the AlertDialog object and render it
		AlertDialog dialog = builder.create();
		dialog.show();
		// The lookup runs after show(), when the dialog's content view exists.
		ImageView f = (ImageView)dialog.findViewById(R.id.formulaView);
		f.setImageResource(R.drawable.f_4_2);		
	}
	
	// View the "About" dialog
	protected void viewAbout(){
		LayoutInflater inflater = getLayoutInflater();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setView(inflater.inflate(R.layout.dialog_about, null));
    	builder.setTitle(R.string.about);
    	builder.setPositiveButton(R.string.close,
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    	    	   }    			    			
    	}); 	
    	
		// Create the AlertDialog object and render it
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Add the website link to the text view in the AlertDialog
		String str_text="Written by <a href=\"http://www.calcmaker.example/\">Sample Labs</a>";
		// The HTML anchor needs both Html.fromHtml and LinkMovementMethod to render as a link that
		// reacts to taps.
		TextView link = (TextView) dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}
  
    /**
     * Ends this activity and goes back to the prior screen; the view argument is unused.
     */
    public void clickMenu(View button){
    	finish();	
    }
    
    /**
     * Reads both fields on every call and keeps nothing between calls; the view argument is
     * ignored, so the Done handler passes null.
     */
    public void clickCalculate(View button){
    	
    	TextView result1      = (TextView) findViewById(R.id.result1);
    	TextView result2      = (TextView) findViewById(R.id.result2);
    	EditText attenuation  = (EditText) findViewById(R.id.attenuation);
    	EditText impedance    = (EditText) findViewById(R.id.impedance);

    	// Both fields must be non-empty before anything is parsed, and must hold numbers. Otherwise
    	// the call does nothing and earlier results remain shown.
    	if (!impedance.getText().toString().equals("") && !attenuation.getText().toString().equals("")) {
    		// Both values are parsed before any check. If either field fails to parse, the early
    		// return leaves the screen untouched.
    		Double imped, atten;
    		try {
    			imped = Double.valueOf(impedance.getText().toString());
    			atten = Double.valueOf(attenuation.getText().toString());
    		} catch (NumberFormatException e) {
    			return;
    		}
    		// Zero is rejected for either value: at 0 dB the ratio K is 1, so the first formula
    		// would divide by zero, and a zero impedance would give zero-ohm resistors. Negative
    		// values are not checked and go through to the formulas.
    		if (imped == 0 | atten == 0) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle(R.string.input_error);
    			builder.setMessage(R.string.attenuator_error_message);
    			builder.setPositiveButton(R.string.ok,
    					new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    			    	   }    			    			
    			});
    	
    			// Create the AlertDialog object and display it
    			AlertDialog dialog = builder.create();
    			dialog.show();    		
    		} else {
    			// With K = 10^(A/20), R1 = Z(K+1)/(K-1) and R2 = Z(K^2-1)/(2K), because 10^(A/10)
    			// equals K squared. For Z = 50 and A = 10 dB, K is about 3.1623, giving R1 about
    			// 96.2475 ohms and R2 about 71.1512 ohms.
    			Double r1 = imped * ((Math.pow(10, atten / 20) + 1) / (Math.pow(10, atten / 20) -1));
    			Double r2 = 0.5 * imped * ((Math.pow(10, atten / 10) - 1) / (Math.pow(10, atten / 20)));
    			
    			// Each result is formatted to four decimals with the ohms unit appended.
    			result1.setText(String.format("%.4f",r1) + " " + getString(R.string.ohms));
    			result2.setText(String.format("%.4f",r2) + " " + getString(R.string.ohms));
    		}
    	}
    }
    
    public void clickClear(View button) {
    	clearFields();
    }
    
    // Ad onClickListener
    public void clickAd(View adView) {
    	
    	// Track the ad click
        AdRequestHelper.trackAd();
    		        
        // Opens the current ad's redirect URL with a generic VIEW intent after the click has been
        // tracked.
        Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);  

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent); 	
    }
    
    /**
     * Empties both inputs and both results; no calculation follows, so the fields stay blank until
     * new values are entered.
     */
    protected void clearFields() {
    	((TextView) findViewById(R.id.result1)).setText("");
    	((TextView) findViewById(R.id.result2)).setText("");
    	((TextView) findViewById(R.id.attenuation)).setText("");
    	((TextView) findViewById(R.id.impedance)).setText("");
    }
}
