/*
 * Covers the first-run path against the server process: the splash, its timer and tap, the sign-up
 * form with its terms dialog, and skipping. signUpForm reaches the form by tapping the splash.
 * submit enters an email, presses a button, accepts the dialog and runs the looper. Registration
 * runs off the main thread, so results are awaited with waitFor before checking which activity
 * started next or which toast appeared. A successful sign-up is remembered, so a later splash in
 * the same test goes straight to the categories.
 */
package com.lansafen;

import static com.lansafen.TestSupport.next;
import static com.lansafen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash, sign-up and skip, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The leading and trailing spaces are part of the toast text and are compared exactly.
     */
    private static final String UNABLE = " Unable to Register User. Please try again later. ";

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestSupport.stopServer();
    }

    /** A new user taps the splash and reaches the sign-up form. */
    private static OneTimeLoginActivity signUpForm() {
        // Tapping the company-name text moves on at once instead of waiting for the timer.
        Robolectric.setupActivity(SplashScreenActivity.class)
                .findViewById(R.id.txtview_companyName).performClick();
        return next(OneTimeLoginActivity.class);
    }

    private static void submit(OneTimeLoginActivity form, String email, int button) {
        ((EditText) form.findViewById(R.id.edittext_emailid)).setText(email);
        form.findViewById(button).performClick();
        // Accepts the terms dialog. If the button showed no dialog, getLatestAlertDialog returns
        // null and this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUsersSplashOpensSignUpWhenTheTimerFiresUnlessLeftBefore() throws Exception {
        // This splash is destroyed right after setup, so its timer must start nothing when it
        // fires.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().destroy(); // left at once
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // The timer runs on its own thread, so waitFor polls while idling the main looper.
        waitFor(splash::isFinishing); // the 4-second timer, on its own thread
        next(OneTimeLoginActivity.class);
        // The one OneTimeLoginActivity start came from the live splash, and null proves the
        // destroyed splash added none.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpOpensCategoriesAndTheNextSplashGoesStraightThere() throws Exception {
        OneTimeLoginActivity form = signUpForm();
        // A valid address lets the server accept the user, which sets the registration flag.
        submit(form, "asha@example.com", R.id.btb_submit);
        waitFor(form::isFinishing);
        next(CategoryListActivity.class);

        // The flag set by the sign-up above persists within the test, so tapping this splash opens
        // the categories instead of the form.
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        splash.findViewById(R.id.splashParentView).performClick();
        next(CategoryListActivity.class);
    }

    @Test
    public void emptyEmailToastsAndShowsNoTerms() {
        OneTimeLoginActivity form = signUpForm();
        // With no email entered, submit only toasts: no dialog is shown and nothing is sent.
        form.findViewById(R.id.btb_submit).performClick();
        assertEquals(" Please Enter Email Id ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void skipMovesOnForANewAndAKnownUser() throws Exception {
        skip(signUpForm());
        // The second form is built directly rather than through the splash; both must reach the
        // categories.
        skip(Robolectric.setupActivity(OneTimeLoginActivity.class));
    }

    private static void skip(OneTimeLoginActivity form) throws Exception {
        submit(form, "", R.id.btb_skip);
        waitFor(form::isFinishing);
        next(CategoryListActivity.class);
    }

    @Test
    public void badRequestKeepsTheFormWithAToast() throws Exception {
        OneTimeLoginActivity form = signUpForm();
        // A malformed address makes the server answer 400, so the form stays open and only a toast
        // appears.
        submit(form, "not-an-email", R.id.btb_submit);
        waitFor(() -> UNABLE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineAcceptOnlyToasts() {
        OneTimeLoginActivity form = signUpForm();
        // With the network off, the check happens before any request, so the toast is asserted
        // without waiting.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        submit(form, "ravi@example.com", R.id.btb_submit);
        assertEquals("Please connect your device to network and please try again.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
