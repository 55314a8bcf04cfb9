/*
 * Computes receiver noise power in dBm from a bandwidth, a gain in dB and a noise figure in dB.
 * clickCalculate reads the three fields, converts the bandwidth to hertz using the spinner's unit,
 * and writes -174 + G + NF + 10*log10(BW) into result1. The spinner and the Done key on the noise
 * figure field both rerun the calculation. onResume and onPause start and stop a static,
 * self-reposting ad timer. The options menu opens the formula and about dialogs.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class NoisePowerActivity extends ActionBarActivity {
	// Timer Handler
	public static Handler timerHandler = new Handler();
	/**
	 * Each run fetches one ad and reposts itself after currentAd.delay seconds, so a delay of 20
	 * gives 20000 ms. The chain stops when ads_ok is false or no ad is held. This field is shared
	 * by every instance of this class.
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

		setContentView(R.layout.activity_noisepower);
		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;

		// Portrait is locked when either side of the screen is under 500 dp.
		if ((dpHeight < 500.0f) | (dpWidth < 500.0f)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		EditText noise_figure = (EditText) findViewById(R.id.noise_figure);
		noise_figure.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done reruns the calculation with a null view, hides the keyboard, and returns
				// true to consume the action.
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

	// Create Spinner
	@Override
	public void onStart() {
		super.onStart();
		// The spinner is filled on the first start only, so coming back keeps what was picked.
		if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;
		// The array order fixes the positions clickCalculate converts: 0 Hz, 1 kHz, 2 MHz and 3
		// GHz.
		String[] unitArray = { getString(R.string.hz), getString(R.string.khz),
				getString(R.string.mhz), getString(R.string.ghz) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, unitArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
		unitSpinner.setAdapter(adapter);
		// Changing the unit reruns the calculation. With any field empty, the rerun returns at
		// once.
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

	// Stop the ad fetcher
	@Override
	protected void onPause() {
		// Removing the pending run halts the reposting chain while the screen is hidden.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	// Start the ad fetcher
	@Override
	protected void onResume() {
		super.onResume();
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// Removing before posting with zero delay keeps one chain, however many times the screen
		// resumes.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
		MenuActivityMain.screenInfo.send("6.5", this);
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
		// The two calculator items return true. Every other id is passed to the superclass.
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
		// The formula image is set after show(), once the dialog's views can be found through it.
		dialog.show();
		((ImageView) dialog.findViewById(R.id.formulaView))
				.setImageResource(R.drawable.f_6_5);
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
		Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
		EditText bandwidth = (EditText) findViewById(R.id.bandwidth);
		EditText gain = (EditText) findViewById(R.id.gain);
		EditText noise_figure = (EditText) findViewById(R.id.noise_figure);

		int unitSelected = unitSpinner.getSelectedItemPosition();

		// Any empty field ends the calculation with no dialog and no change to result1.
		if ((bandwidth.getText().toString().equals(""))
				|| (gain.getText().toString().equals(""))
				|| (noise_figure.getText().toString().equals(""))) {
			return;
		}

		// So does text that is not yet a number, such as "." or "-".
		Double bw, g, nf;
		try {
			bw = Double.valueOf(bandwidth.getText().toString());
			g = Double.valueOf(gain.getText().toString());
			nf = Double.valueOf(noise_figure.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}

		// Gain is not checked, since a gain in dB can be zero or negative. The bandwidth must be
		// positive for the logarithm, and a noise figure of zero or less is rejected as well. The
		// old result stays while the dialog shows.
		if ((bw <= 0) | (nf <= 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.input_error);
			builder.setMessage(R.string.noisepower_error_message);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		} else {
			// For example, 1.5 at position 2 becomes 1.5e6 Hz. Position 0, or any value outside 1
			// to 3, leaves the number as hertz.
			switch (unitSelected) {
			case 1:// khz
				bw = bw * 1e3d;
				break;
			case 2:// Mhz
				bw = bw * 1e6d;
				break;
			case 3:// Ghz
				bw = bw * 1e9d;
				break;
			default:// Hz
				break;
			}
		}

		// -174 dBm is the thermal noise in one hertz at room temperature. Example: 1 MHz, G 20 and
		// NF 3 give -174 + 20 + 3 + 60 = -91.0000 dBm.
		Double np = -174 + g + nf + 10 * Math.log10(bw);
		result1.setText(String.format("%.4f", np) + " " + getString(R.string.dbm));
	}

	public void clickClear(View button) {
		clearFields();
	}
        
        /**
         * Records the click, then opens currentAd's redirect_url with ACTION_VIEW.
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

	/**
	 * Clears the result and the three inputs but leaves the unit spinner where it was.
	 */
	protected void clearFields() {
		((TextView) findViewById(R.id.result1)).setText("");
		((TextView) findViewById(R.id.bandwidth)).setText("");
		((TextView) findViewById(R.id.gain)).setText("");
		((TextView) findViewById(R.id.noise_figure)).setText("");
	}
}
