package com.evsavio.android.mclcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/*
 * Test helper: drives the app's screens as a person would, finding buttons by the text they show.
 */
final class Ui {

    /* Starts the main menu, then opens the screen behind each button text in turn. */
    static Activity open(String... buttons) {
        Activity screen = Robolectric.buildActivity(MenuActivityMain.class).setup().get();
        idle();
        for (String button : buttons) {
            screen = open(screen, button);
        }
        return screen;
    }

    /* Clicks the button and starts the screen that its intent names. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from, String button) {
        click(from, button);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity next = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity screen, String text) {
        View button = find(screen.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " on " + screen);
        }
        button.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* Leaves the screen for another app, then comes back to it. */
    static void leaveAndReturn(Activity screen) {
        Instrumentation app = ShadowInstrumentation.getInstrumentation();
        app.callActivityOnPause(screen);
        app.callActivityOnStop(screen);
        app.callActivityOnRestart(screen);
        app.callActivityOnStart(screen);
        app.callActivityOnResume(screen);
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    /* The message of the last dialog shown, or null. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
