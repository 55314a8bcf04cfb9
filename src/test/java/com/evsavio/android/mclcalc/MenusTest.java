package com.evsavio.android.mclcalc;

import static com.evsavio.android.mclcalc.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * The main menu and its six sub-menus.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void mainMenuOpensEachSubMenuAndUpReturns() {
        String[] menus = {"Transmission Lines", "Waveguides", "Lumped Elements", "Attenuators",
                "Cascaded Analysis", "Conversions"};
        for (String menu : menus) {
            Activity sub = open(menu);
            assertEquals(menu, ((ActionBarActivity) sub).getSupportActionBar().getTitle());
            assertAboutShowsTheAuthor(sub);

            // Up goes to the main menu that the manifest names as the parent
            assertTrue(shadowOf(sub).clickMenuItem(android.R.id.home));
            assertEquals(MenuActivityMain.class.getName(), NavUtils.getParentActivityName(sub));
        }
    }

    @Test
    public void mainMenuAbout() {
        Activity main = open();
        assertEquals("RF Calculators", ((ActionBarActivity) main).getSupportActionBar().getTitle());
        assertAboutShowsTheAuthor(main);
    }

    private static void assertAboutShowsTheAuthor(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_viewabout);
        TextView about = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adp);
        assertTrue(about.getText().toString().startsWith("Written by "));
        assertEquals(1, about.getUrls().length);
    }
}
