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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Shows the dimensions, frequency range and cutoff of the waveguide chosen in the spinner, using
 * the lists that WaveguideHelper.loadList fills.
 */
public class WaveguideActivity extends ActionBarActivity 
{
	// this is for handling the ads 
	public static Handler timerHandler = new Handler();
    /**
     * This static timer is separate from the other activities' timers; onPause here removes only
     * this one.
     */
    public static Runnable timerRunnable = new Runnable() {
    	   @Override
    	   public void run() {
    		   if(AdRequestHelper.ads_ok == true)
    		   {
    			   AdRequestHelper.fetchAd();
    			   // The delay is in seconds, hence the factor 1000 for the milliseconds
    			   // postDelayed expects.
    			   if(AdRequestHelper.currentAd != null)
    				   timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
        	   }
    	   }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waveguide);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Set orientation to portrait on small devices
		// represents real area of the display
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// density is the scaling factor of the display
		float density  = getResources().getDisplayMetrics().density;
		// Either dimension under 500 dp locks portrait. For example, 600x1024 px at density 1.5 is
		// 400x683 dp.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		// if the screens is too small we set the orientation to portrait
		if (dpHeight < 500 | dpWidth < 500) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		// The ad view is set before the first run, which is posted with no delay.
		AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
		// Clearing first means a resume never starts a second chain next to one that is still
		// queued.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
		MenuActivityMain.screenInfo.send("2.1", this);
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
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		ImageView formula = ((ImageView)alert.findViewById(R.id.formulaView));
		// Must follow show(); before it, the dialog holds no formulaView to find.
		formula.setImageResource(R.drawable.f_2_1);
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
	
	/** Called when an ad is clicked */
	public void clickAd(View adView)
	{
		AdRequestHelper.trackAd();
		// Relies on currentAd having been filled by the ad timer; the click is counted before the
		// browser opens.
		Uri uri = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// The spinner is filled on the first start only, so coming back keeps what was picked.
		if (((Spinner) findViewById(R.id.spinnerWaveguide)).getAdapter() != null) return;
		// Built from numberList. loadList must have run before this, or the list
		// is still null.
		String[] nameArray = WaveguideHelper.numberList.toArray(new String [WaveguideHelper.numberList.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner waveguideSpinner = (Spinner) findViewById(R.id.spinnerWaveguide);
	    // The spinner position doubles as the index into waveguideList. That holds because both
	    // lists are filled in the same order, one entry per line.
	    waveguideSpinner.setAdapter(adapter);
	    
	    // The spinner also reports its initial selection, so the first waveguide's data shows
	    // without any user action.
	    waveguideSpinner.setOnItemSelectedListener( 
	    		new AdapterView.OnItemSelectedListener() 
	    		{
					@Override
					public void onItemSelected(AdapterView<?> parent , View view, int pos,long id) 
					{
						TextView result1 = (TextView) findViewById(R.id.result1);
						result1.setText(WaveguideHelper.waveguideList.get(pos).dimensionsmm);
						
						TextView result2 = (TextView) findViewById(R.id.result2);
						result2.setText(WaveguideHelper.waveguideList.get(pos).dimensionsin);
						
						TextView result3 = (TextView) findViewById(R.id.result3);
						result3.setText(WaveguideHelper.waveguideList.get(pos).freqrange + " " +  getString(R.string.ghz));
						
						TextView result4 = (TextView) findViewById(R.id.result4);
						// cutoff is already in GHz and is rounded to three decimals for display.
						result4.setText(String.format("%.3f", WaveguideHelper.waveguideList.get(pos).cutoff) + " " +  getString(R.string.ghz));
					}

					@Override
					public void onNothingSelected(AdapterView parent)
					{
						//Do nothing.
					}
	    		});
	}
}
