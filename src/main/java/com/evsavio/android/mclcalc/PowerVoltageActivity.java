/*
 * Converts one value entered in a chosen unit (watts, milliwatts, dBm, RMS volts or peak volts)
 * into the other three forms across an impedance typed in a second field, and shows a rotating ad
 * image. Every calculation goes through clickCalculate, which the Done key on either field also
 * calls; it reads the views fresh each time, validates, then writes three result views. The unit
 * spinner is filled once in onStart, and its position picks both the branch in clickCalculate and
 * the captions of two labels, so the list order and the case numbers must agree. Ads run on a
 * static handler that onResume restarts and onPause stops.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class PowerVoltageActivity extends ActionBarActivity 
{
	// For ads
	public static Handler timerHandler = new Handler();
    /**
     * Reposts itself after the current ad's delay, given in seconds and multiplied to
     * milliseconds, so a delay of 15 schedules the next run 15000 ms later. The chain ends when
     * ads are off or no ad is held, and only onResume starts it again.
     */
    public static Runnable timerRunnable = new Runnable() 
	{
		@Override
        public void run() 
		{
			if (AdRequestHelper.ads_ok)
			{
				AdRequestHelper.fetchAd();
				// The check follows fetchAd, so the delay comes from the ad just fetched; with no
				// ad the loop stops instead of reading a null.
				if (AdRequestHelper.currentAd != null)
					timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay*1000);
			}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_voltage);
	    
	    final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		display.getMetrics(outMetrics);

		// Pixel sizes divided by density give dp, so a screen 1080 px wide at density 3.0 is 360
		// dp wide.
		float density  = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		
		// The single | evaluates both tests; if either side is under 500 dp, as on a 360 x 640 dp
		// phone, the screen is locked to portrait, while a 600 x 960 dp screen may still rotate.
		if(dpHeight < 500 | dpWidth < 500)
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		EditText entry = (EditText) findViewById(R.id.entryToConvert);
		EditText imp = (EditText) findViewById(R.id.impedance);
		
		// Ensure that pushing the "Done" key calculates the results automatically
		entry.setOnEditorActionListener(new OnEditorActionListener() {
			// Done runs the same calculation as a click, passing a null view, which clickCalculate
			// never reads, then hides the soft keyboard. Returning true consumes the action; any
			// other action returns false and gets default handling.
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
		// Ensure that pushing the "Done" key calculates the results automatically
		imp.setOnEditorActionListener(new OnEditorActionListener() {
			// Same Done handling for the impedance field, so finishing either field produces a
			// result.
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
		// Stops pending ad refreshes so the static handler stops posting while this screen is
		// hidden.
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
		
		// Reports this screen's identifier through the static screenInfo object each time the
		// screen comes to the front.
		MenuActivityMain.screenInfo.send("6.2", this);
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
    }

    /**
     * Formula and about items are handled and consumed here; every other item, including the
     * home-as-up button enabled in onCreate, is passed to the superclass.
     */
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
	
	/**
	 * Shows a dialog holding this calculator's formula image. The image is set only after show(),
	 * because the view is found through the dialog and its content is in place once shown.
	 */
	protected void viewFormula()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		// Add the button
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		           // Empty listener: the button only needs to close the dialog, which AlertDialog
		           // does after a button click.
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked Close button
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
		// Show the formula
		ImageView image1 = (ImageView) dialog.findViewById(R.id.formulaView);
		image1.setImageResource(R.drawable.f_6_2);
	}
	
	/**
	 * Same dialog pattern as viewFormula, then puts an HTML anchor in the text view; Html.fromHtml
	 * turns the anchor into a link span and LinkMovementMethod makes it respond to taps.
	 */
	protected void viewAbout()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		// Add the button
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

	/**
	 * Closes this screen, returning to the activity below it in the back stack.
	 */
	public void clickMenu(View view)
	{
		finish();
	}
	/**
	 * Converts the entry in the selected unit into the other power and voltage forms across the
	 * impedance z. It returns silently if either field is empty or holds text that is not yet a
	 * number, such as "." or "-" alone.
	 */
	public void clickCalculate(View view)
	{
		// Get the result text views
		TextView 	result1		= (TextView) 	findViewById(R.id.result1);	
		TextView 	result2		= (TextView) 	findViewById(R.id.result2);	
		TextView 	result3		= (TextView) 	findViewById(R.id.result3);	
				
		// Get the GUI elements and their values
		EditText 	entry		= (EditText) 	findViewById(R.id.entryToConvert);
		EditText 	imp			= (EditText)	findViewById(R.id.impedance);
		Spinner spinnerUnits 	= (Spinner)		findViewById(R.id.spinnerUnits);
		// The position chooses the switch branch below and follows the order of unitsList in
		// onStart.
		int spinnerSelection 	= spinnerUnits.getSelectedItemPosition();
		
		Double	z;

		// An empty field ends the method quietly, leaving any earlier results on screen.
		if (entry.getText().toString().equals(""))
			return;
		if (imp.getText().toString().equals(""))
			return;
		
		// Both fields are parsed up front so each case can parse the entry again without its own
		// try block; text such as "1e3" parses as 1000.
		try {
			z = Double.valueOf(imp.getText().toString());
			// the entry is read in each unit's case below
			Double.valueOf(entry.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		
		// Check for impedance error
		if (z <= 0)
		{
			// A zero or negative impedance would divide by zero or give sqrt a negative number, so
			// it is reported in a dialog and no result is written.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.input_error);
			builder.setMessage(R.string.impedance_error_message);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               // User clicked OK button
			           }
			       });
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		
		switch(spinnerSelection)
        {
        // Watts in: dBm is 10 times log10 of the power in milliwatts, so 1 W gives 30.000 dBm;
        // with z = 50, v_rms = sqrt(1 x 50) = 7.071 V and v_peak = 7.071 x sqrt(2) = 10.000 V.
        case 0: // watts
        	{
        		Double	p;
        		Double	pdbm;
        		Double v_rms;
        		Double v_peak; 
        		p			= Double.valueOf(entry.getText().toString());
        		// Verify power is greater than zero
        		if (p <= 0)
        		{
        			// Power must be positive, since log10 of zero is negative infinity and of a
        			// negative number is NaN.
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
        		pdbm 		= 10.0*(Math.log10(p*1000.0));
        		v_rms 		= Math.sqrt(p*z);
        		v_peak 		= Math.sqrt(2.0)*v_rms;
        		
        		result1.setText(""+String.format("%.3f", pdbm)+" "+ getString(R.string.dbm));
        		// Voltages of 1 V or more print in volts, smaller ones are scaled to millivolts,
        		// so 0.5 V shows as 500.000 mV. String.format uses the default locale, so the
        		// decimal mark may be a comma.
        		if (Math.abs(v_rms) >= 1.0)
        			result2.setText(""+String.format("%.3f", v_rms)+" "+ getString(R.string.v));	
        		else
        			result2.setText(""+String.format("%.3f", v_rms*1000.0)+" "+ getString(R.string.mv));	
        		if (Math.abs(v_peak) >= 1.0)
        			result3.setText(""+String.format("%.3f", v_peak)+" "+ getString(R.string.v));	
        		else
        			result3.setText(""+String.format("%.3f", v_peak*1000.0)+" "+ getString(R.string.mv));	
        	} 
        	break;
        
        case 1: // mW
        	{
        		Double	p;
        		Double	pdbm;
        		Double v_rms;
        		Double v_peak; 
        		p			= Double.valueOf(entry.getText().toString());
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
        		// The entry is already in milliwatts, so no scaling: 1 mW gives 0.000 dBm, and
        		// with z = 50, v_rms = sqrt(0.001 x 50) = 0.2236 V, shown as 223.607 mV, with peak
        		// 316.228 mV.
        		pdbm 		= 10.0*(Math.log10(p));
        		v_rms 		= Math.sqrt(p/1000.0*z);
        		v_peak 		= Math.sqrt(2.0)*v_rms;
        		
        		result1.setText(""+String.format("%.3f", pdbm)+" "+ getString(R.string.dbm));
        		if (Math.abs(v_rms) >= 1.0)
        			result2.setText(""+String.format("%.3f", v_rms)+" "+ getString(R.string.v));	
        		else
        			result2.setText(""+String.format("%.3f", v_rms*1000.0)+" "+ getString(R.string.mv));	
        		if (Math.abs(v_peak) >= 1.0)
        			result3.setText(""+String.format("%.3f", v_peak)+" "+ getString(R.string.v));	
        		else
        			result3.setText(""+String.format("%.3f", v_peak*1000.0)+" "+ getString(R.string.mv));	
        	} 
        	break;
       
        // dBm needs no sign check because any real dBm maps to a positive power.
        case 2: // dBm
        	{
        		Double	p;
        		Double	pdbm;
        		Double v_rms;
        		Double v_peak; 
        		pdbm		= Double.valueOf(entry.getText().toString());
        		// Power in watts: 0 dBm gives 10^0 / 1000 = 0.001 W, so with the same impedance
        		// the voltages match the 1 mW case.
        		p			= Math.pow(10.0,pdbm/10.0)/1000.0;
        		v_rms 		= Math.sqrt(p*z);
        		v_peak 		= Math.sqrt(2.0)*v_rms;
        		
        		// Power of 1 W or more prints in watts, less in milliwatts, so 0.001 W shows as
        		// 1.000 mW.
        		if (Math.abs(p) >= 1.0)
        			result1.setText(""+String.format("%.3f", p)+" "+ getString(R.string.w));	
        		else
            		result1.setText(""+String.format("%.3f", p*1000.0)+" "+ getString(R.string.mw));	
        		if (Math.abs(v_rms) >= 1.0)
        			result2.setText(""+String.format("%.3f", v_rms)+" "+ getString(R.string.v));	
        		else
        			result2.setText(""+String.format("%.3f", v_rms*1000.0)+" "+ getString(R.string.mv));	
        		if (Math.abs(v_peak) >= 1.0)
        			result3.setText(""+String.format("%.3f", v_peak)+" "+ getString(R.string.v));	
        		else
        			result3.setText(""+String.format("%.3f", v_peak*1000.0)+" "+ getString(R.string.mv));	
        	} 
        	break;
        
        // RMS volts in: 10 V into 50 ohms gives p = 100 / 50 = 2.000 W, 33.010 dBm and a peak of
        // 14.142 V. Here the second result holds dBm instead of a voltage.
        case 3: // V RMS
        	{
        		Double	p;
        		Double	pdbm;
        		Double v_rms;
        		Double v_peak; 
        		v_rms		= Double.valueOf(entry.getText().toString());
        		// Verify voltage is greater than zero
        		if (v_rms <= 0)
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
        		// Power from voltage is v squared over z, which is why z had to be positive.
        		p	 		= (v_rms*v_rms)/z;
        		pdbm 		= 10.0*(Math.log10(p*1000.0));
        		v_peak 		= Math.sqrt(2.0)*v_rms;
        		
        		if (Math.abs(p) >= 1.0)
        			result1.setText(""+String.format("%.3f", p)+" "+ getString(R.string.w));	
        		else
            		result1.setText(""+String.format("%.3f", p*1000.0)+" "+ getString(R.string.mw));	
        		result2.setText(""+String.format("%.3f", pdbm)+" "+ getString(R.string.dbm));
        		if (Math.abs(v_peak) >= 1.0)
        			result3.setText(""+String.format("%.3f", v_peak)+" "+ getString(R.string.v));	
        		else
        			result3.setText(""+String.format("%.3f", v_peak*1000.0)+" "+ getString(R.string.mv));	
        	} 
        	break;
        
        // Peak volts in: 10 V peak gives v_rms = 7.071 V, then with z = 50, p = 50 / 50 = 1.000 W
        // and 30.000 dBm; the third result holds the RMS voltage.
        case 4: // V Pk
        	{
        		Double	p;
        		Double	pdbm;
        		Double v_rms;
        		Double v_peak; 
        		v_peak 		= Double.valueOf(entry.getText().toString());
        		// Verify voltage is greater than zero
        		if (v_peak <= 0)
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
        		v_rms = v_peak/Math.sqrt(2.0);
        		p	 		= (v_rms*v_rms)/z;
        		pdbm 		= 10.0*(Math.log10(p*1000.0));
        		// sqrt(p x z) undoes p = v_rms squared over z, giving back the RMS value derived
        		// from the peak.
        		v_rms 		= Math.sqrt(p*z);
        		
        		if (Math.abs(p) >= 1.0)
        			result1.setText(""+String.format("%.3f", p)+" "+ getString(R.string.w));	
        		else
            		result1.setText(""+String.format("%.3f", p*1000.0)+" "+ getString(R.string.mw));	
        		result2.setText(""+String.format("%.3f", pdbm)+" "+ getString(R.string.dbm));
        		if (Math.abs(v_rms) >= 1.0)
        			result3.setText(""+String.format("%.3f", v_rms)+" "+ getString(R.string.v));	
        		else
        			result3.setText(""+String.format("%.3f", v_rms*1000.0)+" "+ getString(R.string.mv));	
        	} 
        	break;
        	
        // Any other position, such as -1 when nothing is selected, leaves the results as they
        // were.
        default:
        	{
        		break;
        	}
        }      
	}
	
	/**
	 * Clears entry and results and restores the default impedance through clearFields.
	 */
	public void clickClear(View view)
	{
		clearFields();
	}
	/**
	 * Records the tap through AdRequestHelper, then opens the current ad's redirect_url with an
	 * ACTION_VIEW intent, letting the system choose an app to show it.
	 */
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
		 	getString(R.string.dbm),
		 	getString(R.string.v_rms),
		 	getString(R.string.v_peak)
		};

		// Create the adapter for the units spinner
		ArrayAdapter<String> adapterInput = new ArrayAdapter<String>(this, 
		 		android.R.layout.simple_spinner_item, unitsList);
		adapterInput.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Populate the units spinner with the list of input units
		Spinner spinInput = (Spinner)findViewById(R.id.spinnerUnits);
		// The index of each unit in unitsList is the position clickCalculate switches on: watts 0,
		// mW 1, dBm 2, RMS volts 3, peak volts 4.
		spinInput.setAdapter(adapterInput);
		// Relabels the two lower result captions to match what clickCalculate writes for that
		// position: dBm then peak for RMS input, dBm then RMS for peak input, otherwise RMS then
		// peak. Only captions change; old results stay until the next calculation.
		spinInput.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
				if (pos == 3)
				{
					TextView label3 = (TextView)findViewById(R.id.label3);
					label3.setText(getString(R.string.output_power_dbm));
					TextView label4 = (TextView)findViewById(R.id.label4);
					label4.setText(getString(R.string.peak_voltage));
				}
				else if (pos == 4)
				{
					TextView label3 = (TextView)findViewById(R.id.label3);
					label3.setText(getString(R.string.output_power_dbm));
					TextView label4 = (TextView)findViewById(R.id.label4);
					label4.setText(getString(R.string.rms_voltage));
				}
				else
				{
					TextView label3 = (TextView)findViewById(R.id.label3);
					label3.setText(getString(R.string.rms_voltage));
					TextView label4 = (TextView)findViewById(R.id.label4);
					label4.setText(getString(R.string.peak_voltage));
				}
			}
			// Nothing to update; the labels keep their last captions.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
	}	

	/**
	 * Resets the form: results and entry become empty and the impedance goes back to its default
	 * string, so a calculation returns early until a new entry is typed.
	 */
	protected void clearFields()
	{
		// Get the result text views
		TextView result1		= (TextView)findViewById(R.id.result1);	
		TextView result2		= (TextView)findViewById(R.id.result2);	
		TextView result3		= (TextView)findViewById(R.id.result3);	
		
		result1.setText("");
		result2.setText("");
		result3.setText("");
		
		EditText entry = (EditText) findViewById(R.id.entryToConvert);
		entry.setText("");
		
		EditText imp = (EditText)findViewById(R.id.impedance);
		imp.setText(getString(R.string.default_impedance));
	}
	

}
