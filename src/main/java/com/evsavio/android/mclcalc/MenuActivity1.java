/*
 * A menu screen whose buttons open the microstrip, stripline, coaxial and skin-depth calculator
 * screens, and whose action bar menu shows an about dialog. Like the calculator screens, it keeps
 * a class-wide ad timer that onResume restarts at once and onPause cancels. In onCreate it locks
 * small screens to portrait.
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

public class MenuActivity1 extends ActionBarActivity {
	
	/**
	 * The handler and runnable are static and shared by all instances of this menu. The runnable
	 * reposts itself every delay*1000 ms, but only while ads are enabled and an ad exists.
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
		setContentView(R.layout.activity_menu1);
		
		// The logo, the title and the Up button are set on the support action bar before the
		// screen-size check.
		ActionBar ab = getSupportActionBar();
        ab.setLogo(R.drawable.ic_launcher);
        ab.setTitle(R.string.header_activity_menu1);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        
		//Some older devices are too small to run in landscape.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics= new DisplayMetrics();
		display.getMetrics(metrics);
		float density  = getResources().getDisplayMetrics().density;
		// Height and width in dp are pixels divided by density; if either is below 500 dp, as with
		// a 320 dp wide phone, landscape is locked out.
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
		// The result starts as true so the about item reports itself handled; every other id takes
		// the superclass result.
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
    	// Cancelling on pause stops ad fetches while another screen, such as a calculator started
    	// from here, is in front.
    	timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Points the helper at this screen's ad view, then removes any pending run before posting
        // a fresh one with no delay, so only one copy stays queued.
        AdRequestHelper.setAdView((ImageView)findViewById(R.id.adview));
        timerHandler.removeCallbacks(timerRunnable); //just to be sure
    	timerHandler.postDelayed(timerRunnable, 0);	
    	//send usage info
		MenuActivityMain.screenInfo.send("1.0", this);
	}
	
	/**
	 * Each of the four click handlers builds an explicit intent for one calculator class and
	 * starts it on top of this menu.
	 */
	public void clickMicrostrip(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, MicrostripActivity.class);
		startActivity(intent);
	}
	
	public void clickStripline(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, StriplineActivity.class);
		startActivity(intent);
	}
	
	public void clickCoaxImpedance(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, CoaxialActivity.class);
		startActivity(intent);
	}
	
	public void clickSkinDepth(View button)
	{
		Intent intent = new Intent();
		intent.setClass(this, SkinDepthActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Logs the ad click with the helper and opens the current ad's redirect address through a view
	 * intent.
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
		// The link text is set after show(), when the dialog's views can be found, and
		// LinkMovementMethod lets the link react to taps.
		TextView tV = (TextView)aD.findViewById(R.id.adp);
		tV.setMovementMethod(LinkMovementMethod.getInstance());
		tV.setText(Html.fromHtml(str_text));
		tV.setLinkTextColor(Color.BLUE);
	}
}
