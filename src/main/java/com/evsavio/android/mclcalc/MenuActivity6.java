/*
 * Shows the conversions submenu, whose six buttons open the VSWR, power-voltage, RF power, noise
 * temperature, noise power and temperature screens, plus an about dialog from the options menu.
 * While this screen is in front it rotates the banner ad. onResume gives the banner ImageView to
 * AdRequestHelper and posts the static timerRunnable with no delay. Each run fetches the next ad
 * and reposts itself after that ad's delay in seconds, until onPause removes it or no ad is
 * returned. Rotation needs AdRequestHelper.ads_ok, set by the main menu's feed parse. Screen use
 * is logged through MenuActivityMain.screenInfo.
 */
package com.evsavio.android.mclcalc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * Menu for Conversions
 */

public class MenuActivity6 extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu6);
        // set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ic_launcher);
        actionBar.setTitle(R.string.header_activity_menu6);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // get display size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Converts pixel size to dp, so 1080x1920 px at density 3.0 becomes 360x640 dp.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        // screen size check to determine if we are running on a small screen, and force portrait mode if so
        if(dpHeight < 500 | dpWidth < 500) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the same options menu resource as the other menu screens.
        inflater.inflate(R.menu.menu_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            case R.id.action_viewabout:
                viewAbout();
                retval = true;
                break;
            default:
                // The home-as-up button enabled in onCreate and any other item fall through to the
                // superclass.
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }
    /*
     * When pausing, clear the timer used to check for banner ad updates.
     */
    @Override
    protected void onPause() {
        // clear banner fetch timer
        timerHandler.removeCallbacks(timerRunnable);
        // Stops the static runnable's self-reposting chain, so no ads are fetched for this screen
        // while it is paused.
        super.onPause();
    }

    /*
     * Overridden onResume function to set up the ad banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // initialize banner ad
        AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
        // start timer for ad rotation
        timerHandler.removeCallbacks(timerRunnable);
        // The removal before posting keeps a single chain. Delay 0 makes the first fetch happen as
        // soon as the main thread's queue reaches it.
        timerHandler.postDelayed(timerRunnable, 0);
        // log screen usage
        MenuActivityMain.screenInfo.send("6.0", this);
    }
    /*
     * Handlers for each button
     */
    public void clickVSWR(View view) {
        Intent i = new Intent();
        i.setClass(this, VSWRActivity.class);
        startActivity(i);
    }
    public void clickPowerVoltage(View view) {
        Intent i = new Intent();
        i.setClass(this, PowerVoltageActivity.class);
        startActivity(i);
    }
    public void clickRFPower(View view) {
        Intent i = new Intent();
        i.setClass(this, RFPowerActivity.class);
        startActivity(i);
    }
    public void clickNoiseTemp(View view) {
        Intent i = new Intent();
        i.setClass(this, NoiseTempActivity.class);
        startActivity(i);
    }
    public void clickNoisePower(View view) {
        Intent i = new Intent();
        i.setClass(this, NoisePowerActivity.class);
        startActivity(i);
    }
    public void clickTemperature(View view) {
        Intent i = new Intent();
        i.setClass(this, TemperatureActivity.class);
        startActivity(i);
    }
    /*
    Handle clicks on the main banner ad. Open up a browser with the redirect_url of the current ad.
     */

    public void clickAd(View v) {
        // The click is counted before the scheme is checked, so ads with non-web redirect URLs are
        // tracked even though nothing opens.
        AdRequestHelper.trackAd();
        Uri weburi = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        String scheme = weburi.getScheme();
        // Non-web schemes, and URLs with no scheme (getScheme returns null, which equalsIgnoreCase
        // never matches), return without starting an activity.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, weburi);
        // CATEGORY_BROWSABLE limits the targets to activities that accept links opened from a
        // browser context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
    }


    /*
    About dialog
     */
    protected void viewAbout(){
        // build dialog box with authors
        LayoutInflater factory = this.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(factory.inflate(R.layout.dialog_about, null));
        builder.setTitle(R.string.about);
        // With an empty listener the Close button simply dismisses the dialog.
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        // The dialog's custom layout is only attached once the dialog is created during show, so
        // findViewById is called after this.
        dialog.show();
        // make the author link clickable
        String str_text = "Written by <a href=\"http://www.author.example/\">Example Developer</a>";
        TextView tv = (TextView)dialog.findViewById(R.id.adp);
        // LinkMovementMethod makes the URL span produced by Html.fromHtml respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(str_text));
        tv.setLinkTextColor(android.graphics.Color.BLUE);
    }
    public static Handler timerHandler = new Handler();
    public static Runnable timerRunnable = new Runnable() {
        public void run() {
            // Nothing is fetched or rescheduled until the main menu's parse has succeeded; a later
            // onResume posts the runnable again.
            if(AdRequestHelper.ads_ok) {
                AdRequestHelper.fetchAd();
                if (AdRequestHelper.currentAd != null) {
                    // The ad's delay is in seconds, so 20 gives a 20000 ms wait; a null currentAd
                    // ends the chain.
                    timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
                }
            }
        }
    };
}
