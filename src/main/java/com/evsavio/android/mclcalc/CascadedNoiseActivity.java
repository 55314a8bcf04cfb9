/*
 * Computes the cascaded noise of up to five amplifier stages from noise figure and gain entries in
 * dB. It shows the linear noise factor, that factor in dB, and the total gain, and it also runs a
 * rotating ad banner. onCreate wires the keyboard Next key to move focus through the ten fields in
 * stage order, and the Done key on the last gain field to run the calculation. clickCalculate
 * reads every field again from the layout on each call, so no input state is kept between
 * calculations. onResume starts the shared static ad timer and onPause cancels it, so ads are
 * fetched only while this screen is in front.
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

public class CascadedNoiseActivity extends
		ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cascaded_noise);

		// set up action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// check screen size. lock to portrait if less than 500 dp
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		// Screen size in dp is pixels divided by density. For example, 720x1280 px at density 2.0
		// gives 360x640 dp, and the width under 500 locks the screen to portrait. Only one side
		// has to be below 500.
		float density  = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		if (dpWidth < 500 | dpHeight < 500) {
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// set up event handlers
		// when "next" keyboard button hit, switch focus
		EditText nf1 = (EditText) findViewById(R.id.stage1_nf);
		EditText g1 = (EditText) findViewById(R.id.stage1_gain);
		EditText nf2 = (EditText) findViewById(R.id.stage2_nf);
		EditText g2 = (EditText) findViewById(R.id.stage2_gain);
		EditText nf3 = (EditText) findViewById(R.id.stage3_nf);
		EditText g3 = (EditText) findViewById(R.id.stage3_gain);
		EditText nf4 = (EditText) findViewById(R.id.stage4_nf);
		EditText g4 = (EditText) findViewById(R.id.stage4_gain);
		EditText nf5 = (EditText) findViewById(R.id.stage5_nf);
		EditText g5 = (EditText) findViewById(R.id.stage5_gain);
		// Each listener consumes only IME_ACTION_NEXT and moves focus to the next field, noise
		// figure then gain within a stage. Returning false for any other action leaves it to the
		// editor's default handling.
		nf1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText g1 = (EditText)findViewById(R.id.stage1_gain);
					g1.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		g1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText nf2 = (EditText)findViewById(R.id.stage2_nf);
					nf2.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		nf2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText g2 = (EditText)findViewById(R.id.stage2_gain);
					g2.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		g2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText nf3 = (EditText)findViewById(R.id.stage3_nf);
					nf3.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		nf3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText g3 = (EditText)findViewById(R.id.stage3_gain);
					g3.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		g3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText nf4 = (EditText)findViewById(R.id.stage4_nf);
					nf4.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		nf4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText g4 = (EditText)findViewById(R.id.stage4_gain);
					g4.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		g4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText nf5 = (EditText)findViewById(R.id.stage5_nf);
					nf5.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		nf5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					EditText g5 = (EditText)findViewById(R.id.stage5_gain);
					g5.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		g5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// On the last field, Done runs the calculation with a null view and then hides the
				// soft keyboard, using the window token of the field that fired the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					clickCalculate(null);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Static, so every instance of this activity shares one handler; onResume and onPause add and
	 * remove timerRunnable on it.
	 */
	public static Handler timerHandler = new Handler();
	public static Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Fetches an ad and then reposts itself after the ad's delay, converted from seconds
			// to milliseconds. If ads are off or no current ad is set, the chain stops until
			// onResume posts it again.
			if (AdRequestHelper.ads_ok) {
				AdRequestHelper.fetchAd();
				if (AdRequestHelper.currentAd != null) {
					timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
				}
			}
		}
	};
 
	@Override
	protected void onPause() {
		// Cancelling the pending run stops the ad loop while the screen is hidden.
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// set up ad view
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		
		// get ads
		timerHandler.removeCallbacks(timerRunnable);
		// The removal just above leaves at most one pending run, so repeated resumes don't start
		// parallel fetch loops. A zero delay makes the first fetch happen on the next pass of the
		// main loop.
		timerHandler.postDelayed(timerRunnable, 0);
		
		MenuActivityMain.screenInfo.send("5.1", this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so both known items report handled; any other id, such as the Up arrow, is
		// passed to the superclass.
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.action_viewformula :
			viewFormula();
			break;
		case R.id.action_viewabout :
			viewAbout();
			break;
		default :
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	protected void viewAbout () {
		LayoutInflater inflater = this.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		// The listener is empty because an AlertDialog dismisses itself after its positive button
		// is clicked.
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Set only after show(), when the inflated layout is part of the dialog's window and
		// dialog.findViewById can reach it. LinkMovementMethod makes the anchor tag clickable.
		String text = "Written by <a href=\"http://www.sample-apps.example/\">Sample Apps Co</a>";
		TextView link = (TextView)dialog.findViewById(R.id.adp);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		link.setText(Html.fromHtml(text));
		link.setLinkTextColor(Color.BLUE);
	}

	protected void viewFormula () {
		LayoutInflater inflater = this.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// As in viewAbout, the image is looked up after show() so the inflated layout can be found
		// through the dialog.
		ImageView formulaView = (ImageView) dialog.findViewById(R.id.formulaView);
		formulaView.setImageResource(R.drawable.f_5_1);
	}
	
	public void clickMenu (View button) {
		finish();
	}

	/**
	 * Runs both from a view click and from the Done key with a null argument, so button must never
	 * be read. Every value is parsed before any math is done, and nothing is stored between calls.
	 */
	public void clickCalculate (View button) {
		// get widgets
		EditText noise1 = (EditText)findViewById(R.id.stage1_nf);
		EditText gain1  = (EditText)findViewById(R.id.stage1_gain);
		EditText noise2 = (EditText)findViewById(R.id.stage2_nf);
		EditText gain2  = (EditText)findViewById(R.id.stage2_gain);
		EditText noise3 = (EditText)findViewById(R.id.stage3_nf);
		EditText gain3  = (EditText)findViewById(R.id.stage3_gain);
		EditText noise4 = (EditText)findViewById(R.id.stage4_nf);
		EditText gain4  = (EditText)findViewById(R.id.stage4_gain);
		EditText noise5 = (EditText)findViewById(R.id.stage5_nf);
		EditText gain5  = (EditText)findViewById(R.id.stage5_gain);
		
		TextView result1 = (TextView)findViewById(R.id.result1);
		TextView result2 = (TextView)findViewById(R.id.result2);
		TextView result3 = (TextView)findViewById(R.id.result3);

		// Only an empty field is read as 0. Text that is not yet a number, such as "." or "-",
		// leaves the results as they are. A blank stage counts as 0 dB, which becomes a linear
		// factor and gain of exactly 1 below.
		double nf1, nf2, nf3, nf4, nf5;
		double g1, g2, g3, g4, g5;
		try {
			if (noise1.getText().toString().equals("")) {
				nf1 = 0.0;
			} else {
				// Double.valueOf also accepts a sign, an exponent and surrounding spaces, so a
				// lossy stage can be entered as a negative gain such as "-3".
				nf1 = Double.valueOf(noise1.getText().toString());
			}
			if (noise2.getText().toString().equals("")) {
				nf2 = 0.0;
			} else {
				nf2 = Double.valueOf(noise2.getText().toString());
			}
			if (noise3.getText().toString().equals("")) {
				nf3 = 0.0;
			} else {
				nf3 = Double.valueOf(noise3.getText().toString());
			}
			if (noise4.getText().toString().equals("")) {
				nf4 = 0.0;
			} else {
				nf4 = Double.valueOf(noise4.getText().toString());
			}
			if (noise5.getText().toString().equals("")) {
				nf5 = 0.0;
			} else {
				nf5 = Double.valueOf(noise5.getText().toString());
			}

			if (gain1.getText().toString().equals("")) {
				g1 = 0.0;
			} else {
				g1 = Double.valueOf(gain1.getText().toString());
			}
			if (gain2.getText().toString().equals("")) {
				g2 = 0.0;
			} else {
				g2 = Double.valueOf(gain2.getText().toString());
			}
			if (gain3.getText().toString().equals("")) {
				g3 = 0.0;
			} else {
				g3 = Double.valueOf(gain3.getText().toString());
			}
			if (gain4.getText().toString().equals("")) {
				g4 = 0.0;
			} else {
				g4 = Double.valueOf(gain4.getText().toString());
			}
			if (gain5.getText().toString().equals("")) {
				g5 = 0.0;
			} else {
				g5 = Double.valueOf(gain5.getText().toString());
			}
		} catch (NumberFormatException e) {
			// The whole parse sits in one try, so a single bad field skips the calculation even
			// when the other nine are valid.
			return;
		}
		
		// Converts dB to a linear power ratio as 10^(dB/10). For example, 3 dB gives about 1.995
		// and 20 dB gives 100. A blank stage gives a factor of 1, so its term (nfe-1) adds
		// nothing.
		double nfe1 = Math.pow(10.0, nf1/10.0);
		double nfe2 = Math.pow(10.0, nf2/10.0);
		double nfe3 = Math.pow(10.0, nf3/10.0);
		double nfe4 = Math.pow(10.0, nf4/10.0);
		double nfe5 = Math.pow(10.0, nf5/10.0);
		
		double ge1  = Math.pow(10.0, g1/10.0);
		double ge2  = Math.pow(10.0, g2/10.0);
		double ge3  = Math.pow(10.0, g3/10.0);
		double ge4  = Math.pow(10.0, g4/10.0);
		double ge5  = Math.pow(10.0, g5/10.0);
		
		// Friis formula for cascaded noise factor
		Double nfr = nfe1 + (nfe2-1)/ge1 + (nfe3-1)/(ge1*ge2) + (nfe4-1)/(ge1*ge2*ge3) + (nfe5-1)/(ge1*ge2*ge3*ge4);
		// Worked example: stage 1 has NF 3 dB and gain 20 dB, stage 2 has NF 10 dB, and the rest
		// are blank. Then nfr = 1.995 + (10-1)/100 = 2.085, which is about 3.19 dB. Stage 5's gain
		// never enters the noise sum.
		Double nfdb = 10 * Math.log10(nfr.doubleValue());
		
		// Total gain is the plain sum in dB, so unlike the noise sum it includes stage 5. In the
		// example above it is 20 dB.
		Double gain = g1 + g2 + g3 + g4 + g5;
		
		// String.format uses the device's default locale, so the decimal separator may be a comma.
		result1.setText(String.format("%.3f", nfr));
		result2.setText(String.format("%.3f", nfdb));
		result3.setText(String.format("%.3f", gain));
	}
	
	public void clickClear (View button) {
		clearFields();
	}
	
	/**
	 * Records the click first, then opens the ad's redirect URL with a generic VIEW intent, so the
	 * system picks whichever app handles that URL.
	 */
	public void clickAd (View adView) {
		// track click
		AdRequestHelper.trackAd();
		
		// launch browser intent
		Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * Empties all ten inputs and all three results. Since an empty field parses as 0, a
	 * calculation run right after this shows 1.000, 0.000 and 0.000.
	 */
	protected void clearFields () {
		((EditText)findViewById(R.id.stage1_nf)).setText("");
		((EditText)findViewById(R.id.stage1_gain)).setText("");
		((EditText)findViewById(R.id.stage2_nf)).setText("");
		((EditText)findViewById(R.id.stage2_gain)).setText("");
		((EditText)findViewById(R.id.stage3_nf)).setText("");
		((EditText)findViewById(R.id.stage3_gain)).setText("");
		((EditText)findViewById(R.id.stage4_nf)).setText("");
		((EditText)findViewById(R.id.stage4_gain)).setText("");
		((EditText)findViewById(R.id.stage5_nf)).setText("");
		((EditText)findViewById(R.id.stage5_gain)).setText("");
		((TextView)findViewById(R.id.result1)).setText("");
		((TextView)findViewById(R.id.result2)).setText("");
		((TextView)findViewById(R.id.result3)).setText("");
	}

}
