/*
 * Converts one entered value between voltage standing wave ratio and return loss, and shows five
 * derived figures: the converted value, the reflection coefficient, the transmission loss in dB,
 * and the transmitted and reflected power percentages. The radio group sets which way the entry is
 * read. Its listener, the keyboard Done action and the calculate button all lead to
 * clickCalculate. A static handler and runnable refresh an ad image on a timer that onResume
 * starts and onPause stops, and the menu opens formula and about dialogs.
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

public class VSWRActivity extends ActionBarActivity {
	
	
	// this is for handling the ads 
	public static Handler timerHandler = new Handler();
    /**
     * Each run fetches an ad only while AdRequestHelper.ads_ok is true. It then reposts itself
     * after the current ad's delay in seconds, so a delay of 30 becomes 30000 ms. If ads are off
     * or no ad is present, the chain stops until onResume posts it again.
     */
    public static Runnable timerRunnable = new Runnable() {
    	   @Override
    	   public void run() {
    		   if(AdRequestHelper.ads_ok == true)
    		   {
    			   AdRequestHelper.fetchAd();
    			   if(AdRequestHelper.currentAd != null)
    				   timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
        	   }
    	   }
    };
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vswr);
		
		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioUnits);
		// Switching buttons relabels the entry and recomputes at once from the text already
		// entered, now read the other way. clickCalculate is passed null because it never uses its
		// view argument.
		rGroup.setOnCheckedChangeListener(
			    new RadioGroup.OnCheckedChangeListener() 
			    {
			        @Override
			        public void onCheckedChanged(RadioGroup rGroup, int checkedId) 
			        {
			        	TextView label1 = (TextView) findViewById(R.id.label1);
			        	if( checkedId == R.id.radioVswr)
			    		{
			        		 label1.setText(getString(R.string.rl));
			        		 clickCalculate(null);
			    		}
			        	else
			    		{
			    			 label1.setText(getString(R.string.vswr));
			    			 clickCalculate(null);
			    		}
			            	
			        }
			    });
		    
		
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Set orientation to portrait on small devices
		// represents real area of the display
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// density is the scaling factor of the display
		float density  = getResources().getDisplayMetrics().density;
		// Pixels divided by density give dp. A 720 by 1280 pixel screen at density 2.0 is 360 by
		// 640 dp, and because the width is under 500 the activity is locked to portrait.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		// if the screens is too small we set the orientation to portrait
		if (dpHeight < 500 | dpWidth < 500) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		EditText entry = (EditText) findViewById(R.id.entryToConvert);
		entry.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        boolean handled = false;
		        // Only the Done action is consumed: it computes and then hides the keyboard. Other
		        // actions return false, so the system's default handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	clickCalculate(null);
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
	   // Removing the pending runnable stops the ad refresh chain while the activity is not in the
	   // foreground.
	   timerHandler.removeCallbacks(timerRunnable);
	   super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The ad view is handed to the helper again on every resume. Any pending run is then
		// removed before a fresh one is posted with no delay, so coming back to the screen never
		// leaves two refresh chains running.
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
		MenuActivityMain.screenInfo.send("6.1", this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
	    switch(item.getItemId())
	    {	
	    case R.id.action_viewformula:
	    	this.viewFormula();
	        result = true;
	        break;

		case R.id.action_viewabout:
			this.viewAbout();
			result = true;
			break;
			
	    default:
	    	// Any other item falls through to the superclass.
	    	result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	protected void viewFormula()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_formula, null));
		builder.setTitle(R.string.button_formula);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// The image view is looked up only after show, because the dialog's content is not in
		// place before that.
		ImageView formula = ((ImageView)alert.findViewById(R.id.formulaView));
		formula.setImageResource(R.drawable.f_6_1);
	}
	
	protected void viewAbout()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflater.inflate(R.layout.dialog_about, null));
		builder.setTitle(R.string.about);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		 // Set About Text Here
	    String str_text = "Written by <a href=\"http://www.appmaker.example/\">Appmaker Ltd</a>";
	    // As in the formula dialog, the text view is found after show. LinkMovementMethod makes
	    // the HTML link in the text clickable.
	    TextView about = (TextView) alert.findViewById(R.id.adp);
	    about.setMovementMethod(LinkMovementMethod.getInstance());
	    about.setText(Html.fromHtml(str_text));
	    about.setLinkTextColor(Color.BLUE);
	}
	
	/** Called when the user clicks the menu button */
	public void clickMenu(View button)
	{
		finish();
	}
	
	/** Called when the user clicks the calculate button */
	public void clickCalculate(View button)
	{
		TextView result1 = (TextView) findViewById(R.id.result1);
		TextView result2 = (TextView) findViewById(R.id.result2);
		TextView result3 = (TextView) findViewById(R.id.result3);
		TextView result4 = (TextView) findViewById(R.id.result4);
		TextView result5 = (TextView) findViewById(R.id.result5);
		
		EditText entry = (EditText) findViewById(R.id.entryToConvert);
		
		RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioUnits);
		int checkedId = rGroup.getCheckedRadioButtonId();

		// An empty entry, or text that is not yet a number such as "." or "-", leaves the
		// previous results as they are.
		if(!entry.getText().toString().equals(""))
		{
			// When the VSWR button is checked, the entry is read as a VSWR; otherwise it is read
			// as a return loss in dB.
			if( checkedId == R.id.radioVswr)
			{
				Double vswr;
				try {
					vswr = Double.valueOf(entry.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// A ratio of exactly 1 makes (vswr-1)/(vswr+1) zero and its log10 negative
				// infinity. A ratio below 1 makes it negative and the log NaN. Either case only
				// raises an error dialog, and the old results stay.
				if(vswr <= 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.input_error);
					builder.setMessage(R.string.vswr_error_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					// For vswr 2 the ratio is 1/3, so rl = 9.542 dB and vrc = 10^(-9.542/20) =
					// 0.333. That gives rpp = 11.111% and tpp = 88.889%, and tranLoss =
					// 20*log10(sqrt(1-0.111)) = -0.512, which is shown negated as 0.512 dB.
					Double rl = -20.0 * Math.log10((vswr-1)/(vswr+1));
					Double vrc = Math.pow(10.0, -rl/20.0);
				    Double tranLoss = 20*Math.log10(Math.sqrt(1-vrc*vrc));
				    Double rpp = vrc*vrc*100;
				    Double tpp = 100 - rpp;
				    
	                result1.setText(String.format("%.3f", rl) + " " + getString(R.string.db));
					result2.setText(String.format("%.3f", vrc));
					result3.setText(String.format("%.3f", tranLoss * -1.0) + " " +  getString(R.string.db));
					result4.setText(String.format("%.3f", tpp) + getString(R.string.percent_sign));
					result5.setText(String.format("%.3f", rpp) + getString(R.string.percent_sign));
				}
			}
			else
			{
				Double rl;
				try {
					rl = Double.valueOf(entry.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// A return loss of 0 gives vrc 1 and a zero denominator in the VSWR formula. A
				// negative one gives vrc above 1 and the square root of a negative number. Both
				// cases only raise an error dialog.
				if(rl <= 0.0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.input_error);
					builder.setMessage(R.string.returnloss_error_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) 
						{
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					// For rl 20 dB: vrc = 0.1, rpp = 1%, tpp = 99%, tranLoss is shown as 0.044 dB,
					// and vswr = (10+1)/(10-1) = 1.222.
					Double vrc = Math.pow(10.0, -rl/20.0);
					Double tranLoss = 20*Math.log10(Math.sqrt(1-vrc*vrc));
					Double rpp = vrc*vrc*100;
					Double tpp = 100 - rpp;
					Double vswr = (Math.pow(10, rl/20) + 1) / (Math.pow(10, rl/20) - 1);
					
					result1.setText(String.format("%.3f", vswr) + " " + getString(R.string.ratio_to_one));
					result2.setText(String.format("%.3f", vrc));
					result3.setText(String.format("%.3f", tranLoss * -1.0) + " " +  getString(R.string.db));
					result4.setText(String.format("%.3f", tpp) + getString(R.string.percent_sign));
					result5.setText(String.format("%.3f", rpp) + getString(R.string.percent_sign));	
				}
			}
		}
	}
	
	/** Called when the user clicks the clear button */
	public void clickClear(View button)
	{
		clearFields();
	}

	/** Called when an ad is clicked */
	public void clickAd(View adView)
	{
		
		AdRequestHelper.trackAd();
		// This relies on AdRequestHelper.currentAd having been set by an earlier fetch. The click
		// is recorded before the ad's redirect URL is opened with a view intent.
		Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}
	
	/**
	 * Empties all five results and the entry, and leaves the radio selection as it is.
	 */
	protected void clearFields()
	{
		((TextView) findViewById(R.id.result1)).setText("");
		((TextView) findViewById(R.id.result2)).setText("");
		((TextView) findViewById(R.id.result3)).setText("");
		((TextView) findViewById(R.id.result4)).setText("");
		((TextView) findViewById(R.id.result5)).setText("");
		((EditText) findViewById(R.id.entryToConvert)).setText("");
	}
}
