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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Converts a temperature between degrees Celsius, degrees Fahrenheit and kelvin. The spinner
 * decides how the input is read.
 */
public class TemperatureActivity extends ActionBarActivity {

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;
        
        // Force portrait when either width or height is smaller than 500dp
        if (dpHeight < 500 | dpWidth < 500) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        EditText entry = (EditText) findViewById(R.id.entryToConvert);
        entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
      // The spinner is filled on the first start only, so coming back keeps what was picked.
      if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;
      // Order must stay °C, °F, K; clickCalculate reads the input by position.
      String[] unitArray = { getString(R.string.deg_c), getString(R.string.deg_f), getString(R.string.deg_k) };
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
    		  android.R.layout.simple_spinner_item, unitArray);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
      unitSpinner.setAdapter(adapter);
      // recalculate the new value when the unit changes
      unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    		  clickCalculate(null);
    	  }

    	  @Override
    	  public void onNothingSelected(AdapterView parent) {
    	  }
      });
    }
    
	// handler for ad refresh
    public static Handler timerHandler = new Handler();

    // Define the code block to be executed for ad refresh
    public static Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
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
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();        
    }
    
    // Resume ad fetching
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Set the ImageView
    	AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
    	
        // Remove existing timer callbacks
        timerHandler.removeCallbacks(timerRunnable);
 
        // Start the timer immediately (no delay)
        timerHandler.postDelayed(timerRunnable, 0);   
        
        MenuActivityMain.screenInfo.send("6.6", this);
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
		ImageView f = (ImageView)dialog.findViewById(R.id.formulaView);
		f.setImageResource(R.drawable.f_6_6);		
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
		TextView link = (TextView) dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}
  
    public void clickMenu(View button){
    	finish();	
    }
    
    public void clickCalculate(View button){
    	TextView result1 = (TextView) findViewById(R.id.result1);
    	TextView result2 = (TextView) findViewById(R.id.result2);
    	TextView result3 = (TextView) findViewById(R.id.result3);
    	Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
    	EditText entry = (EditText) findViewById(R.id.entryToConvert);

    	// Nothing is computed on empty input, or on text that is not yet a number such as "." or
    	// "-", so the previous results stay on screen.
    	if (!entry.getText().toString().equals("") ) {
    		Double celsius;
    		try {
    			celsius = Double.valueOf(entry.getText().toString());
    		} catch (NumberFormatException e) {
    			return;
    		}
    		switch (unitSpinner.getSelectedItemPosition()) {
    		case 1: // °F
    			celsius = (celsius - 32.0) / 1.8;
    			break;
    		case 2: // K
    			celsius = celsius - 273.15;
    			break;
    		}
    		// 100 °C gives 212.00 °F and 373.15 K.
    		result1.setText(String.format("%.2f",celsius) + " " + getString(R.string.deg_c));
    		result2.setText(String.format("%.2f",1.8 * celsius + 32.0) + " " + getString(R.string.deg_f));
    		result3.setText(String.format("%.2f",celsius + 273.15) + " " + getString(R.string.deg_k));
    	}
    }
    
    public void clickClear(View button) {
    	clearFields();
    }
    
    // Ad onClickListener
    public void clickAd(View adView) {
    	
    	// Track the ad click
        AdRequestHelper.trackAd();
    		        
        Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);  

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent); 	
    }
    
    protected void clearFields() {
    	((TextView) findViewById(R.id.result1)).setText("");
    	((TextView) findViewById(R.id.result2)).setText("");
    	((TextView) findViewById(R.id.result3)).setText("");
    	((TextView) findViewById(R.id.entryToConvert)).setText("");
    }
}
