/*
 * Robolectric tests of the sign-in screen in MainActivity and of SimsActivity. The StandIn server
 * answers for the portal with the accounts given to start. A sign-in is judged by what follows it:
 * the activity finishes, SimsActivity is started, and the sims_session cookie ends up in
 * CookieManager. Other tests cover the required fields, the toast and cleared password after a
 * failure, and skipping the form when a session cookie is already stored.
 */
package com.ixrevan.sims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * SimsActivity's SIMS_URL is this value plus a trailing slash, as the last test checks.
     */
    private static final String PORTAL = "https://portal.college.example";

    @Rule
    public final StandInSupport server = new StandInSupport();

    /**
     * No server is started, since validation fails before any request is made.
     */
    @Test
    public void formRequiresBothFieldsAndShowsForgotPasswordToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText username = activity.findViewById(R.id.etUsername);
        EditText password = activity.findViewById(R.id.etPassword);
        Button login = activity.findViewById(R.id.btnLogin);

        login.performClick();
        // Only the first empty field gets an error: with both fields empty the username is
        // flagged, and once it is filled the password is.
        assertEquals("Username is required", username.getError().toString());

        username.setText("student");
        login.performClick();
        assertEquals("Password is required", password.getError().toString());
        // A failed field check leaves the button enabled; the failure test below waits for the
        // button to be enabled again after a real attempt.
        assertTrue(login.isEnabled());

        activity.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals("Password recovery will be handled by SIMS.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInStoresPortalCookiesAndOpensSims() throws Exception {
        server.start(Map.of("student", "s3cret"), Map.of());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button login = activity.findViewById(R.id.btnLogin);

        ((EditText) activity.findViewById(R.id.etUsername)).setText("student");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("s3cret");
        login.performClick();
        // The label changes on the click itself, before the portal answers.
        assertEquals("PLEASE WAIT...", login.getText().toString());

        // Finishing marks success; the started intent and the stored cookie then confirm that the
        // activity moved on to SimsActivity signed in.
        StandInSupport.waitFor(activity::isFinishing);
        assertEquals(SimsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CookieManager.getInstance().getCookie(PORTAL).contains("sims_session="));
    }

    @Test
    public void failedSignInShowsErrorAndClearsPassword() throws Exception {
        server.start(Map.of("student", "s3cret"), Map.of());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.etPassword);
        Button login = activity.findViewById(R.id.btnLogin);
        ((EditText) activity.findViewById(R.id.etUsername)).setText("student");

        password.setText("wrong");
        login.performClick();
        // The button becoming enabled again marks the end of the attempt. A wrong password brings
        // the toast, clears the password and restores the SIGN IN label.
        StandInSupport.waitFor(login::isEnabled);
        assertEquals("Invalid credentials or authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
        assertEquals("SIGN IN", login.getText().toString());

        // With the server stopped the request cannot connect. The test still expects a second
        // toast, a cleared password and no finish, just as for a rejected password.
        server.stop();
        password.setText("s3cret");
        login.performClick();
        StandInSupport.waitFor(login::isEnabled);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", password.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void existingSessionSkipsTheFormUnlessLoginIsForced() {
        // A stored sims_session cookie for the portal is enough for MainActivity to finish at once
        // and open SimsActivity without showing the form.
        CookieManager.getInstance().setCookie(PORTAL, "sims_session=abc; Path=/");

        MainActivity skipped = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(skipped.isFinishing());
        assertEquals(SimsActivity.class.getName(),
                shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        // force_login set to true keeps the form on screen even though the cookie is still set.
        Intent force = new Intent(Intent.ACTION_MAIN).putExtra("force_login", true)
                .setClassName("com.ixrevan.sims", MainActivity.class.getName());
        MainActivity form = Robolectric.buildActivity(MainActivity.class, force).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.etUsername));
    }

    @Test
    public void simsActivityOpensThePortal() {
        SimsActivity activity = Robolectric.buildActivity(SimsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.simsWebView);
        // No server is needed, because the shadow WebView only records the URL it was asked to
        // load.
        assertEquals(PORTAL + "/", shadowOf(webView).getLastLoadedUrl());
    }
}
