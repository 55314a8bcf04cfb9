/*
 * Computes microstrip values from a substrate dielectric constant, a substrate height and either a
 * strip width or a target impedance. clickCalculate reads the three fields, checks them, and
 * writes either ohms or a width into result1. The radio group picks the direction of the
 * calculation. The units spinner only picks the suffix on a width result. Both the spinner and the
 * Done key on the height field rerun the calculation. onResume and onPause start and stop a
 * static, self-reposting ad timer.
 */
package com.evsavio.android.mclcalc;

import static java.lang.Math.PI;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sqrt;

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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class MicrostripActivity extends ActionBarActivity {
	// Timer Handler
	public static Handler timerHandler = new Handler();
	/**
	 * Each run fetches one ad. If currentAd is then non-null, the runnable posts itself again
	 * after that ad's delay in seconds, so a delay of 30 gives 30000 ms. The chain ends once
	 * ads_ok is false or no ad is held. The field is static, so every instance of this activity
	 * shares it.
	 */
	public static Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			if (AdRequestHelper.ads_ok) {
				AdRequestHelper.fetchAd();
				if (AdRequestHelper.currentAd != null)
					timerHandler.postDelayed(this,
							AdRequestHelper.currentAd.delay * 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_microstrip);

		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioCase);
		// Only the label changes here and nothing is recalculated, so an old result stays on
		// screen. radioImpedance shows the width string, and any other id shows the impedance
		// string.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				TextView label1 = (TextView) findViewById(R.id.label1);
				if (checkedId == R.id.radioImpedance) {
					label1.setText(getString(R.string.width));
				} else {
					label1.setText(getString(R.string.impedance));
				}
			}
		});
		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;

		// Portrait is locked when either side is under 500 dp. For example, 360 x 640 dp locks,
		// while 600 x 960 dp does not.
		if ((dpHeight < 500.0f) | (dpWidth < 500.0f)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		EditText height = (EditText) findViewById(R.id.height);
		height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done runs the button's calculation, passing null because clickCalculate never
				// reads its view. It then hides the keyboard and returns true to consume the
				// action. Any other action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					clickCalculate(null);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
					handled = true;
				}
				return handled;
			}
		});
	}

	// Stop the ad fetcher
	@Override
	protected void onPause() {
		// The runnable reposts itself, so it has to be removed here or ads keep loading while the
		// screen is hidden.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	// Start the ad fetcher
	@Override
	protected void onResume() {
		super.onResume();
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// A pending run is removed before posting with zero delay, so repeated resumes keep one
		// chain instead of doubling the fetch rate.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
		MenuActivityMain.screenInfo.send("1.1", this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		int id = item.getItemId();
		// The two calculator items report true. Any other id goes to the superclass, whose answer
		// is returned.
		switch (id) {
		case R.id.action_viewformula:
			viewFormula();
			break;
		case R.id.action_viewabout:
			viewAbout();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	protected void viewFormula() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		builder.setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		((ImageView) dialog.findViewById(R.id.formulaView))
				.setImageResource(R.drawable.f_1_1);
	}

	protected void viewAbout() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		builder.setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		String str_text = "Written by <a href=\"http://www.calcmaker.example/\">Sample Software Co.</a>";
		TextView link = (TextView) dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(str_text));
		link.setLinkTextColor(Color.BLUE);
	}

	public void clickMenu(View button) {
		finish();
	}

	public void clickCalculate(View button) {
		TextView result1 = (TextView) findViewById(R.id.result1);
		EditText dielectric = (EditText) findViewById(R.id.dielectric);
		EditText caseInput = (EditText) findViewById(R.id.caseInput);
		EditText height =(EditText) findViewById(R.id.height);
		Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
		int unitSelected = unitSpinner.getSelectedItemPosition();

		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioCase);
		int checkedCase = rGroup.getCheckedRadioButtonId();

		// Check fields
		if ((dielectric.getText().toString().equals(""))
				|| (caseInput.getText().toString().equals(""))
				|| (height.getText().toString().equals(""))) {
			return;
		}
                
		// Text that is not yet a number, such as a lone "." or "-", ends it silently as well.
		Double dielect, caseinput, h;
		try {
			dielect = Double.valueOf(dielectric.getText().toString());
			caseinput = Double.valueOf(caseInput.getText().toString());
			h = Double.valueOf(height.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// Each value must be strictly positive, because the formulas divide by w and h and take
		// logarithms. Otherwise a dialog appears and the previous result stays.
		if ((dielect <= 0.0)|(caseinput <= 0.0)|(h <= 0.0)) {
			// Create Alert dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.input_error);
			builder.setMessage(R.string.stripline_error_message);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.create().show();
			return;
		}

		Double impedance;
		// Only radioWidth treats the input as a width and yields ohms. Any other id, including -1
		// when nothing is checked, treats it as an impedance and yields a width.
		if (checkedCase == R.id.radioWidth) {
			Double w = caseinput;
			
			// The split is at w/h = 1. Both branches use the effective permittivity (er+1)/2 +
			// (er-1)/(2*sqrt(1+12h/w)). Example: er 4.4 with w = h = 1 takes the else branch. The
			// permittivity is 3.171 and its root is 1.781. The log term is 1 + 1.393 + 0.667*ln
			// 2.444 = 2.989, so 120*pi/(1.781*2.989) gives about 70.8 ohms.
			if(w<h){
				impedance=(60/sqrt((dielect+1)/2+(dielect-1)/(2*sqrt(1+12*(h/w)))))*log(8*(h/w)+(1.0/4)*(w/h));
			}
			else{
				impedance=((120*PI)/(sqrt((dielect+1)/2+(dielect-1)/(2*sqrt(1+12*(h/w))))*(w/h+1.393+(2.0/3)*log(w/h+1.444))));
			}
			result1.setText(String.format("%.3f", impedance) + " "
					+ getString(R.string.ohms));
		}
		else {
			
			impedance=caseinput;
			// a feeds the narrow form w1 and b feeds the wide form w2. Both are scaled by h, so
			// the width comes out in whatever unit h was typed in. Example: er 4.4, Z 50 and h 1
			// give a = 1.530, b = 5.646, w1 = 1.911 and w2 = 1.913.
			Double a=impedance/60*sqrt((dielect+1)/2)+((dielect-1)/(dielect+1))*(0.23+0.11/dielect);
			Double b=(377*PI)/(2*impedance*sqrt(dielect));
			Double w1=(8*h*exp(a))/(exp(2*a)-2);
			Double w2=(2/PI)*(b-1-log(2*b-1)+((dielect-1)/(2*dielect))*(log(b-1)+0.39-(0.61/dielect)))*h;
                        
                        // w2 is used when it exceeds 2h, otherwise w1; in the example 1.913 is
                        // under 2, so 1.911 shows. Position 0 (inches) or 1 (millimetres) only
                        // picks the suffix, and no conversion happens.
                        if(w2>(2*h)){
                            if (unitSelected == 0) {
				result1.setText(String.format("%.3f", w2) + " "
						+ getString(R.string.in));
                            }else{
                                result1.setText(String.format("%.3f", w2) + " "
						+ getString(R.string.mm));
                            }
                        }else{
                            if (unitSelected == 0) {
				result1.setText(String.format("%.3f", w1) + " "
						+ getString(R.string.in));
                            }else{
                                result1.setText(String.format("%.3f", w1) + " "
						+ getString(R.string.mm));
                            }
                        }

		}
	}

	public void clickClear(View button) {
		clearFields();
	}
        
        /**
         * result2 is cleared as well, while the units spinner and the radio choice keep their
         * state.
         */
        protected void clearFields() {
		((TextView) findViewById(R.id.result1)).setText("");
		((TextView) findViewById(R.id.result2)).setText("");
		((EditText) findViewById(R.id.dielectric)).setText("");
		((EditText) findViewById(R.id.caseInput)).setText("");
                ((EditText) findViewById(R.id.height)).setText("");
	}

	/**
	 * Opens currentAd's redirect_url with ACTION_VIEW, using the ad held at the moment of the
	 * click.
	 */
	public void clickAd(View adView) {
		// User clicked on ad
		// Tracking
		AdRequestHelper.trackAd();
		// Send user to Web
		Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The spinner is filled on the first start only, so coming back keeps what was picked.
		if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;
		String[] unitArray = { getString(R.string.inches),
				getString(R.string.millimeters) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, unitArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
		unitSpinner.setAdapter(adapter);
		// Picking a unit reruns the calculation so that a width result's suffix follows the
		// spinner.
		unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				clickCalculate(null);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
	}
}
