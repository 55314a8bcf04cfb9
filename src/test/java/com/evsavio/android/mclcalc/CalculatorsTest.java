/*
 * Drives the calculators through their screens under Robolectric: it types inputs, presses
 * Calculate or changes a spinner or radio button, then compares the shown result text or the
 * message of the error dialog. Expected strings hold both number and unit, so they also fix the
 * rounding and decimal count of each screen. Within a test, later steps keep the field values
 * typed earlier and change only the ones they retype.
 */
package com.evsavio.android.mclcalc;

import static com.evsavio.android.mclcalc.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * The fifteen given calculators, each opened from the main menu through its sub-menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    @Test
    public void microstripImpedanceFromWidthAndWidthFromImpedance() {
        Activity a = open("Transmission Lines", "Microstrip");
        type(a, R.id.dielectric, "4.4");
        type(a, R.id.height, "1.6");
        type(a, R.id.caseInput, "0.8");
        click(a, "Calculate");
        assertEquals("95.679 ohms", text(a, R.id.result1));
        // a wide strip (w >= h) divides by the bracket
        type(a, R.id.caseInput, "3.0");
        click(a, "Calculate");
        assertEquals("50.826 ohms", text(a, R.id.result1));

        // Switching to the impedance mode relabels the first result as Width and reuses the same
        // three fields, so the next case solves for the strip width instead.
        a.findViewById(R.id.radioImpedance).performClick();
        assertEquals("Width", text(a, R.id.label1));
        type(a, R.id.dielectric, "1");
        type(a, R.id.height, "1");
        type(a, R.id.caseInput, "50");
        click(a, "Calculate");
        assertEquals("4.916 in", text(a, R.id.result1));
    }

    @Test
    public void striplineImpedanceWavelengthAndWidth() {
        Activity a = open("Transmission Lines", "Stripline");
        type(a, R.id.dielectric, "4");
        type(a, R.id.caseInput, "1");
        type(a, R.id.height, "1");
        type(a, R.id.frequency, "1");
        click(a, "Calculate");
        // The wavelength check follows from free space: 300 mm at 1 GHz divided by √4 gives 150
        // mm.
        assertEquals("32.7022 ohms", text(a, R.id.result1));
        assertEquals("150.0000 mm", text(a, R.id.result2));

        // In impedance mode the ohms label must become visible, and the wavelength keeps the same
        // 150 mm, now printed with three decimals instead of four.
        a.findViewById(R.id.radioImpedance).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ohms).getVisibility());
        type(a, R.id.caseInput, "50");
        click(a, "Calculate");
        // the unit is printed once
        assertEquals("0.5015 in", text(a, R.id.result1));
        assertEquals("150.000 mm", text(a, R.id.result2));
    }

    @Test
    public void coaxialLine() {
        Activity a = open("Transmission Lines", "Coaxial Line");
        select(a, R.id.spinnerUnits, 1);
        type(a, R.id.dielectric, "1");
        type(a, R.id.innerouter, "10");
        type(a, R.id.outerinner, "1");
        click(a, "Calculate");
        // With a dielectric of 1 and a diameter ratio of 10, log10 is 1, so the impedance,
        // inductance and capacitance come out as the bare constants 138, 140.4 and 7.354.
        assertEquals("138.0000 ohms", text(a, R.id.result1));
        assertEquals("17.3500 GHz", text(a, R.id.result2));
        assertEquals("140.4000 nH/ft", text(a, R.id.result3));
        assertEquals("7.3540 pF/ft", text(a, R.id.result4));
    }

    @Test
    public void skinDepthScalesItsUnit() {
        Activity a = open("Transmission Lines", "Skin Depth");
        assertEquals("1.678", text(a, R.id.resistivity));
        type(a, R.id.permeability, "1");
        type(a, R.id.frequency, "1");
        // Choosing a spinner entry recomputes without a Calculate click; the two results differ by
        // √1000, 65.1953 µm against 2061.7 µm, and the larger one switches its unit to mm.
        select(a, R.id.spinnerUnits, 1);
        assertEquals("65.1953 µm", text(a, R.id.result1));
        select(a, R.id.spinnerUnits, 0);
        assertEquals("2.0617 mm", text(a, R.id.result1));
    }

    @Test
    public void waveguideTable() {
        Activity a = open("Waveguides", "Waveguide Sizes");
        select(a, R.id.spinnerWaveguide, WaveguideHelper.numberList.indexOf("WR-90"));
        assertEquals("22.86 x 10.16 mm", text(a, R.id.result1));
        assertEquals("0.900 x 0.400 in", text(a, R.id.result2));
        assertEquals("8.20 - 12.40 GHz", text(a, R.id.result3));
        // The cutoff follows from the 22.86 mm broad wall: 3×10^8 / (2 × 0.02286 m) gives 6.562
        // GHz.
        assertEquals("6.562 GHz", text(a, R.id.result4));
    }

    @Test
    public void cavityResonance() {
        Activity a = open("Waveguides", "Cavity Resonance");
        type(a, R.id.txtA, "10");
        type(a, R.id.txtB, "10");
        type(a, R.id.txtH, "10");
        type(a, R.id.dielectric, "1");
        type(a, R.id.mag_perm, "1");
        select(a, R.id.spinnerM, 1);
        select(a, R.id.spinnerN, 1);
        click(a, "Calculate");
        // For a 10 mm cube in the mode with m and n at 1, f = (c/2)·√((1/a)² + (1/b)²) = 1.5×10^8
        // × √2 / 0.01 m, about 21.2132 GHz.
        assertEquals("21.2132 GHz", text(a, R.id.result1));
    }

    @Test
    public void tankResonanceAndBlankOnEmptyField() {
        Activity a = open("Lumped Elements", "LC Tank Resonance");
        select(a, R.id.spinnerCUnits, 2);
        select(a, R.id.spinnerIUnits, 1);
        type(a, R.id.capacitance, "100");
        type(a, R.id.inductance, "1");
        click(a, "Calculate");
        // The value matches 1/(2π√(LC)) for 1 µH and 100 pF, about 15.9155 MHz.
        assertEquals("15.9155 MHz", text(a, R.id.result1));
        type(a, R.id.inductance, "");
        click(a, "Calculate");
        // Here an empty field clears the result, unlike the attenuator check at the end of this
        // class, where the old result stays.
        assertEquals("", text(a, R.id.result1));
    }

    @Test
    public void teeAndPiAttenuators() {
        Activity tee = open("Attenuators", "Tee Attenuator");
        type(tee, R.id.attenuation, "10");
        type(tee, R.id.impedance, "50");
        click(tee, "Calculate");
        // With K = 10^(10/20) ≈ 3.1623, the series arm is 50(K−1)/(K+1) ≈ 25.97 Ω and the shunt
        // arm 100K/(K²−1) ≈ 35.14 Ω.
        assertEquals("25.9747 ohms", text(tee, R.id.result1));
        assertEquals("35.1364 ohms", text(tee, R.id.result2));

        Activity pi = open("Attenuators", "Pi Attenuator");
        type(pi, R.id.attenuation, "10");
        type(pi, R.id.impedance, "50");
        click(pi, "Calculate");
        // The pi network uses the same K: shunt 50(K+1)/(K−1) ≈ 96.25 Ω and series 50(K²−1)/(2K) ≈
        // 71.15 Ω.
        assertEquals("96.2475 ohms", text(pi, R.id.result1));
        assertEquals("71.1512 ohms", text(pi, R.id.result2));
    }

    @Test
    public void cascadedNoiseCountsEmptyStagesAsZero() {
        Activity a = open("Cascaded Analysis", "Cascaded Noise Figure");
        type(a, R.id.stage1_nf, "3");
        type(a, R.id.stage1_gain, "20");
        type(a, R.id.stage2_nf, "6");
        click(a, "Calculate");
        // Stage two has no gain typed, so the expected total gain of 20.000 counts it as 0 dB; the
        // factor is 1.995 + (3.981 − 1)/100 ≈ 2.025, which is 3.064 dB.
        assertEquals("2.025", text(a, R.id.result1));
        assertEquals("3.064", text(a, R.id.result2));
        assertEquals("20.000", text(a, R.id.result3));
    }

    @Test
    public void insertionLossUncertainty() {
        Activity a = open("Cascaded Analysis", "Insertion Loss Uncertainty");
        for (int id : new int[] {R.id.source_rl, R.id.input_rl, R.id.output_rl, R.id.load_rl}) {
            type(a, id, "20");
        }
        type(a, R.id.insert_loss, "0");
        click(a, "Calculate");
        // With every return loss at 20 dB and no insertion loss, the two bounds are not mirror
        // images, so both must be checked.
        assertEquals("-0.2646 dB", text(a, R.id.result1));
        assertEquals("0.2567 dB", text(a, R.id.result2));
    }

    @Test
    public void vswrAndReturnLoss() {
        Activity a = open("Conversions", "VSWR / Return Loss");
        type(a, R.id.entryToConvert, "2");
        click(a, "Calculate");
        // For a VSWR of 2 the reflection coefficient is 1/3, the return loss 9.542 dB, the
        // reflected power 11.111%, and the mismatch loss −10·log10(0.88889) ≈ 0.512 dB.
        assertEquals("9.542 dB", text(a, R.id.result1));
        assertEquals("0.333", text(a, R.id.result2));
        assertEquals("0.512 dB", text(a, R.id.result3));
        assertEquals("88.889%", text(a, R.id.result4));
        assertEquals("11.111%", text(a, R.id.result5));

        a.findViewById(R.id.radioRl).performClick();
        assertEquals("VSWR", text(a, R.id.label1));
        type(a, R.id.entryToConvert, "20");
        click(a, "Calculate");
        // A 20 dB return loss gives a reflection coefficient of 0.1, so the VSWR is 1.1/0.9 ≈
        // 1.222.
        assertEquals("1.222 :1", text(a, R.id.result1));
    }

    @Test
    public void powerToVoltage() {
        Activity a = open("Conversions", "Power / Voltage");
        assertEquals("50", text(a, R.id.impedance));
        type(a, R.id.entryToConvert, "1");
        click(a, "Calculate");
        assertEquals("30.000 dBm", text(a, R.id.result1));
        // One watt into the 50 Ω default gives √50 ≈ 7.071 V, and that times √2 gives the 10.000 V
        // in the third result.
        assertEquals("7.071 V", text(a, R.id.result2));
        assertEquals("10.000 V", text(a, R.id.result3));
    }

    @Test
    public void noiseFigureAndTemperature() {
        Activity a = open("Conversions", "Noise Figure / Temperature");
        type(a, R.id.caseInput, "3");
        click(a, "Calculate");
        // A 3 dB figure gives a factor of 10^0.3 ≈ 1.9953, and 290 × 0.9953 ≈ 288.626 K.
        assertEquals("288.6261 K", text(a, R.id.result1));
        type(a, R.id.caseInput, "290");
        // The noise temperature radio recalculates by itself, so 290 K shows as a factor of 2, or
        // 3.0103 dB, without pressing Calculate.
        a.findViewById(R.id.noiseTemperature).performClick();
        assertEquals("Noise figure", text(a, R.id.label1));
        assertEquals("3.0103 dB", text(a, R.id.result1));
    }

    @Test
    public void noisePower() {
        Activity a = open("Conversions", "Noise Power");
        select(a, R.id.spinnerUnits, 2);
        type(a, R.id.bandwidth, "1");
        type(a, R.id.gain, "20");
        type(a, R.id.noise_figure, "3");
        click(a, "Calculate");
        // The expected −91 dBm equals −174 dBm/Hz plus 60 dB for 1 MHz, 20 dB of gain and 3 dB of
        // noise figure.
        assertEquals("-91.0000 dBm", text(a, R.id.result1));
    }

    @Test
    public void doneKeyOnTheLastFieldCalculates() {
        Activity a = open("Attenuators", "Pi Attenuator");
        type(a, R.id.attenuation, "10");
        EditText impedance = a.findViewById(R.id.impedance);
        impedance.setText("50");
        // The Done action is read from the field's IME options after masking, so the last field
        // must be set up to offer Done before firing it means anything.
        assertEquals(EditorInfo.IME_ACTION_DONE, impedance.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        impedance.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The result appears without any Calculate click, so the editor action alone must run the
        // calculation.
        assertEquals("96.2475 ohms", text(a, R.id.result1));
    }

    @Test
    public void inputChecksOpenTheirErrorDialogs() {
        Activity strip = open("Transmission Lines", "Microstrip");
        type(strip, R.id.dielectric, "0");
        type(strip, R.id.height, "1");
        type(strip, R.id.caseInput, "1");
        click(strip, "Calculate");
        // Each check shows its message in a dialog rather than in the result fields, so the test
        // reads the message of the dialog that is open.
        assertEquals(strip.getString(R.string.stripline_error_message), dialogMessage());

        Activity coax = open("Transmission Lines", "Coaxial Line");
        type(coax, R.id.dielectric, "1");
        type(coax, R.id.innerouter, "1");
        type(coax, R.id.outerinner, "1");
        click(coax, "Calculate");
        assertEquals(coax.getString(R.string.coaxial_error_message), dialogMessage());

        Activity cavity = open("Waveguides", "Cavity Resonance");
        for (int id : new int[] {R.id.txtA, R.id.txtB, R.id.txtH, R.id.dielectric, R.id.mag_perm}) {
            type(cavity, id, "10");
        }
        click(cavity, "Calculate");
        // With every mode spinner left at its first entry the mode is rejected first; only after a
        // non-zero third index does the zero size reach its own check.
        assertEquals(cavity.getString(R.string.mode_error_message), dialogMessage());
        select(cavity, R.id.spinnerP, 1);
        type(cavity, R.id.txtA, "0");
        click(cavity, "Calculate");
        assertEquals(cavity.getString(R.string.cavityres_error_message), dialogMessage());

        Activity skin = open("Transmission Lines", "Skin Depth");
        type(skin, R.id.permeability, "1");
        type(skin, R.id.frequency, "0");
        click(skin, "Calculate");
        assertEquals(skin.getString(R.string.skindepth_error_message), dialogMessage());

        Activity tank = open("Lumped Elements", "LC Tank Resonance");
        type(tank, R.id.capacitance, "0");
        type(tank, R.id.inductance, "1");
        click(tank, "Calculate");
        // The tank screen shows the same message as the strip line screen for a zero capacitance.
        assertEquals(tank.getString(R.string.stripline_error_message), dialogMessage());

        Activity tee = open("Attenuators", "Tee Attenuator");
        type(tee, R.id.attenuation, "0");
        type(tee, R.id.impedance, "50");
        click(tee, "Calculate");
        assertEquals(tee.getString(R.string.attenuator_error_message), dialogMessage());
    }

    @Test
    public void conversionChecksOpenTheirErrorDialogs() {
        Activity vswr = open("Conversions", "VSWR / Return Loss");
        type(vswr, R.id.entryToConvert, "1");
        click(vswr, "Calculate");
        assertEquals(vswr.getString(R.string.vswr_error_message), dialogMessage());
        type(vswr, R.id.entryToConvert, "0");
        vswr.findViewById(R.id.radioRl).performClick();
        // Switching to return-loss mode runs the check at once, so the dialog appears for 0 dB
        // without pressing Calculate.
        assertEquals(vswr.getString(R.string.returnloss_error_message), dialogMessage());

        Activity power = open("Conversions", "Power / Voltage");
        type(power, R.id.entryToConvert, "1");
        type(power, R.id.impedance, "0");
        click(power, "Calculate");
        assertEquals(power.getString(R.string.impedance_error_message), dialogMessage());
        type(power, R.id.impedance, "50");
        type(power, R.id.entryToConvert, "-1");
        click(power, "Calculate");
        // The impedance check runs before the power check, so the impedance is set back to 50 Ω
        // first to reach the negative-power message.
        assertEquals(power.getString(R.string.power_error_message), dialogMessage());

        Activity noise = open("Conversions", "Noise Power");
        type(noise, R.id.bandwidth, "0");
        type(noise, R.id.gain, "20");
        type(noise, R.id.noise_figure, "3");
        click(noise, "Calculate");
        assertEquals(noise.getString(R.string.noisepower_error_message), dialogMessage());
    }

    @Test
    public void emptyFieldLeavesTheResult() {
        Activity a = open("Attenuators", "Tee Attenuator");
        type(a, R.id.attenuation, "10");
        type(a, R.id.impedance, "50");
        click(a, "Calculate");
        type(a, R.id.impedance, "");
        click(a, "Calculate");
        assertEquals("25.9747 ohms", text(a, R.id.result1));
        // No dialog may open here: an empty field is skipped quietly and the earlier 25.9747 Ω
        // result stays.
        assertNull(dialogMessage());
    }
}
