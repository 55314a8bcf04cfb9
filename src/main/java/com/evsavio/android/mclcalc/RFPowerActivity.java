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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Converts an RF power between watts, milliwatts and dBm.
 */
public class RFPowerActivity extends ActionBarActivity 
{
	// For ads
	public static Handler timerHandler = new Handler();
    public static Runnable timerRunnable = new Runnable() 
	{
		@Override
        public void run() 
		{
			if (AdRequestHelper.ads_ok)
			{
				AdRequestHelper.fetchAd();
				if (AdRequestHelper.currentAd != null)
					timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay*1000);
			}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rf_power);
	    
	    final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		
		if(dpHeight < 500 | dpWidth < 500)
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		EditText text = (EditText) findViewById(R.id.entryToConvert);
		
		// Ensure that pushing the "Done" key calculates the results automatically
		text.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					clickCalculate(null);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});		
	}
	
	@Override
	protected void onPause()
	{
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Set up adView with the current ad
		AdRequestHelper.setAdView((ImageView)this.findViewById(R.id.adview));
		
		// Stop the timer just in case
		timerHandler.removeCallbacks(timerRunnable);
		// Start the timer with no delay
		timerHandler.postDelayed(timerRunnable, 0);
		
		MenuActivityMain.screenInfo.send("6.3", this);
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean handled;
    	
    	switch (item.getItemId()) 
    	{
    		case R.id.action_viewformula:
    			viewFormula();
    			handled = true;
    	        break;
    		case R.id.action_viewabout:
    			viewAbout();
    			handled = true;
    	        break;
    	    default:
    	    	handled = super.onOptionsItemSelected(item);
    	        break;
    	}
    	return handled;
    }	
	
	protected void viewFormula()
	{
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked Close button
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
		// Show the formula
		ImageView image1 = (ImageView) dialog.findViewById(R.id.formulaView);
		image1.setImageResource(R.drawable.f_6_3);
	}
	
	protected void viewAbout()
	{
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked Close button
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
	    
	    // Insert html with link into the text view
		String myText = "Written by <a href=\"http://www.appmaker.example/\">Sample Software</a>";
		TextView aboutLink = (TextView) dialog.findViewById(R.id.adp);
		aboutLink.setMovementMethod(LinkMovementMethod.getInstance());
		aboutLink.setText(Html.fromHtml(myText));
		aboutLink.setLinkTextColor(Color.BLUE);
	}

	public void clickMenu(View view)
	{
		finish();
	}
	/**
	 * Converts the entry in the selected unit into watts, milliwatts and dBm. It returns silently
	 * if the field is empty.
	 */
	public void clickCalculate(View view)
	{
		// Get the result text views
		TextView 	result1		= (TextView) 	findViewById(R.id.result1);	
		TextView 	result2		= (TextView) 	findViewById(R.id.result2);	
		TextView 	result3		= (TextView) 	findViewById(R.id.result3);	
				
		// Get the GUI elements and their values
		EditText 	entry		= (EditText) 	findViewById(R.id.entryToConvert);
		Spinner spinnerUnits 	= (Spinner)		findViewById(R.id.spinnerUnits);
		int spinnerSelection 	= spinnerUnits.getSelectedItemPosition();
		
		Double	p;

		if (entry.getText().toString().equals(""))
			return;
		
		try {
			p = Double.valueOf(entry.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		
		// The case numbers are spinner positions and follow the order of unitsList in onStart.
		// p ends in watts.
		switch(spinnerSelection)
        {
        case 2: // dBm
        	p = Math.pow(10.0,p/10.0)/1000.0;
        	break;
        default: // watts or mW
        	// Verify power is greater than zero
        	if (p <= 0)
        	{
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(R.string.input_error);
        		builder.setMessage(R.string.power_error_message);
        		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               // User clicked OK button
				           }
				       });
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
        	}
        	if (spinnerSelection == 1)
        		p = p/1000.0;
        	break;
        }
        
        // 1 W is 1000.000 mW and 30.000 dBm.
        result1.setText(""+String.format("%.3f", p)+" "+ getString(R.string.w));
        result2.setText(""+String.format("%.3f", p*1000.0)+" "+ getString(R.string.mw));
        result3.setText(""+String.format("%.3f", 10.0*(Math.log10(p*1000.0)))+" "+ getString(R.string.dbm));
	}
	
	public void clickClear(View view)
	{
		clearFields();
	}
	public void clickAd(View view)
	{
		AdRequestHelper.trackAd();
		Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	@Override
    public void onStart()
    {
		super.onStart();
		// The spinner is filled on the first start only, so coming back keeps what was picked.
		if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;
		
		// Create the list of units
		String[] unitsList = new String[] {
		 	getString(R.string.watts), 
		 	getString(R.string.mw),
		 	getString(R.string.dbm)
		};

		// Create the adapter for the units spinner
		ArrayAdapter<String> adapterInput = new ArrayAdapter<String>(this, 
		 		android.R.layout.simple_spinner_item, unitsList);
		adapterInput.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Populate the units spinner with the list of input units
		Spinner spinInput = (Spinner)findViewById(R.id.spinnerUnits);
		spinInput.setAdapter(adapterInput);
	}	

	/**
	 * Clears the three results and the entry field.
	 */
	protected void clearFields()
	{
		((TextView)findViewById(R.id.result1)).setText("");
		((TextView)findViewById(R.id.result2)).setText("");
		((TextView)findViewById(R.id.result3)).setText("");
		((EditText)findViewById(R.id.entryToConvert)).setText("");
	}
}
