/*
 * Runs the app headlessly from its manifest launcher activity and dumps every visible text of each
 * screen it reaches. Each screen is built through its full lifecycle from the intent that started
 * it. After the first screen is printed, the run waits in real time, then builds and prints
 * whatever activity that screen started.
 */
package com.lansafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on Robolectric from the manifest's launcher activity, lets the splash
 * timer fire and prints each screen it reaches with the texts that it shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the activity that the manifest marks as the launcher entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        print(launch(intent));
        // A real sleep rather than idling the looper, because the timer runs on its own thread;
        // the extra half-second is margin. If nothing was started, getNextStartedActivity returns
        // null and launch throws.
        Thread.sleep(4500); // the splash's 4-second timer
        print(launch(shadowOf(app).getNextStartedActivity()));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent's component. asSubclass throws
        // ClassCastException if it is not an Activity, and setup drives the activity to resumed
        // and visible.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        // Starting from the decor view also prints the action bar's title along with the content.
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, so an empty input is still
            // visible in the dump; a field with no hint prints "[null]".
            System.out.println("   " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Walks the tree depth-first in child order, so the output follows the on-screen
            // layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
