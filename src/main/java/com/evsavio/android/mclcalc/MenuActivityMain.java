/*
 * Shows the top-level menu, whose six buttons open the submenu screens, and loads the banner ad
 * list the submenus rotate through. onCreate records a screen size class in AdRequestHelper, loads
 * the waveguide list and initializes the shared screenInfo. Each onResume binds the banner view
 * and starts AdPrepTask, which downloads and parses an XML feed on a background thread into
 * AdRequestHelper's static list, weights and URLs. On success, onPostExecute sets ads_ok and, if
 * this menu is still resumed, starts timerRunnable. That runnable fetches an ad and reposts itself
 * after the ad's delay, until onPause removes it.
 */
package com.evsavio.android.mclcalc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Main menu, and bonus ad banner fetcher
 */

public class MenuActivityMain extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_main);
        // set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ic_launcher);
        actionBar.setTitle(R.string.header_activity_menu);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // get display size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        // Dividing by density turns pixels into dp: 1080x1920 px at density 3.0 is 360x640 dp.
        float dpWidth = outMetrics.widthPixels / density;
        // screen size check to determine if we are running on a small screen, and force portrait mode if so
        if(dpHeight < 500 | dpWidth < 500) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AdRequestHelper.screen_size = 0;
        } else {
            AdRequestHelper.screen_size = 1;
        }
        // initialize waveguide helper
        WaveguideHelper.loadList(this);
        // initialize screen info
        screenInfo.initialize(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_menu, menu);
        // Inflates the options menu resource shared with the submenus.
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
                // Items other than about go to the superclass.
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
        // Clearing resumed tells a feed parse that finishes while another screen is in front not
        // to start this menu's timer.
        resumed = false;
        super.onPause();
    }

    /*
     * Overridden onResume function to set up the ad banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPostExecute reads resumed on the main thread to decide whether to start rotation, so
        // it must be true for as long as this menu is in front.
        resumed = true;
        // initialize banner ad
        AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
        // Unlike the submenus, the timer is not posted here. Every resume refetches and reparses
        // the feed, and rotation starts from onPostExecute once the parse succeeds.
        prepareAds();
        // log screen usage
        screenInfo.send("0.0", this);
    }
    /*
     * Handlers for each button
     */
    public void clickTransmission(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity1.class);
        startActivity(i);
    }

    public void clickWaveguide(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity2.class);
        startActivity(i);
    }

    public void clickLumped(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity3.class);
        startActivity(i);
    }

    public void clickCommon(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity4.class);
        startActivity(i);
    }
    public void clickCascaded(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity5.class);
        startActivity(i);
    }
    public void clickConversion(View view) {
        Intent i = new Intent();
        i.setClass(this, MenuActivity6.class);
        startActivity(i);
    }

    /*
    Handle clicks on the main banner ad. Open up a browser with the redirect_url of the current ad.
     */
    public void clickAd(View v) {
        // The click is tracked before the scheme is checked, so an ad with a non-web redirect_url
        // is counted but opens nothing.
        AdRequestHelper.trackAd();
        Uri weburi = Uri.parse(AdRequestHelper.currentAd.redirect_url);
        String scheme = weburi.getScheme();
        // Only http and https are opened. A null scheme from a relative URL never matches
        // equalsIgnoreCase, so it returns here too.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, weburi);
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
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is shown first because its custom layout is only attached when it is created
        // on show; findViewById before this would not find the text view.
        dialog.show();
        // make the author link clickable
        String str_text = "Written by <a href=\"http://www.author.example/\">Example Developer</a>";
        TextView tv = (TextView)dialog.findViewById(R.id.adp);
        // LinkMovementMethod makes the anchor span from Html.fromHtml clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(str_text));
        tv.setLinkTextColor(android.graphics.Color.BLUE);
    }

    /**
     * Shared with the submenus, which log through MenuActivityMain.screenInfo; onCreate here
     * initializes it.
     */
    public static ScreenInfo screenInfo = new ScreenInfo();

    public static Handler timerHandler = new Handler();

    // whether the main menu is in front, so that a feed arriving later starts its timer only then
    private static boolean resumed = false;

    /*
    Runnable for periodically updating the main ad
     */
    public static Runnable timerRunnable = new Runnable() {
        public void run() {
                // This runnable does not check ads_ok. In this class it is posted only from
                // onPostExecute after a successful parse, or by itself.
                AdRequestHelper.fetchAd();
                if(AdRequestHelper.currentAd != null) {
                    // delay is in seconds: an ad with delay 20 is replaced after 20000 ms, and a
                    // null currentAd ends the chain.
                    timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
                }
        }
    };


    /*
    Function to kick off the AsyncTask AdPrepTask
     */
    public static void prepareAds(){
        // A new task is created for each call, because an AsyncTask instance can be executed only
        // once.
        AdPrepTask task = new MenuActivityMain.AdPrepTask();
        task.execute();
    }

   /*
    Class for creating the banner ad list, asynchronous in order to allow URL fetching and XML parsing in background
    */
    private static class AdPrepTask extends AsyncTask<Object,Void, Long>{

        /**
         * doInBackground returns these as a boxed Long, and onPostExecute compares the result to
         * COMPLETE by value after unboxing.
         */
        public static final long COMPLETE = 0;  // return codes
        public static final long FAILED = -1;

        URL url;    // internal variable to hold url of xml file for this object


        @Override
        protected Long doInBackground(Object... params) {

            try {
                // url of the xml ad list
               url = new URL("http://www.vendor.example/mBanner/");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return FAILED;
            }

            // The list and total weight are reset before parsing. A parse that fails midway keeps
            // the entries added before the error, with ads_ok then set false.
            AdRequestHelper.totalWeight = 0;
            AdRequestHelper.adList = new ArrayList<AdRequestHelper.AdInfo>();

            try {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                // getInputStream returns null rather than throwing when the connection cannot be
                // opened.
                InputStream in = getInputStream(url);
                xpp.setInput(in, "UTF-8");


                int event = xpp.getEventType();
                // Walks the parse events until END_DOCUMENT. Only start tags are examined, and
                // names are matched ignoring case.
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        if (xpp.getName().equalsIgnoreCase("base_url")) {
                            // nextText reads the element's text, so if the feed repeats base_url
                            // or track_url, the last value wins.
                            AdRequestHelper.adBaseURL = xpp.nextText();
                        } else if (xpp.getName().equalsIgnoreCase("track_url")) {
                            AdRequestHelper.adTrackURL = xpp.nextText();
                        } else if (xpp.getName().equalsIgnoreCase("banner")) {
                            // parse new banner entry
                            AdRequestHelper.AdInfo newadinfo = new AdRequestHelper.AdInfo();

                            newadinfo.id = xpp.getAttributeValue(null,"id");
                            newadinfo.redirect_url = xpp.getAttributeValue(null,"redirect_url");

                            String theweight = xpp.getAttributeValue(null,"weight");
                            // A missing weight (parseDouble(null) throws NullPointerException) or
                            // a non-numeric one counts as 1. For example, weights 3, missing and 2
                            // give a totalWeight of 6.
                            try {
                                newadinfo.weight = Double.parseDouble(theweight);
                                AdRequestHelper.totalWeight += newadinfo.weight;
                            } catch (NumberFormatException | NullPointerException e) {
                                newadinfo.weight = 1;
                                AdRequestHelper.totalWeight += newadinfo.weight;
                            }
                            // Spaces in image URLs become %20. A banner without either image
                            // attribute throws NullPointerException here, and the catch-all turns
                            // that into FAILED for the whole feed.
                            newadinfo.large_image_path = xpp.getAttributeValue(null,"large_image_url").replace(" ", "%20");
                            newadinfo.small_image_path = xpp.getAttributeValue(null,"small_image_url").replace(" ", "%20");
                            String thedelay = xpp.getAttributeValue(null, "delay");
                            try {
                               // delay is in seconds. A missing value (parseInt(null) throws
                               // NumberFormatException) or a non-numeric one falls back to 20.
                               newadinfo.delay = Integer.parseInt(thedelay);
                            } catch (NumberFormatException e) {
                                newadinfo.delay = 20;
                            }
                            AdRequestHelper.adList.add(newadinfo);
                        }
                    }
                    event = xpp.next();
                }
                in.close();


            } catch (MalformedURLException e) {
                e.printStackTrace();
                return FAILED;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return FAILED;
            } catch (IOException e) {
                e.printStackTrace();
                return FAILED;
            } catch (Exception e) {
                //other exceptions
                return FAILED;
            }


            return COMPLETE;
        }


        protected void onPostExecute(Long result) {
            // On success, ads_ok lets the submenu runnables run. If this menu is still in front,
            // any queued run is removed and a single new chain starts immediately.
            if (result == COMPLETE) {
                AdRequestHelper.ads_ok = true;
                if (resumed) {
                    timerHandler.removeCallbacks(timerRunnable);
                    timerHandler.postDelayed(timerRunnable, 0);
                }
            } else {
                // On failure, the submenu runnables see ads_ok false and neither fetch nor
                // reschedule.
                AdRequestHelper.ads_ok = false;
            }
        }

        private InputStream getInputStream(URL url) {
            try {
                // openConnection().getInputStream() makes the request, and an IOException gives
                // null instead of an exception.
                return url.openConnection().getInputStream();
            } catch (IOException e) {
                return null;
            }
        }
    }


}
