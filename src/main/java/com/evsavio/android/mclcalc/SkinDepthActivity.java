/*
 * Computes conductor skin depth from frequency, relative permeability and resistivity, and shows
 * it in a unit that fits its size. onStart fills the unit and conductor spinners once. Picking a
 * conductor writes its preset resistivity. A spinner change, the keyboard's Done key or the
 * calculate button runs clickCalculate, which reads every field afresh each time instead of
 * keeping values in fields. clearFields empties the inputs but refills resistivity from the chosen
 * conductor. Separately, a static handler and runnable rotate an ad: onResume starts them and
 * onPause stops them.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class SkinDepthActivity extends ActionBarActivity {

    /**
     * Static, so one handler and one runnable serve every instance of this screen. The pending run
     * must be removed in onPause, or the loop would keep going after the screen leaves.
     */
    public static Handler timerHandler = new Handler();
    /**
     * Fetches an ad, then reposts itself after the ad's delay in seconds; a delay of 30 posts
     * again in 30000 ms. It stops rescheduling once ads are off or no ad came back, and only the
     * next onResume starts it again.
     */
    public static Runnable timerRunnable = new Runnable() {
        public void run() {
            if (AdRequestHelper.ads_ok) {
                AdRequestHelper.fetchAd();
                if (AdRequestHelper.currentAd != null)
                    timerHandler.postDelayed(this, AdRequestHelper.currentAd.delay * 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_skindepth);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Lock small screens to portrait.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Pixels are turned into density-independent units. A 1080 by 1920 pixel screen at density
        // 3 is 360 by 640 dp, and 360 is under 500, so it is held in portrait. A screen must reach
        // 500 dp on both sides to rotate freely.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        if (dpHeight < 500 | dpWidth < 500) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EditText frequency = (EditText) findViewById(R.id.frequency);
        // Pressing Done on the frequency keyboard computes at once and hides the keyboard. Other
        // actions return false, so the default handling still runs.
        frequency.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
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

    @Override
    protected void onPause() {
        // Stops the ad loop while the screen is not in front.
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
        // Any pending run is removed first, so only one ad loop is ever queued, then it starts
        // with no delay. The ad view is handed over before this, so the fetched ad lands in this
        // screen's image view.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
        // Reports this screen to the static screen tracker under its own code; the stripline
        // screen sends a different one.
        MenuActivityMain.screenInfo.send("1.4", this);
    }

    // Creates the menu items.
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.calc_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the formula and about entries are handled here; anything else, such as the up
        // arrow, falls through to the superclass.
        switch (item.getItemId()) {
        case R.id.action_viewformula:
            viewFormula();
            handled = true;
            break;
        case R.id.action_viewabout:
            viewAbout();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    // Shows the Formula Drawn
    protected void viewFormula() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new
                AlertDialog.Builder(this);
        builder.setView(inflater.inflate(R.layout.dialog_formula, null));
        builder.setTitle(R.string.button_formula);
        builder.setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int id) {
                }
        });
        AlertDialog dialog = builder.create();
        // The image is set only after show, when the dialog's content view exists and findViewById
        // can reach it.
        dialog.show();
        ((ImageView)dialog.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_1_4);
    }

    // Shows the "About" dialog
    protected void viewAbout() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new
                AlertDialog.Builder(this);
        builder.setView(inflater.inflate(R.layout.dialog_about, null));
        builder.setTitle(R.string.about);
        builder.setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int id) {
                }
        });
        AlertDialog dialog = builder.create();
        // The credit text is HTML set after show; LinkMovementMethod is what makes its anchor open
        // when tapped.
        dialog.show();
        String str_text = "<a href=\"http://www.calc-vendor.example/\">Calc Vendor</a>";
        String str_text1 = "Written by " + str_text;
        TextView link=(TextView)dialog.findViewById(R.id.adp);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setText(Html.fromHtml(str_text1));
        link.setLinkTextColor(Color.BLUE);
    }

    // Closes this screen and returns to the menu
    public void clickMenu(View button) {
        finish();
    }

    // takes inputs, does main calculation and sets output- gets clicked
    public void clickCalculate(View button) {

        TextView result1 = (TextView) findViewById(R.id.result1);
        EditText frequency = (EditText) findViewById(R.id.frequency);
        EditText permeability = (EditText) findViewById(R.id.permeability);
        EditText resistivity = (EditText) findViewById(R.id.resistivity);
        Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);

        // Positions 0, 1 and 2 are kHz, MHz and GHz, in the order the array in onStart builds
        // them.
        int unitSelected = unitSpinner.getSelectedItemPosition();

        // Any empty field ends the calculation silently and leaves the previous result showing.
        // This includes resistivity after "Other" is picked. So does text that is not yet a
        // number, such as "." or "-".
        if (resistivity.getText().toString().equals("") | frequency.getText().toString().equals("") | permeability.getText().toString().equals("")) return;

        Double perm, resist;
        try {
            perm = Double.valueOf(permeability.getText().toString());
            resist = Double.valueOf(resistivity.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // The field holds resistivity in units of 10^-8 ohm metres, hence the division by 10^8.
        // permBase is the vacuum permeability 4π×10^-7 H/m, later multiplied by the relative
        // permeability typed.
        resist = (resist/Math.pow(10, 8));
        Double permBase=(4*Math.PI*Math.pow(10, -7));
        Double freqhertz;
        try {
            freqhertz = Double.valueOf(frequency.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        // This check uses the number as typed, before unit scaling. Of the permeability it
        // rejects only zero, which would divide by zero.
        if (freqhertz <= 0 | resist <= 0 | perm == 0) {
            // The dialog only informs: nothing is cleared, so the earlier result stays on screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.input_error);
            builder.setMessage(R.string.skindepth_error_message);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {
                    }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {

            // Conversion for unit(s)
            switch (unitSelected) {
            case 0: // khz
                freqhertz = freqhertz*1000;
                break;
            case 1: // mhz
                freqhertz = freqhertz*1000000;
                break;
            case 2: // ghz
                freqhertz = freqhertz*1000000000;
                break;
            }

            // Standard skin depth √(ρ/(π·f·μ0·μr)). Copper 1.678 at 1 MHz with permeability 1:
            // 1.678e-8 / (π·1e6·4π·1e-7) ≈ 4.2505e-9, whose root is about 6.52e-5 m.
            Double skindepth = Math.sqrt(resist/(Math.PI*freqhertz*permBase*perm));

            // A negative permeability passes the check above but makes the root NaN. In that case
            // nothing is written, and the old result stays.
            if (!skindepth.isNaN()) {
                // The unit is chosen by size. Metres are used from 1 m, centimetres from 0.01 m,
                // millimetres from 0.001 m and micrometres below that. So 0.005 m shows as 5.0000
                // mm, and the copper example above shows about 65.1960 µm.
                if (skindepth >= 1) result1.setText(String.format("%.4f", skindepth) + " " + getString(R.string.m));
                else if (skindepth >= 0.01) {
                    skindepth = skindepth*100;
                    result1.setText(String.format("%.4f", skindepth) + " " + getString(R.string.cm));
                }

                else if (skindepth >= 0.001) {
                    skindepth = skindepth*1000;
                    result1.setText(String.format("%.4f", skindepth) + " " + getString(R.string.mm));
                }
                else {
                    skindepth = skindepth*1000000;
                    result1.setText(String.format("%.4f", skindepth) + " " + getString(R.string.um));
                }
            }
        }
    }

    // button to reset calc
    public void clickClear(View button) {
        clearFields();
    }

    // When an Ad is clicked , go to the redirect URL
    public void clickAd(View adView) {
        AdRequestHelper.trackAd();
        // Uses the ad the loop fetched last. It is tracked first, then its redirect URL opens in
        // whatever app handles an ACTION_VIEW intent.
        Uri uri = Uri.parse( AdRequestHelper.currentAd.redirect_url );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinners are filled on the first start only, so coming back keeps what was picked.
        if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;

        String[] unitArray = new String[] {
                getString(R.string.khz), getString(R.string.mhz), getString(R.string.ghz)
        };
        // The array order fixes the positions that clickCalculate switches on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
        unitSpinner.setAdapter(adapter);

        // Changing the unit recomputes at once with the new scaling.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {

                clickCalculate(null);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        //  Conductor spinner  
        String[] conductorArray = new String[] {
                getString(R.string.copper), getString(R.string.silver), getString(R.string.nickel), getString(R.string.gold), getString(R.string.other)
        };

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, conductorArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner conductorSpinner = (Spinner) findViewById(R.id.spinnerConductor);
        conductorSpinner.setAdapter(adapter);

        conductorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // Each preset is written as text in 10^-8 ohm metres, the same form a user types.
                // Other empties the field, so the calculation below stops at the empty check until
                // a value is entered.
                EditText resistivity = (EditText) findViewById(R.id.resistivity);
                switch (pos) {
                case 0: // Copper
                    resistivity.setText("1.678");
                    break;
                case 1: // Silver
                    resistivity.setText("1.586");
                    break;
                case 2: // Nickel
                    resistivity.setText("6.99");
                    break;
                case 3: // Gold
                    resistivity.setText("2.44");
                    break;
                case 4: // Other
                    resistivity.setText("");
                    break;
                }

                clickCalculate(null);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * Empties the result and all three inputs, then restores the preset for the conductor still
     * selected. Only Other leaves resistivity blank, and both spinner choices are kept.
     */
    protected void clearFields() {
        TextView result1 = (TextView) findViewById(R.id.result1);
        result1.setText("");
        EditText frequency = (EditText) findViewById(R.id.frequency);
        frequency.setText("");
        EditText resistivity = (EditText) findViewById(R.id.resistivity);
        resistivity.setText("");
        EditText permeability = (EditText) findViewById(R.id.permeability);
        permeability.setText("");

        Spinner conductorSpinner = (Spinner) findViewById(R.id.spinnerConductor);
        int conductorSelected = conductorSpinner.getSelectedItemPosition();
        switch (conductorSelected) {
        case 0: // Copper
            resistivity.setText("1.678");
            break;
        case 1: // Silver
            resistivity.setText("1.586");
            break;
        case 2: // Nickel
            resistivity.setText("6.99");
            break;
        case 3: // Gold
            resistivity.setText("2.44");
            break;
        case 4: // Other
            resistivity.setText("");
            break;
        }
    }

}
