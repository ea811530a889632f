/*
 * Entry screen that skips straight to SimsActivity when the WebView already holds cookies for the
 * SIMS site, and otherwise shows a username and password form. The form is built only in
 * showLoginScreen, so the view fields stay null on the skip path and the methods that touch them
 * must not run there. A sign-in checks both fields, disables the button and calls
 * AuthManager.login, whose callbacks arrive on the main thread and either open SimsActivity or
 * show the error and clear the password. An update check runs on create and on every resume.
 */
package com.ixrevan.sims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixrevan.sims.helpers.UpdateChecker;

public class MainActivity extends AppCompatActivity {
    /**
     * Intent extra key; when true the form is shown even if session cookies exist.
     */
    private static final String EXTRA_FORCE_LOGIN = "force_login";
    /**
     * Must match AuthManager's base URL, since the session check reads the cookies stored for this
     * URL.
     */
    private static final String SIMS_URL = "https://portal.college.example";

    // Views
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private ProgressBar loginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for updates automatically
        UpdateChecker.checkForUpdate(this);

        setupWindow();

        // Open SIMS only when the website already has session cookies,
        // unless the caller asked for the login screen via EXTRA_FORCE_LOGIN.
        boolean forceLogin = getIntent()
                .getBooleanExtra(EXTRA_FORCE_LOGIN, false);

        // This path never calls setContentView, so etUsername and the other view fields remain
        // null.
        if (!forceLogin && hasExistingSession()) {
            openSimsActivity();
            return;
        }

        showLoginScreen();
    }

    /**
     * Finds all Views from the layout
     */
    private void initializeViews() {
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        loginProgress = findViewById(R.id.loginProgress);
    }

    /**
     * Configures the status bar and navigation bar colors
     */
    private void setupWindow() {
        Window window = getWindow();
        window.setStatusBarColor(
                ContextCompat.getColor(this, R.color.sims_primary_dark)
        );
        window.setNavigationBarColor(
                ContextCompat.getColor(this, R.color.sims_background)
        );
        // Replaces any other system UI flags with just the light navigation bar flag, giving dark
        // navigation icons.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );
    }

    /**
     * Sets up event listeners
     */
    private void setupListeners() {
        // The forgot-password link only shows a toast; no request is made.
        btnLogin.setOnClickListener(v -> validateLogin());

        View tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(v -> Toast.makeText(this, "Password recovery will be handled by SIMS.", Toast.LENGTH_SHORT).show());
    }

    /**
     * Checks whether the SIMS WebView cookie jar already contains
     * SIMS session cookies.
     */
    private boolean hasExistingSession() {
        // Any non-blank cookie string counts as a session; expiry and server-side validity are not
        // checked.
        String cookies = CookieManager.getInstance().getCookie(SIMS_URL);
        return cookies != null && !cookies.trim().isEmpty();
    }

    /**
     * Shows the login screen
     */
    private void showLoginScreen() {
        setContentView(R.layout.activity_main);
        initializeViews();
        setupListeners();
    }

    /**
     * Opens SimsActivity
     */
    private void openSimsActivity() {
        startActivity(new Intent(this, SimsActivity.class));
        finish(); // Prevent the login screen from returning through Back.
    }

    /**
     * Checks that both fields are filled in, then starts authentication.
     */
    private void validateLogin() {
        // The username is trimmed but the password is not, so surrounding spaces in a password are
        // sent as typed.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();

        if (username.isEmpty()) {
            etUsername.setError("Username is required");
            etUsername.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            etPassword.setError("Password is required");
            etPassword.requestFocus();
            return;
        }

        // Reached only when both fields are non-empty.
        authenticateWithSims(username, password);
    }

    /**
     * Calls AuthManager and only opens SimsActivity after a successful
     * server-side SIMS authentication.
     */
    private void authenticateWithSims(
            String username,
            String password
    ) {
        // The disabled button keeps a second login from being queued while this one is running.
        setLoading(true);

        AuthManager.login(
                username,
                password,
                new AuthManager.Callback() {

                    @Override
                    public void onSuccess() {
                        // Runs on the main thread via AuthManager, so views can be updated here
                        // directly.
                        setLoading(false);
                        etPassword.setText("");
                        openSimsActivity();
                    }

                    @Override
                    public void onError(String error) {
                        // The text is AuthManager's exception message or its generic connection
                        // fallback.
                        setLoading(false);
                        Toast.makeText(
                                MainActivity.this,
                                error,
                                Toast.LENGTH_LONG
                        ).show();
                        etPassword.setText("");
                        etPassword.requestFocus();
                    }
                }
        );
    }

    /**
     * Shows or hides the login loading indicator.  The sign-in button is
     * disabled while the credentials are being verified with the SIMS server.
     */
    private void setLoading(boolean loading) {
        // Toggles the button, its label and the progress bar together, so the three always agree.
        btnLogin.setEnabled(!loading);
        btnLogin.setText(loading ? "PLEASE WAIT..." : "SIGN IN");
        loginProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate on first launch, so the update check runs twice then.
        super.onResume();

        // Check for updates every time user comes back to the app
        UpdateChecker.checkForUpdate(this);
    }
}
