/*
 * Reads five dB figures, turns each into a linear ratio, and shows the lower and upper bounds, in
 * dB, of a combined mismatch term built from them. onCreate wires the keyboard so that Next steps
 * focus through the five fields in order, and Done on the last field runs clickCalculate and hides
 * the keyboard. clickCalculate and clearFields look the views up by id on every call instead of
 * keeping them in fields. onResume and onPause start and stop a class-wide ad timer, and the
 * options menu opens either a formula dialog or an about dialog.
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

public class InsertUncertaintyActivity extends ActionBarActivity {
	/**
	 * Static, so this handler and the runnable below are shared by every instance of this screen;
	 * onResume posts the runnable and onPause removes it.
	 */
	public static Handler timerHandler = new Handler();
	/**
	 * Each run fetches an ad and then, while ads are enabled and an ad is present, reposts itself
	 * after that ad's delay; the delay is in seconds, so it is multiplied by 1000 to get
	 * milliseconds. If either check fails, the loop stops until the next onResume.
	 */
	public static Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (AdRequestHelper.ads_ok) {
				AdRequestHelper.fetchAd();
				if(AdRequestHelper.currentAd != null)timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay*1000); //reset the timer
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insertion_uncertainty);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Some older devices are too small to run in landscape.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics= new DisplayMetrics();   
		display.getMetrics(metrics);
		float density  = getResources().getDisplayMetrics().density;
		// Pixel sizes divided by density give dp; for example, 480x800 px at density 1.5 is
		// 320x533 dp, so the width test below locks this screen to portrait.
		float dpHeight = metrics.heightPixels / density;
		float dpWidth = metrics.widthPixels / density;
		if(dpHeight < 500 | dpWidth < 500){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		final EditText sourceRL = (EditText)findViewById(R.id.source_rl);
		final EditText inputRL = (EditText)findViewById(R.id.input_rl);
		final EditText insertLoss = (EditText)findViewById(R.id.insert_loss);
		final EditText outputRL = (EditText)findViewById(R.id.output_rl);
		final EditText loadRL = (EditText)findViewById(R.id.load_rl);
		
		// Each field's Next action moves focus to the next field, in the order source, input,
		// insertion loss, output, load; returning false for any other action leaves it to the
		// default handling.
		sourceRL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_NEXT) {
		            EditText inputRL = (EditText)findViewById(R.id.input_rl);
		        	inputRL.requestFocus();
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		inputRL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_NEXT) {
		            EditText insertLoss = (EditText)findViewById(R.id.insert_loss);
		        	insertLoss.requestFocus();
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		insertLoss.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_NEXT) {
		            EditText outputRL = (EditText)findViewById(R.id.output_rl);
		        	outputRL.requestFocus();
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		outputRL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_NEXT) {
		            EditText loadRL = (EditText)findViewById(R.id.load_rl);
		        	loadRL.requestFocus();
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		// The last field reacts to Done instead of Next: it runs the calculation with a null view,
		// which clickCalculate never reads, and then hides the soft keyboard.
		loadRL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	clickCalculate(null);
		        	//close the keyboard
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
	}
	
	@Override
    protected void onPause() {
    	// Cancelling the pending run here keeps the ad loop from running while this screen is not
    	// in front.
    	timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // The ad view is handed to the helper on every resume, so the shared helper draws into
        // this screen's view and not into the one from the last screen shown.
        AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
        // Removing before posting leaves at most one pending copy of the runnable, and posting
        // with zero delay fetches an ad at once.
        timerHandler.removeCallbacks(timerRunnable); //just to be sure
    	timerHandler.postDelayed(timerRunnable, 0);
    	//send usage info
		MenuActivityMain.screenInfo.send("5.3", this);
	}
	
	// Add the Menu to the Action Bar
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	 @Override
     public boolean onOptionsItemSelected(MenuItem mi){
         // The formula and about items return true; any other id, including the Up button enabled
         // in onCreate, falls through to the superclass.
         switch(mi.getItemId())
         {
         case R.id.action_viewformula:
        	 viewFormula();
             return true;
         case R.id.action_viewabout:
        	 viewAbout();
             return true; 
         }
         return super.onOptionsItemSelected(mi);
     }
	 
	 protected void viewAbout()
	 {
		 @SuppressWarnings("static-access")
		LayoutInflater li = getLayoutInflater();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The layout is inflated with no parent because the dialog supplies its own container.
		dialog.setView(li.inflate(R.layout.dialog_about, null));
		dialog.setTitle(R.string.about);
		// The listener is empty; the dialog's own button handling closes the dialog after the
		// click.
		dialog.setPositiveButton(R.string.close,
			new DialogInterface.OnClickListener()
			{
				@Override
	            public void onClick(DialogInterface dialog, int id)
				{
					//do nothing
				}
			}
		);
		AlertDialog aD = dialog.create();
		aD.show();
		
		//add the hyperlink
		String str_text = "Written by <a href=\"http://www.calcworks.example/\">CalcWorks</a>";
		// The text view is found on the dialog only after show(), once the dialog's content
		// exists. LinkMovementMethod makes the link in the HTML text respond to taps.
		TextView tV = (TextView)aD.findViewById(R.id.adp);
		tV.setMovementMethod(LinkMovementMethod.getInstance());
		tV.setText(Html.fromHtml(str_text));
		tV.setLinkTextColor(Color.BLUE);
	 }
	 
	 protected void viewFormula()
	 {
		 @SuppressWarnings("static-access")
		 LayoutInflater li = getLayoutInflater();
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setView(li.inflate(R.layout.dialog_formula, null));
		 dialog.setTitle(R.string.button_formula);
		 dialog.setPositiveButton(R.string.close,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id){
					//do nothing
				}
			}
		);
		AlertDialog aD = dialog.create();
		aD.show();
		
		((ImageView)aD.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_5_3);
	 }
	
	/**
	 * Finishes this activity, which returns to whatever screen started it.
	 */
	public void clickMenu(View button)
	{
		finish();
	}
	
	/**
	 * The View parameter fits the click-handler signature and is never read, which is why the Done
	 * key can call this method with null.
	 */
	public void clickCalculate(View button)
	{
		EditText sourceRLField = (EditText)findViewById(R.id.source_rl);
		EditText inputRLField = (EditText)findViewById(R.id.input_rl);
		EditText insertLossField = (EditText)findViewById(R.id.insert_loss);
		EditText outputRLField = (EditText)findViewById(R.id.output_rl);
		EditText loadRLField = (EditText)findViewById(R.id.load_rl);
		TextView result1View = (TextView)findViewById(R.id.result1);
		TextView result2View = (TextView)findViewById(R.id.result2);
		
		//check that all fields are filled out and hold numbers
		if(sourceRLField.getText().toString().equals("") || inputRLField.getText().toString().equals("")
				|| insertLossField.getText().toString().equals("")
				|| outputRLField.getText().toString().equals("")
				|| loadRLField.getText().toString().equals("")
				)
			return;
		
		double sourceRL, inputRL, insertLoss, outputRL, loadRL;
		try {
			sourceRL = Double.valueOf(sourceRLField.getText().toString());
			inputRL = Double.valueOf(inputRLField.getText().toString());
			insertLoss = Double.valueOf(insertLossField.getText().toString());
			outputRL = Double.valueOf(outputRLField.getText().toString());
			loadRL = Double.valueOf(loadRLField.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		
		// Each dB value d becomes the ratio 10^(-d/20); for example, 20 dB gives 0.1 and 0 dB
		// gives 1.
		sourceRL = Math.pow(10,-1*sourceRL/20);
		inputRL = Math.pow(10,-1*inputRL/20);
		insertLoss = Math.pow(10,-1*insertLoss/20);
		outputRL = Math.pow(10,-1*outputRL/20);
		loadRL = Math.pow(10,-1*loadRL/20);
		
		
		// With every return loss at 20 dB (0.1) and 0 dB insertion loss (1), the term is 0.1*0.1 +
		// 0.1*1*1*0.1 + 0.1*0.1 = 0.03. The insertion-loss ratio enters the middle product
		// squared.
		double mismatch_term = inputRL*sourceRL + loadRL*insertLoss*insertLoss*sourceRL + loadRL*outputRL;
		// A term of 0.03 gives 20*log10(0.97) ≈ -0.2646 dB here and 20*log10(1.03) ≈ 0.2567 dB
		// below. A term of exactly 1 makes this bound negative infinity, and a larger term makes
		// it NaN, which String.format prints as text.
		double mismatch_min = 20*(Math.log10(1.0 - mismatch_term));
		double mismatch_max = 20*(Math.log10(1.0 + mismatch_term));
		
		//output the results
		result1View.setText(String.format("%.4f",mismatch_min) + " " + getString(R.string.db));
		result2View.setText(String.format("%.4f",mismatch_max) + " " + getString(R.string.db));
	}

	public void clickClear(View button)
	{
		clearFields();
	}
	
	/**
	 * Records the click with the helper and then opens the current ad's redirect address with a
	 * view intent, which the system hands to an app that can show it.
	 */
	public void clickAd(View adView){
		AdRequestHelper.trackAd();
        Uri website = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, website);
        startActivity(launchBrowser);
    }
	
	/**
	 * Empties all five inputs and both result views; clickClear calls this for its button.
	 */
	protected void clearFields()
	{
		EditText inputRLField = (EditText)findViewById(R.id.input_rl);
		EditText sourceRLField = (EditText)findViewById(R.id.source_rl);
		EditText insertLossField = (EditText)findViewById(R.id.insert_loss);
		EditText outputRLField = (EditText)findViewById(R.id.output_rl);
		EditText loadRLField = (EditText)findViewById(R.id.load_rl);
		TextView result1View = (TextView)findViewById(R.id.result1);
		TextView result2View = (TextView)findViewById(R.id.result2);
		
		inputRLField.setText("");
		sourceRLField.setText("");
		insertLossField.setText("");
		outputRLField.setText("");
		loadRLField.setText("");
		result1View.setText("");
		result2View.setText("");
	}
}
