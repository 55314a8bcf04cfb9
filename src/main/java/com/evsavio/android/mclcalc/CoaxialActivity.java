/*
 * Computes four coaxial-line figures, labelled as ohms, GHz, nH per foot and pF per foot, from a
 * permittivity and two diameters typed on screen. clickCalculate reads the three fields and
 * rejects non-positive values or an inner diameter not smaller than the outer one with dialogs. It
 * then writes four results. The unit spinner set up once in onStart reruns the calculation on
 * every selection, and the Done key on one diameter field does the same. A static handler and a
 * self-reposting runnable, started in onResume and removed in onPause, drive ad fetching through
 * AdRequestHelper.
 */
package com.evsavio.android.mclcalc;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

public class CoaxialActivity extends ActionBarActivity {
	
	/**
	 * Static and shared by every instance of this screen; it only ever carries timerRunnable.
	 */
	public static Handler timerHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_coaxial);
		
		ActionBar actionBar = getSupportActionBar(); 
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	// Portrait is locked when either screen side is under 500 dp, i.e. pixels divided by
    	// density, e.g. 360 dp wide at 1080 px and density 3.
    	final Display d = getWindowManager().getDefaultDisplay();
    	final DisplayMetrics outMetrics = new DisplayMetrics ();
        d.getMetrics(outMetrics);

		float scaleDps = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / scaleDps;
		float dpWidth = outMetrics.widthPixels / scaleDps;
		
		if(dpHeight < 500 | dpWidth < 500) {
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		/****** Handle keypress *******/
        
        EditText outerinner = (EditText) findViewById(R.id.outerinner);
 
        // Done on this field calculates and hides the keyboard; other actions return false and get
        // default handling.
        outerinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clickCalculate(null);
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                    	      Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
                    handled = true;
                }               
                return handled;
            }
        });
		
	}

	@Override
	protected void onPause() {
    	// Without this removal the static handler would keep fetching ads after the screen is
    	// hidden.
    	timerHandler.removeCallbacks(timerRunnable);
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
    	
    	// Removing before posting keeps a single refresh chain across repeated resumes; the first
    	// fetch runs right after onResume.
    	timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
    	
    	// Reports this screen to MenuActivityMain.screenInfo under its fixed code.
    	MenuActivityMain.screenInfo.send("1.3",this);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.calc_activity_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_viewformula:
	            viewFormula();
	            return true;
	        case R.id.action_viewabout: 
	        	viewAbout();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	protected void viewFormula() {
		LayoutInflater inflater = getLayoutInflater();
		Builder builder = new AlertDialog.Builder(this);
    	builder.setView(inflater.inflate(R.layout.dialog_formula, null));
        builder.setTitle(R.string.button_formula);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
       	   public void onClick(DialogInterface dialog, int id) {
       	   }
       	});
        // Shown first, since the dialog's findViewById finds the inflated image only once the
        // dialog is showing.
        final AlertDialog dialog = builder.create();
        dialog.show();
        
        ImageView view = (ImageView) dialog.findViewById(R.id.formulaView);
        view.setImageResource(R.drawable.f_1_3);
	}
	
	protected void viewAbout() {
		LayoutInflater inflater = getLayoutInflater();
		Builder builder = new AlertDialog.Builder(this);
    	builder.setView(inflater.inflate(R.layout.dialog_about, null));
        builder.setTitle(R.string.about);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
       	   public void onClick(DialogInterface dialog, int id) {
       	   }
       	});
        final AlertDialog dialog = builder.create();
        dialog.show();
        
        String str_text = "Written by <a href=\"http://www.appmaker.example/\">Appmaker, LLC</a>";
        
        TextView tmp = (TextView) dialog.findViewById(R.id.adp);
        // Makes the HTML anchor's link tappable; setText alone would only render it.
        tmp.setMovementMethod(LinkMovementMethod.getInstance());
        tmp.setText(Html.fromHtml(str_text));
        tmp.setLinkTextColor(Color.BLUE);
        
	}
	
	/**
	 * While ads are allowed, fetches an ad and reposts itself after currentAd.delay seconds,
	 * converted to milliseconds; a null ad ends the chain.
	 */
	public static Runnable timerRunnable = new Runnable() {
		public void run() {
			if (AdRequestHelper.ads_ok) {
	    		AdRequestHelper.fetchAd();
    			if (AdRequestHelper.currentAd != null)
    				timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
			}
		}
	};
	
	/**
	 * Finishes this screen to return to the previous one.
	 */
	public void clickMenu(View button) {
		finish();
	}
	
	/**
	 * Results are written only after every check passes; any early return leaves the earlier four
	 * results as they were.
	 */
	public void clickCalculate(View button) {
		TextView result1 = (TextView) findViewById(R.id.result1);
		TextView result2 = (TextView) findViewById(R.id.result2);
		TextView result3 = (TextView) findViewById(R.id.result3);
		TextView result4 = (TextView) findViewById(R.id.result4);
		EditText dielectric = (EditText) findViewById(R.id.dielectric);
		EditText innerouter = (EditText) findViewById(R.id.innerouter);
    	EditText outerinner = (EditText) findViewById(R.id.outerinner);
    	
    	Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
    	int units = spinnerUnits.getSelectedItemPosition();
    	
    	// check the user input
    	if (dielectric.getText().toString().equals("") || innerouter.getText().toString().equals("")
    		|| outerinner.getText().toString().equals("")) {
    		// Empty fields end the call silently and leave any earlier results showing, as does
    		// text that is not yet a number, such as "." or "-", below.
    		return;
    	}
    	
    	// Text of the field with id innerouter is read as the outer diameter and outerinner as the
    	// inner one, matching the check and formulas below.
    	Double dielect, outerd, innerd;
    	try {
    		dielect = Double.valueOf(dielectric.getText().toString());
    		outerd = Double.valueOf(innerouter.getText().toString());
    		innerd = Double.valueOf(outerinner.getText().toString());
    	} catch (NumberFormatException e) {
    		return;
    	}
		
    	// error checking
    	if (dielect <= 0 | innerd <= 0 | outerd <= 0) {
    		Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.input_error);
    		builder.setMessage(R.string.stripline_error_message);
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.create().show();
    		return;
    	} else if (innerd >= outerd) {
    		Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.input_error);
    		builder.setMessage(R.string.coaxial_error_message);
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.create().show();
    		return;
    	}

    	// do the conversions
    	Double innerdmm = innerd;
    	Double outerdmm = outerd;
    	// Position 0 is inches, so only then are the values scaled by 25.4; only the cutoff uses
    	// these mm values, because the other three depend on the unit-free ratio.
    	if (units == 0) {
    		innerdmm = innerd * 25.4;
    		outerdmm = outerd * 25.4;
    	}
    	
    	// calculations
    	Double impedance = 138 * (1.0 / Math.sqrt(dielect)) * Math.log10(outerd/innerd);
    	Double cutoff = 190.85 / (Math.sqrt(dielect) * (innerdmm + outerdmm));
    	Double capacitance = 7.354 * dielect / Math.log10(outerd/innerd);
    	Double inductance = 140.4 * Math.log10(outerd/innerd);
    	
    	// Each value gets four decimals in the default locale plus the unit label from resources.
    	result1.setText(String.format("%.4f", impedance) + " " + getString(R.string.ohms));
    	result2.setText(String.format("%.4f", cutoff) + " " + getString(R.string.ghz));
    	result3.setText(String.format("%.4f", inductance) + " " + getString(R.string.nhperfoot));
    	result4.setText(String.format("%.4f", capacitance) + " " + getString(R.string.pfperfoot));
    	
	}
	
	/**
	 * Runs from the clear control; the unit selection is kept.
	 */
	public void clickClear(View button) {
		clearFields();
	}
	
	/**
	 * Records the tap through the helper, then opens the current ad's redirect URL with
	 * ACTION_VIEW.
	 */
	public void clickAd(View v) {
		AdRequestHelper.trackAd();
	    Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The spinner is filled on the first start only, so coming back keeps what was picked.
		if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;
		
		// Order matters: position 0 must stay inches to match the units == 0 test in
		// clickCalculate.
		String[] units = new String[] {
			getString(R.string.inches),
			getString(R.string.millimeters)
		};
		
		ArrayAdapter<String> spin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,units);
		spin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
		spinnerUnits.setAdapter(spin);
		spinnerUnits.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				// Every selection the spinner reports recalculates, so switching units updates the
				// results at once; with empty fields the call returns immediately.
				clickCalculate(null);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
	}
	
	/**
	 * Empties the three inputs and four results but leaves the unit spinner as picked.
	 */
	protected void clearFields() {
    	TextView result1 = (TextView) findViewById(R.id.result1);
    	TextView result2 = (TextView) findViewById(R.id.result2);
		TextView result3 = (TextView) findViewById(R.id.result3);
		TextView result4 = (TextView) findViewById(R.id.result4);
		EditText dielectric = (EditText) findViewById(R.id.dielectric);
		EditText innerouter = (EditText) findViewById(R.id.innerouter);
    	EditText outerinner = (EditText) findViewById(R.id.outerinner);
    	
    	
    	result1.setText("");
    	result2.setText("");
    	result3.setText("");
    	result4.setText("");
    	dielectric.setText("");
    	innerouter.setText("");
    	outerinner.setText("");
	}

}
