/*
 * A menu screen with buttons for the waveguide and cavity-resonance calculators and an action bar
 * menu that opens an about dialog. A class-wide ad timer is restarted immediately in onResume and
 * cancelled in onPause. In onCreate, screens under 500 dp in either direction are kept in
 * portrait.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuActivity2 extends ActionBarActivity {
	
	/**
	 * This static pair is shared by all instances of this menu. Each run fetches an ad and
	 * reschedules itself after the ad's delay in seconds times 1000, stopping when ads are
	 * disabled or no ad is present.
	 */
	public static Handler timerHandler = new Handler();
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
		setContentView(R.layout.activity_menu2);

		// The action bar gets the launcher logo, this menu's title and an Up button.
		ActionBar ab = getSupportActionBar();
        ab.setLogo(R.drawable.ic_launcher);
        ab.setTitle(R.string.header_activity_menu2);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        
		//Some older devices are too small to run in landscape.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics= new DisplayMetrics();
		display.getMetrics(metrics);
		float density  = getResources().getDisplayMetrics().density;
		// Dividing pixels by density gives dp; for example, 720x1280 px at density 2 is 360x640
		// dp, and the 360 dp width is under 500, so portrait is forced.
		float dpHeight = metrics.heightPixels / density;
		float dpWidth = metrics.widthPixels / density;
		if(dpHeight < 500 | dpWidth < 500){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi){
		// The about item is handled here and reports true; other ids, including Up, are passed to
		// the superclass, whose result is returned.
		boolean result = true;
		switch(mi.getItemId())
		{
		case R.id.action_viewabout:
			viewAbout();
			break;
		default:
			result = super.onOptionsItemSelected(mi);
			break;
		}
		return result;
	}
	
	@Override
    protected void onPause() {
    	// Removing the callback on pause means no ad is fetched while this menu is hidden.
    	timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Rebinds the shared helper to this screen's ad view; the removal before posting keeps a
        // single pending run, and the zero delay fetches an ad right away.
        AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
        timerHandler.removeCallbacks(timerRunnable); //just to be sure
    	timerHandler.postDelayed(timerRunnable, 0);	
    	//send usage info
		MenuActivityMain.screenInfo.send("2.0", this);
	}
	
	/**
	 * The two click handlers each start one calculator activity through an explicit intent,
	 * leaving this menu on the back stack.
	 */
	public void clickWaveguide(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, WaveguideActivity.class);
		startActivity(intent);
	}
	
	public void clickCavityResonance(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, CavityResonanceActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Tracks the click and opens the current ad's redirect address in whatever app handles a view
	 * intent for it.
	 */
	public void clickAd(View adView){
		AdRequestHelper.trackAd();
        Uri website = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, website);
        startActivity(launchBrowser);
    }
	
	protected void viewAbout()
	{
		@SuppressWarnings("static-access")
		LayoutInflater li = getLayoutInflater();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(li.inflate(R.layout.dialog_about, null));
		dialog.setTitle(R.string.about);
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
		// Looked up only after show(), when the dialog's content exists; the movement method makes
		// the HTML link tappable.
		TextView tV = (TextView)aD.findViewById(R.id.adp);
		tV.setMovementMethod(LinkMovementMethod.getInstance());
		tV.setText(Html.fromHtml(str_text));
		tV.setLinkTextColor(Color.BLUE);
	}
}
