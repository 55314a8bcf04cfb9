/*
 * Computes a stripline's impedance from its width, or the width needed for a target impedance,
 * plus a wavelength from dielectric constant and frequency. A radio group picks the direction. Its
 * listener only swaps label text, while clickCalculate reads the checked button to choose a
 * formula. Calculation runs from the calculate button, the Done key on the frequency field, or a
 * change of the unit spinner, which onStart fills once. That unit only changes the label on the
 * width result. A static handler and runnable rotate an ad between onResume and onPause.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class StriplineActivity extends ActionBarActivity {

    /**
     * Static, shared by every instance of this screen. onPause removes the pending run so the loop
     * ends when the screen leaves.
     */
    public static Handler timerHandler = new Handler();
    /**
     * Fetches an ad and reposts itself after the ad's delay in seconds times 1000. It stops once
     * ads are off or no ad is returned, until onResume starts it again.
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

        setContentView(R.layout.activity_stripline);

        RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioCase);
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Only labels change here; the typed number stays, and the new case applies at the
            // next calculation.
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                TextView label1 = (TextView) findViewById(R.id.label1);
                TextView ohmlabel = (TextView) findViewById(R.id.ohms);
                if (checkedId == R.id.radioImpedance) {
                    label1.setText(getString(R.string.width));
                    ohmlabel.setVisibility(View.VISIBLE);
                } else {
                    label1.setText(getString(R.string.impedance));
                    ohmlabel.setVisibility(View.GONE);
                }
            }
        });

        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Lock small screens to portrait.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // A 720 by 1280 pixel screen at density 2 is 360 by 640 dp. It falls under 500 and is kept
        // in portrait.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        if (dpHeight < 500 | dpWidth < 500) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EditText frequency = (EditText) findViewById(R.id.frequency);
        // Done on the frequency keyboard computes and hides the keyboard; other actions are left
        // to the default handling.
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
        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdRequestHelper.setAdView((ImageView) findViewById(R.id.adview));
        // Clearing first keeps a single ad loop queued even after repeated resumes; the ad view is
        // set beforehand so the ad shows on this screen.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
        // Reports the screen to the static tracker under this screen's own code.
        MenuActivityMain.screenInfo.send("1.2", this);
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
        // Formula and about are handled here; other items go to the superclass.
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
        // The image can be found and set only once show has installed the dialog's content.
        dialog.show();
        ((ImageView)dialog.findViewById(R.id.formulaView)).setImageResource(R.drawable.f_1_2);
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
        // The HTML credit is set after show, and LinkMovementMethod makes its link tappable.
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
        TextView result2 = (TextView) findViewById(R.id.result2);

        EditText dielectric = (EditText) findViewById(R.id.dielectric);
        EditText caseInput = (EditText) findViewById(R.id.caseInput);
        EditText height = (EditText) findViewById(R.id.height);
        EditText frequency = (EditText) findViewById(R.id.frequency);
        Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);

        int unitSelected = unitSpinner.getSelectedItemPosition();

        RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioCase);
        // Any id other than radioWidth, including no button checked, takes the impedance branch
        // below.
        int checkedCase = rGroup.getCheckedRadioButtonId();
        
        // Any empty field, or text that is not yet a number such as "." or "-", ends the
        // calculation silently and leaves the previous results showing.
        if (dielectric.getText().toString().equals("") || caseInput.getText().toString().equals("")
                || height.getText().toString().equals("") || frequency.getText().toString().equals("")) {
            return;
        }

        Double dielect, caseinput, h, f;
        try {
            dielect = Double.valueOf(dielectric.getText().toString());
            caseinput = Double.valueOf(caseInput.getText().toString());
            h = Double.valueOf(height.getText().toString());
            f = Double.valueOf(frequency.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        // All four values must be positive. Zero or negative gets the dialog, and both results are
        // left as they were.
        if (dielect <= 0 | caseinput <=0 | h <= 0 | f <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.input_error);
            builder.setMessage(R.string.stripline_error_message);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {
                    }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else if (checkedCase == R.id.radioWidth) {
            Double w;
            Double impedance;
            // A width of at most 0.35 times the height is reduced by h·(0.35 − w/h)². Width 0.5
            // and height 2 give 0.5 − 2·(0.35 − 0.25)² = 0.48.
            if (caseinput > 0.35*h) w = caseinput;
            else w = caseinput - h*Math.pow(0.35-(caseinput/h), 2);
            // With dielectric 4, width 1 and height 2, w stays 1 since 1 > 0.7. The impedance is
            // (30π/2)·(2/1.882) ≈ 50.08 ohms.
            impedance = (30*Math.PI/Math.sqrt(dielect))*(h/(w+.441*h));
            // 300 divided by √εr·f, so dielectric 4 and frequency 1 give 150, labelled mm.
            Double wavelength = 300/(Math.sqrt(dielect)*f) ;

            result1.setText(String.format("%.4f", impedance) + " " + getString(R.string.ohms));
            result2.setText(String.format("%.4f", wavelength) + " " + getString(R.string.mm));
        }
        else {

            Double zo = caseinput;
            // The impedance scaled by √εr chooses the width formula; below 120 the width is simply
            // wb times the height.
            Double zoer = zo*Math.sqrt(dielect);
            Double w;
            Double wb;
            // For 50 ohms on dielectric 4, wb = 30π/50/2 − 0.441 ≈ 0.5015 and zoer = 100. With
            // height 2 the width is about 1.0030, which, fed back through the width branch, gives
            // about 50 ohms.
            wb = 30*Math.PI/zo/Math.sqrt(dielect)-0.441;

            if (zoer < 120) {
                w = wb*h;
            }
            else {
                // Here zoer is at least 120, which keeps wb at most 30π/120 − 0.441 ≈ 0.344. That
                // is under 0.6, so the root stays real.
                w = (0.85-Math.sqrt(0.6-wb))*h;
            }

            // The spinner only picks the label; w comes out in whatever unit the height was typed
            // in.
            if (unitSelected == 0) { //inch
                result1.setText(String.format("%.4f", w) + " " + getString(R.string.in));
            }
            else { //mm
                result1.setText(String.format("%.4f", w) + " " + getString(R.string.mm));
            }
            Double wavelength = 300/(Math.sqrt(dielect)*f) ;
            // This branch shows the wavelength with three decimals, while the width branch uses
            // four.
            result2.setText(String.format("%.3f", wavelength) + " " + getString(R.string.mm));
        }
    }

    // button to reset calc
    public void clickClear(View button) {
        clearFields();
    }

    // When an Ad is clicked , go to the redirect URL
    public void clickAd(View adView) {
        AdRequestHelper.trackAd();
        Uri uri = Uri.parse( AdRequestHelper.currentAd.redirect_url );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner is filled on the first start only, so coming back keeps what was picked.
        if (((Spinner) findViewById(R.id.spinnerUnits)).getAdapter() != null) return;

        // Position 0 is inch and 1 is mm, matching the test in clickCalculate.
        String[] unitArray = new String[] {
                getString(R.string.in), getString(R.string.mm)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner unitSpinner = (Spinner) findViewById(R.id.spinnerUnits);
        unitSpinner.setAdapter(adapter);

        // A unit change recomputes at once so the width label follows the new choice.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {

                clickCalculate(null);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * Empties both results and all four inputs; the radio choice and the unit spinner stay as they
     * are.
     */
    protected void clearFields() {
        TextView result1 = (TextView) findViewById(R.id.result1);
        result1.setText("");
        TextView result2 = (TextView) findViewById(R.id.result2);
        result2.setText("");

        EditText dielectric = (EditText) findViewById(R.id.dielectric);
        dielectric.setText("");
        EditText caseInput = (EditText) findViewById(R.id.caseInput);
        caseInput.setText("");
        EditText height = (EditText) findViewById(R.id.height);
        height.setText("");
        EditText frequency = (EditText) findViewById(R.id.frequency);
        frequency.setText("");
    }

}
