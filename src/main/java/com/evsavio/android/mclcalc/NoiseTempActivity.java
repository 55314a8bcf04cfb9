/*
 * Converts between a noise figure in dB and a noise temperature in kelvin against a 290 K
 * reference, with one input field and a radio group that picks the direction. Three paths lead to
 * clickCalculate: the radio listener, the keyboard Done action and the calculate button. It keeps
 * no state and reads the current widgets on each call. While the screen is resumed, a static
 * Handler runs a self-rescheduling Runnable that fetches ads through AdRequestHelper. onResume
 * starts that chain and onPause cancels it.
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
import android.widget.RadioGroup;
import android.widget.TextView;

public class NoiseTempActivity extends ActionBarActivity {

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noisefigure);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixel sizes divided by the density scale give dp. For example, 1080 x 1920 pixels at
        // density 3.0 is 360 x 640 dp, and the 360 dp width forces portrait.
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;
        
        // Force portrait when either width or height is smaller than 500dp
        if (dpHeight < 500 | dpWidth < 500) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioCase);
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {       
            @Override  
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
            	TextView label1    = (TextView)  findViewById(R.id.label1);
            	TextView caseUnits = (TextView)  findViewById(R.id.caseUnits);

            	// With the noise-figure button checked, the input unit reads dB and the result
            	// label reads noise temperature; any other choice swaps both, so the labels match
            	// the branch clickCalculate takes.
            	if ( checkedId == R.id.noiseFigure ) {
            		label1.setText(getString(R.string.noise_temperature));
            		caseUnits.setText(getString(R.string.db));
            	} else {
            		label1.setText(getString(R.string.noise_figure));
            		caseUnits.setText(getString(R.string.deg_k));
            	}
        		// recalculate the new value
            	clickCalculate(null);
            }              
        });  
        
        EditText caseInput = (EditText) findViewById(R.id.caseInput);
        caseInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		boolean handled = false;
        		// Only the Done action is consumed, by calculating and hiding the soft keyboard;
        		// returning false for any other action leaves it to the default editor behaviour.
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
        	// Each run fetches one ad and, if one came back, reposts itself after that ad's delay
        	// in seconds, so a delay of 30 becomes 30000 ms. When ads are off or no ad is
        	// returned, the chain ends until the next onResume.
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
        // Cancelling the pending run here means no ad fetch fires while the screen is not in the
        // foreground.
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();        
    }
    
    // Resume ad fetching
    @Override
    protected void onResume() {
    	// Because the Runnable reposts itself, the removeCallbacks before posting keeps at most
    	// one chain pending even if onResume runs again.
    	super.onResume();
    	
    	// Set the ImageView
    	AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
    	
        // Remove existing timer callbacks
        timerHandler.removeCallbacks(timerRunnable);
 
        // Start the timer immediately (no delay)
        timerHandler.postDelayed(timerRunnable, 0);   
        
        // Reports this screen under the fixed identifier "6.4" through the shared screenInfo
        // object every time the activity resumes.
        MenuActivityMain.screenInfo.send("6.4", this);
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
				
		// The formula and about items return true; any other item, including the up arrow enabled
		// in onCreate, goes to the superclass and its result is returned.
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
	 * The close button's listener is empty because a positive button already dismisses an
	 * AlertDialog.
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
		// The image view is looked up on the dialog after show(), once its content view is in
		// place.
		ImageView f = (ImageView)dialog.findViewById(R.id.formulaView);
		f.setImageResource(R.drawable.f_6_4);		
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
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod is what makes
		// that span respond to taps.
		TextView link = (TextView) dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}
  
    /**
     * Finishes this screen, returning to the previous one on the back stack; the view argument is
     * unused.
     */
    public void clickMenu(View button){
    	finish();	
    }
    
    /**
     * Parses the input afresh and writes one four-decimal result with its unit; the argument is
     * ignored, so the listeners pass null.
     */
    public void clickCalculate(View button){
    	TextView result1 = (TextView) findViewById(R.id.result1);
    	RadioGroup rGroup  = (RadioGroup) findViewById(R.id.radioCase);  
    	EditText caseInput = (EditText) findViewById(R.id.caseInput);

    	// Nothing is computed on empty input, or on text that is not yet a number such as "." or
    	// "-", so the previous result stays on screen.
    	if (!caseInput.getText().toString().equals("") ) {
    		try {
    			if (rGroup.getCheckedRadioButtonId() == R.id.noiseFigure ) {
    				// T = 290(10^(NF/10) - 1). For example, 3 dB gives 10^0.3 = 1.9953, so 290 x
    				// 0.9953 is about 288.63 K.
    				Double noisetemp = 290.0 * (Math.pow(10,Double.valueOf(caseInput.getText().toString()) / 10.0) - 1.0);
    				result1.setText(String.format("%.4f",noisetemp) + " " + getString(R.string.deg_k));
    			} else {
    				// NF = 10 log10(T/290 + 1), so 290 K gives 10 log10(2), shown as 3.0103 dB. An
    				// input below -290 K makes the argument negative and NaN is displayed, while
    				// exactly -290 K gives -Infinity.
    				Double noisefigure = 10.0 * Math.log10(Double.valueOf(caseInput.getText().toString()) / 290 + 1.0);
    				result1.setText(String.format("%.4f",noisefigure) + " " + getString(R.string.db));
    			}
    		} catch (NumberFormatException e) {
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
    		        
        // After the click is tracked, the current ad's redirect URL opens through a generic VIEW
        // intent, so the system picks the app that handles it.
        Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);  

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent); 	
    }
    
    /**
     * Clears the input and the result without recalculating, so the result stays blank until new
     * input is calculated.
     */
    protected void clearFields() {
    	((TextView) findViewById(R.id.result1)).setText("");
    	((TextView) findViewById(R.id.caseInput)).setText("");
    }
}
