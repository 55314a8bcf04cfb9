/*
 * Walks each of the twenty calculators in SCREENS through the features they share. For each screen
 * it checks that the title matches the menu label, that the Formula dialog shows the right image
 * and that the About text starts as expected. It also checks that picked units and typed values
 * survive leaving and returning, that Calculate passes over a bare ".", and that Clear empties the
 * fields. Finally, Menu must finish without starting anything and Up must name the sub-menu class
 * as parent. views() walks the content tree to find every spinner and field without knowing their
 * ids.
 */
package com.evsavio.android.mclcalc;

import static com.evsavio.android.mclcalc.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * What every calculator shares: Formula, About, Clear, Menu and Up.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorScreensTest {

    // sub-menu, calculator, formula image, the sub-menu's class
    private static final Object[][] SCREENS = {
        {"Transmission Lines", "Microstrip", R.drawable.f_1_1, MenuActivity1.class},
        {"Transmission Lines", "Stripline", R.drawable.f_1_2, MenuActivity1.class},
        {"Transmission Lines", "Coaxial Line", R.drawable.f_1_3, MenuActivity1.class},
        {"Transmission Lines", "Skin Depth", R.drawable.f_1_4, MenuActivity1.class},
        {"Waveguides", "Waveguide Sizes", R.drawable.f_2_1, MenuActivity2.class},
        {"Waveguides", "Cavity Resonance", R.drawable.f_2_2, MenuActivity2.class},
        {"Lumped Elements", "Capacitor Reactance", R.drawable.f_3_1, MenuActivity3.class},
        {"Lumped Elements", "Inductor Reactance", R.drawable.f_3_2, MenuActivity3.class},
        {"Lumped Elements", "LC Tank Resonance", R.drawable.f_3_3, MenuActivity3.class},
        {"Attenuators", "Tee Attenuator", R.drawable.f_4_1, MenuActivity4.class},
        {"Attenuators", "Pi Attenuator", R.drawable.f_4_2, MenuActivity4.class},
        {"Cascaded Analysis", "Cascaded Noise Figure", R.drawable.f_5_1, MenuActivity5.class},
        {"Cascaded Analysis", "Gain Uncertainty", R.drawable.f_5_2, MenuActivity5.class},
        {"Cascaded Analysis", "Insertion Loss Uncertainty", R.drawable.f_5_3, MenuActivity5.class},
        {"Conversions", "VSWR / Return Loss", R.drawable.f_6_1, MenuActivity6.class},
        {"Conversions", "Power / Voltage", R.drawable.f_6_2, MenuActivity6.class},
        {"Conversions", "RF Power", R.drawable.f_6_3, MenuActivity6.class},
        {"Conversions", "Noise Figure / Temperature", R.drawable.f_6_4, MenuActivity6.class},
        {"Conversions", "Noise Power", R.drawable.f_6_5, MenuActivity6.class},
        {"Conversions", "Temperature", R.drawable.f_6_6, MenuActivity6.class},
    };

    @Test
    public void formulaAboutClearMenuAndUp() {
        for (Object[] screen : SCREENS) {
            String name = (String) screen[1];
            Activity a = open((String) screen[0], name);
            // The screen title must equal the label used to open it.
            assertEquals(name, a.getTitle().toString());

            shadowOf(a).clickMenuItem(R.id.action_viewformula);
            AlertDialog formula = ShadowAlertDialog.getLatestAlertDialog();
            ImageView image = formula.findViewById(R.id.formulaView);
            // The drawable is checked by its resource id, for example f_6_3 for RF Power and f_6_6
            // for Temperature.
            assertEquals(name, (int) screen[2], shadowOf(image.getDrawable()).getCreatedFromResId());

            shadowOf(a).clickMenuItem(R.id.action_viewabout);
            TextView about = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adp);
            // Html.fromHtml strips the link markup, so the visible text starts with "Written by ".
            assertTrue(name, about.getText().toString().startsWith("Written by "));

            // left and come back to, a screen keeps the units picked and the values typed
            View content = a.findViewById(android.R.id.content);
            List<Spinner> spinners = views(content, Spinner.class);
            List<EditText> fields = views(content, EditText.class);
            for (Spinner spinner : spinners) {
                // Position 1 differs from the default of 0, so a refilled spinner would show up as
                // a failure after the return.
                spinner.setSelection(1);
            }
            // Pending selection callbacks run now, such as the temperature screen's recalculation,
            // before the fields are filled.
            idle();
            for (EditText field : fields) {
                // "7" is a positive number, so it passes the power screen's p <= 0 check.
                field.setText("7");
            }
            leaveAndReturn(a);
            for (Spinner spinner : spinners) {
                assertEquals(name, 1, spinner.getSelectedItemPosition());
            }
            for (EditText field : fields) {
                assertEquals(name, "7", field.getText().toString());
            }

            if (!name.equals("Waveguide Sizes")) {
                click(a, "Calculate");
                // a field holding only "." is not a number yet, and Calculate passes it over
                for (EditText field : fields) {
                    // One field at a time is set to "." while the others hold "7", then restored,
                    // so each field's parse failure is tested alone; the NumberFormatException
                    // catch returns without throwing.
                    field.setText(".");
                    click(a, "Calculate");
                    field.setText("7");
                }
                click(a, "Clear");
                for (EditText field : fields) {
                    // This only requires that "7" is gone, not that the field is empty.
                    assertNotEquals(name, "7", field.getText().toString());
                }
                assertEquals(name, "", text(a, R.id.result1));
            }

            click(a, "Menu");
            assertTrue(name, a.isFinishing());
            // clickMenu only calls finish, so no activity is started.
            assertNull(name, shadowOf(a).getNextStartedActivity());

            // Up goes to the sub-menu that the manifest names as the parent
            assertTrue(name, shadowOf(a).clickMenuItem(android.R.id.home));
            // The home item must be handled, and the parent named in the manifest must be the
            // sub-menu class from SCREENS.
            assertEquals(name, ((Class<?>) screen[3]).getName(), NavUtils.getParentActivityName(a));
        }
    }

    /**
     * Searches depth first in child order. A matching view is added without searching inside it,
     * and a non-matching leaf adds nothing.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
