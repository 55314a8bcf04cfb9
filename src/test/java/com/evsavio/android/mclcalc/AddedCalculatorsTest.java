/*
 * Drives five calculator screens through sample inputs and checks the formatted results, then
 * checks how each one handles empty, zero or negative input. Each test reaches its screen by menu
 * labels, sets unit spinners by position and fields by text, and presses Calculate. It then
 * compares result1, result2 or result3 with an exact string, or compares the error dialog's
 * message with a string resource.
 */
package com.evsavio.android.mclcalc;

import static com.evsavio.android.mclcalc.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * The five calculators that the menus open and the first commit lacked.
 */
@RunWith(RobolectricTestRunner.class)
public class AddedCalculatorsTest {

    @Test
    public void capacitorReactance() {
        Activity a = open("Lumped Elements", "Capacitor Reactance");
        select(a, R.id.spinnerCUnits, 2);
        select(a, R.id.spinnerFUnits, 2);
        type(a, R.id.capacitance, "100");
        type(a, R.id.frequency, "1");
        click(a, "Calculate");
        // 1591.5494 is 1/(2π·10⁻⁴) to four decimals.
        assertEquals("1591.5494 ohms", text(a, R.id.result1));

        type(a, R.id.capacitance, "");
        click(a, "Calculate");
        // An empty capacitance blanks the earlier result instead of leaving it on screen.
        assertEquals("", text(a, R.id.result1));
        type(a, R.id.capacitance, "0");
        click(a, "Calculate");
        // A zero capacitance is refused with a dialog that reuses the stripline error message.
        assertEquals(a.getString(R.string.stripline_error_message), dialogMessage());
    }

    @Test
    public void inductorReactance() {
        Activity a = open("Lumped Elements", "Inductor Reactance");
        select(a, R.id.spinnerIUnits, 2);
        select(a, R.id.spinnerFUnits, 2);
        type(a, R.id.inductance, "10");
        type(a, R.id.frequency, "100");
        click(a, "Calculate");
        // 6.2832 is 2π to four decimals.
        assertEquals("6.2832 ohms", text(a, R.id.result1));

        type(a, R.id.frequency, "-1");
        click(a, "Calculate");
        assertEquals(a.getString(R.string.stripline_error_message), dialogMessage());
    }

    @Test
    public void gainMeasurementUncertainty() {
        Activity a = open("Cascaded Analysis", "Gain Uncertainty");
        type(a, R.id.source_rl, "20");
        type(a, R.id.input_rl, "15");
        type(a, R.id.gain, "10");
        type(a, R.id.isolation, "20");
        type(a, R.id.output_rl, "15");
        type(a, R.id.load_rl, "20");
        click(a, "Calculate");
        assertEquals("-0.3431 dB", text(a, R.id.result1));
        assertEquals("0.3300 dB", text(a, R.id.result2));

        type(a, R.id.gain, "");
        click(a, "Calculate");
        // Unlike the reactance screen, an empty gain leaves the previous results on screen.
        assertEquals("-0.3431 dB", text(a, R.id.result1));
    }

    @Test
    public void rfPowerUnits() {
        Activity a = open("Conversions", "RF Power");
        type(a, R.id.entryToConvert, "1");
        click(a, "Calculate");
        assertEquals("1.000 W", text(a, R.id.result1));
        assertEquals("1000.000 mW", text(a, R.id.result2));
        // 10·log10(1000 mW) gives 30.000 dBm.
        assertEquals("30.000 dBm", text(a, R.id.result3));

        select(a, R.id.spinnerUnits, 2);
        type(a, R.id.entryToConvert, "0");
        click(a, "Calculate");
        // With dBm picked, 0 is allowed: 10^(0/10)/1000 gives 0.001 W, and 10·log10(1) gives 0.000
        // dBm.
        assertEquals("0.001 W", text(a, R.id.result1));
        assertEquals("1.000 mW", text(a, R.id.result2));
        assertEquals("0.000 dBm", text(a, R.id.result3));

        select(a, R.id.spinnerUnits, 1);
        click(a, "Calculate");
        // The field still holds "0", and in mW the p <= 0 check applies, so clickCalculate shows
        // the power error.
        assertEquals(a.getString(R.string.power_error_message), dialogMessage());
    }

    @Test
    public void temperatureUnits() {
        Activity a = open("Conversions", "Temperature");
        type(a, R.id.entryToConvert, "100");
        click(a, "Calculate");
        assertEquals("100.00 °C", text(a, R.id.result1));
        assertEquals("212.00 °F", text(a, R.id.result2));
        assertEquals("373.15 K", text(a, R.id.result3));

        type(a, R.id.entryToConvert, "0");
        select(a, R.id.spinnerUnits, 2);
        assertEquals("-273.15 °C", text(a, R.id.result1));
        assertEquals("-459.67 °F", text(a, R.id.result2));
        // No Calculate click here: the spinner's listener recalculates, and 0 K gives
        // 1.8·(-273.15)+32 = -459.67 °F.
        assertEquals("0.00 K", text(a, R.id.result3));
    }
}
