/*
 * Computes a resonant frequency from three lengths a, b and h, three integer indices and two
 * positive material factors entered on screen, and shows it scaled to Hz, kHz, MHz or GHz. onStart
 * fills the six spinners once. clickCalculate, run directly or from the Done key on the
 * permeability field, reads and checks every input, converts lengths to millimetres and writes the
 * single result. clearFields empties the inputs and the result. A static handler and a
 * self-reposting runnable poll AdRequestHelper: onResume restarts that chain and onPause stops it,
 * while the options menu opens a formula picture or an about box.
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

public class CavityResonanceActivity extends ActionBarActivity {
	
	/**
	 * Static, so one handler serves every instance of this activity; it is created when the class
	 * loads and binds to that thread's looper.
	 */
	public static Handler timerHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_cavity_resonance);
		
		ActionBar actionBar = getSupportActionBar(); 
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	// Screen size in dp is pixels divided by density, e.g. 1080 x 1920 px at density 3 gives
    	// 360 x 640 dp.
    	final Display d = getWindowManager().getDefaultDisplay();
    	final DisplayMetrics outMetrics = new DisplayMetrics ();
        d.getMetrics(outMetrics);

		float scaleDps = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / scaleDps;
		float dpWidth = outMetrics.widthPixels / scaleDps;
		
		// If either side is under 500 dp, portrait is locked; in the 360 x 640 example the width
		// alone triggers it.
		if(dpHeight < 500 | dpWidth < 500) {
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		/****** Handle keypress *******/
        
        TextView txtResBox = (EditText) findViewById(R.id.mag_perm);
 
        // Lets the keyboard's Done action on the last input run the calculation without a button
        // tap.
        txtResBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The argument is never read by clickCalculate, so null is enough here.
                    clickCalculate(null);
                    // Hides the soft keyboard after calculating so the result is not covered.
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                    	      Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
                    handled = true;
                }               
                // Returning false for any other action lets the default editor handling run.
                return handled;
            }
        });
        
		
        
	}
	
	@Override
	protected void onPause() {
    	// Stops the pending ad refresh while the screen is hidden; the static handler would
    	// otherwise keep running it.
    	timerHandler.removeCallbacks(timerRunnable);
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Gives the helper this screen's image view before the timer starts fetching into it.
    	AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
    	
    	// Removing first means repeated resumes never leave two refresh chains; a delay of 0 runs
    	// the first fetch on the next looper pass, after onResume returns.
    	timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
    	
    	// Reports this screen to MenuActivityMain.screenInfo under its fixed code.
    	MenuActivityMain.screenInfo.send("2.2",this);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.calc_activity_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the two menu ids inflated above are handled here; every other item goes to the
	    // superclass.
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
        // The dialog is shown before findViewById, because the inflated layout is only in the
        // dialog's window once it has been created and shown.
        final AlertDialog dialog = builder.create();
        dialog.show();
        
    	ImageView view = (ImageView) dialog.findViewById(R.id.formulaView);
    	view.setImageResource(R.drawable.f_2_2);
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
        // Without LinkMovementMethod the anchor that Html.fromHtml turns into a span would not
        // respond to taps.
        tmp.setMovementMethod(LinkMovementMethod.getInstance());
        tmp.setText(Html.fromHtml(str_text));
        tmp.setLinkTextColor(Color.BLUE);
        
	}
	
	/**
	 * Reposts itself every currentAd.delay seconds, times 1000 because postDelayed takes
	 * milliseconds, so a delay of 30 gives 30000 ms. The chain stops once ads_ok is false or
	 * currentAd is null.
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
	 * Closes this screen and returns to whatever started it.
	 */
	public void clickMenu(View button) {
		finish();
	}
	
	public void clickCalculate(View button) {
		Spinner s_units_a = (Spinner) findViewById(R.id.spinnerUnitsA);
		Spinner s_units_b = (Spinner) findViewById(R.id.spinnerUnitsB);
		Spinner s_units_h = (Spinner) findViewById(R.id.spinnerUnitsH);
		Spinner s_mode_m = (Spinner) findViewById(R.id.spinnerM);
		Spinner s_mode_n = (Spinner) findViewById(R.id.spinnerN);
		Spinner s_mode_p = (Spinner) findViewById(R.id.spinnerP);
		EditText e_a = (EditText) findViewById(R.id.txtA);
		EditText e_b = (EditText) findViewById(R.id.txtB);
		EditText e_h = (EditText) findViewById(R.id.txtH);
		EditText e_dielectric = (EditText) findViewById(R.id.dielectric);
    	EditText e_mag_perm = (EditText) findViewById(R.id.mag_perm);
		TextView t_result1 = (TextView) findViewById(R.id.result1);
		
		// Any empty field, or text that is not yet a number such as "." or "-", ends the call with
		// no message and leaves the previous result showing.
		if (e_a.getText().toString().equals("") || e_b.getText().toString().equals("") ||
				e_h.getText().toString().equals("") || e_dielectric.getText().toString().equals("")
				|| e_mag_perm.getText().toString().equals("")) {
			return ;
		}
	
		Double a, b, h;
		try {
			a = Double.valueOf(e_a.getText().toString());
			b = Double.valueOf(e_b.getText().toString());
			h = Double.valueOf(e_h.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		
		// Spinner positions are used directly: for units, 0 is mm, 1 is cm and 2 is inches, and
		// for modes the position itself is the index 0 to 3.
		int m_units_a = s_units_a.getSelectedItemPosition();
		int m_units_b = s_units_b.getSelectedItemPosition();
		int m_units_h = s_units_h.getSelectedItemPosition();
		int m_mode_m = s_mode_m.getSelectedItemPosition();
		int m_mode_n = s_mode_n.getSelectedItemPosition();
		int m_mode_p = s_mode_p.getSelectedItemPosition();
		
		double m_dielectric, m_magnetic_permeability;
		try {
			m_dielectric = Double.valueOf(e_dielectric.getText().toString());
			m_magnetic_permeability = Double.valueOf(e_mag_perm.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		
		// all mode indices zero is not allowed
		if (m_mode_p == 0 & m_mode_m == 0 & m_mode_n == 0) {
			// Checked before the sign test, so all-zero modes together with a bad length report
			// only the mode error, and nothing is written.
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.mode_error);
			builder.setMessage(R.string.mode_error_message);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create().show();
			
			return;
		}
		
		// error checking
		if (a <= 0 | b <= 0 | h <= 0 | m_dielectric <= 0 | m_magnetic_permeability <= 0) {
    		// Any zero or negative value shows a single dialog and leaves the previous result in
    		// place.
    		Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.input_error);
    		builder.setMessage(R.string.cavityres_error_message);
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.create().show();
    		return;
    	}
		
		// convert distance units to mm
		if (m_units_a == 1)
			a = a * 10;
		else if (m_units_a == 2)
			a = a * 25.4;
		
		// Same scaling as for a, e.g. 2 inches becomes 50.8 mm and a millimetre value is left
		// unchanged.
		if (m_units_b == 1)
			b = b * 10;
		else if (m_units_b == 2)
			b = b * 25.4;
		
		if (m_units_h == 1)
			h = h * 10;
		else if (m_units_h == 2)
			h = h * 25.4;
		
		// The int index divided by a Double is floating-point division, so index 1 over 10 mm
		// gives 0.1, not 0. Example: a = b = h = 10 mm, modes 1, 1, 0 and both factors 1 give
		// 1.5e11 * sqrt(0.01 + 0.01) = 2.1213e10.
		double fc = 1.5e11 * Math.sqrt(Math.pow(m_mode_m / a, 2) +
				Math.pow(m_mode_n / b, 2) + Math.pow(m_mode_p / h, 2)) / Math.sqrt(m_dielectric * m_magnetic_permeability);
		
		// Picks the largest unit the value reaches: 2.1213e10 shows as 21.2132 GHz and 5e8 as
		// 500.0000 MHz. String.format with no locale uses the default one, so the decimal
		// separator follows the device.
		if (fc >= 1e9) {
			t_result1.setText(String.format("%.4f", fc / 1e9) + " " + getString(R.string.ghz));
		} else if (fc >= 1e6) {
			t_result1.setText(String.format("%.4f", fc / 1e6) + " " + getString(R.string.mhz));
		} else if (fc >= 1e3) {
			t_result1.setText(String.format("%.4f", fc / 1e3) + " " + getString(R.string.khz));
		} else {
			t_result1.setText(String.format("%.4f", fc) + " " + getString(R.string.hz));
		}
		
		return;
		
	}
	
	/**
	 * Runs from the clear control; the spinner selections are kept.
	 */
	public void clickClear(View button) {
		clearFields();
	}
	
	/**
	 * Records the tap through the helper, then opens the current ad's redirect URL in whichever
	 * app handles ACTION_VIEW for it.
	 */
	public void clickAd(View v) {
		AdRequestHelper.trackAd();
	    Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(intent);
	}
	
	/**
	 * The adapters are set on the first start only, so coming back keeps what was picked.
	 * Selecting an item does nothing here; the result changes only on the next calculate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (((Spinner) findViewById(R.id.spinnerUnitsA)).getAdapter() != null) return;
		
		// The order must match the conversion in clickCalculate: position 0 mm, 1 cm, 2 inches.
		String[] units = new String[] {
			getString(R.string.mm),
			getString(R.string.cm),
			getString(R.string.in),
		};
		
		// Four labels, so a mode spinner yields an index from 0 to 3.
		String[] mode_spinner = new String[] {
				getString(R.string.cavity_res_mode0),
				getString(R.string.cavity_res_mode1),
				getString(R.string.cavity_res_mode2),
				getString(R.string.cavity_res_mode3),
		};
		
		// One adapter is shared by the three unit spinners and spin2 by the three mode spinners,
		// while each spinner keeps its own selection.
		ArrayAdapter<String> spin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,units);
		spin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> spin2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,mode_spinner);
		spin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner s_units_a = (Spinner) findViewById(R.id.spinnerUnitsA);
		s_units_a.setAdapter(spin);
		s_units_a.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		Spinner s_units_b = (Spinner) findViewById(R.id.spinnerUnitsB);
		s_units_b.setAdapter(spin);
		s_units_b.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		Spinner s_units_h = (Spinner) findViewById(R.id.spinnerUnitsH);
		s_units_h.setAdapter(spin);
		s_units_h.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		Spinner s_mode_m = (Spinner) findViewById(R.id.spinnerM);
		s_mode_m.setAdapter(spin2);
		s_mode_m.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		Spinner s_mode_n = (Spinner) findViewById(R.id.spinnerN);
		s_mode_n.setAdapter(spin2);
		s_mode_n.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		
		Spinner s_mode_p = (Spinner) findViewById(R.id.spinnerP);
		s_mode_p.setAdapter(spin2);
		s_mode_p.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
	}
	
	/**
	 * Empties the five inputs and the result; a later calculate then returns early until every
	 * field is filled again.
	 */
	protected void clearFields() {
		EditText e_a = (EditText) findViewById(R.id.txtA);
		EditText e_b = (EditText) findViewById(R.id.txtB);
		EditText e_h = (EditText) findViewById(R.id.txtH);
		EditText e_dielectric = (EditText) findViewById(R.id.dielectric);
    	EditText e_mag_perm = (EditText) findViewById(R.id.mag_perm);
    	TextView t_result1 = (TextView) findViewById(R.id.result1);
    	
    	e_a.setText("");
		e_b.setText("");
		e_h.setText("");
		e_dielectric.setText("");
    	e_mag_perm.setText("");
    	t_result1.setText("");
	}

}
