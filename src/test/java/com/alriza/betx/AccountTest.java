/*
 * Robolectric tests of the account screens against the stub web service that AppTestBase starts:
 * login, password reset and profile logout. Each test drives a screen by filling its fields and
 * clicking, then uses waitUntil to pump the main looper until the background call's result shows
 * up as a toast, a finished activity or stored preferences. The user preferences file is the
 * shared state: tests either seed it directly or check what a screen wrote or cleared, and
 * nextStarted pops the started intents in order.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Uses the same file name and private mode (0) as the app, so tests see exactly what the
     * screens store.
     */
    private SharedPreferences user() {
        return app.getSharedPreferences("user", 0);
    }

    /**
     * Returns the same activity so that a test can submit again with other values, as the
     * empty-field and wrong-password tests do.
     */
    private LoginActivity submitLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private ForgotPasswordActivity sendReset(ForgotPasswordActivity reset, String email) {
        ((EditText) reset.findViewById(R.id.edt_email)).setText(email);
        reset.findViewById(R.id.btn_sendmail).performClick();
        return reset;
    }

    @Test
    public void forgotLinkLeadsToResetAndAKnownAddressReturnsToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot).performClick();
        Intent forgot = nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        sendReset(Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get(), "ali@betx.test");
        // The toast names the address, so matching the full text ties the answer to the email that
        // was sent.
        waitUntil(() -> "A new password has been sent to ali@betx.test".equals(lastToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetRefusesAnEmptyAddressAndReportsAnUnknownOneAndAnUnansweredRequest() throws Exception {
        ForgotPasswordActivity reset = sendReset(Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get(), "");
        assertEquals(reset.getString(R.string.entermail), ((EditText) reset.findViewById(R.id.edt_email)).getError().toString());
        // No toast at all shows that the empty address was stopped before any request was made.
        assertNull(ShadowToast.getLatestToast());
        sendReset(reset, "nobody@betx.test");
        waitUntil(() -> "No account uses nobody@betx.test".equals(lastToast()));
        assertNull(nextStarted());
        // Stopping the stub makes the next request fail. The screen then reports the
        // complain_error string and starts no screen.
        service.stop();
        sendReset(reset, "ali@betx.test");
        waitUntil(() -> reset.getString(R.string.complain_error).equals(lastToast()));
        assertNull(nextStarted());
    }

    @Test
    public void profileShowsTheUserAndAConfirmedLogoutClearsItAndGoesHome() throws Exception {
        user().edit().putString("uid", "1").putString("utype", "trainee").putString("uname", "Ali Hassan")
                .putString("uemail", "ali@betx.test").commit();
        TraineeProfileActivity profile = Robolectric.buildActivity(TraineeProfileActivity.class).setup().get();
        assertEquals("Ali Hassan", ((TextView) profile.findViewById(R.id.txt_trainee_name)).getText().toString());
        assertEquals("ali@betx.test", ((TextView) profile.findViewById(R.id.txt_emailid)).getText().toString());
        profile.findViewById(R.id.txt_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.logout_message), shadowOf(dialog).getMessage().toString());
        // The main looper is idled after the positive click so that the dialog's handler has run
        // before the preferences are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every key is gone, not just uid, so logout clears the whole file.
        assertTrue(user().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutAnsweredNoKeepsTheUser() throws Exception {
        login("2", "trainee", "Mona");
        TraineeProfileActivity profile = Robolectric.buildActivity(TraineeProfileActivity.class).setup().get();
        profile.findViewById(R.id.txt_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("2", user().getString("uid", null));
        assertNull(nextStarted());
    }

    @Test
    public void traineeLoginStoresTheUserOpensHomeAndFinishes() throws Exception {
        LoginActivity login = submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                "mona@betx.test", "trainee123");
        // The login screen finishing marks the end of the background login, so the stored values
        // can be checked straight after.
        waitUntil(login::isFinishing);
        SharedPreferences user = user();
        assertEquals("2", user.getString("uid", null));
        assertEquals("trainee", user.getString("utype", null));
        assertEquals("Mona Adel", user.getString("uname", null));
        assertEquals("mona@betx.test", user.getString("uemail", null));
        // The phone number comes from the service's answer, since nothing in the test supplies it.
        assertEquals("0551000002", user.getString("uphone", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsGetTheirErrorsAndSendNothing() throws Exception {
        LoginActivity login = submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "", "trainee123");
        assertEquals(login.getString(R.string.entermail), ((EditText) login.findViewById(R.id.edt_email)).getError().toString());
        submitLogin(login, "ali@betx.test", "");
        assertEquals(login.getString(R.string.enterpassword),
                ((EditText) login.findViewById(R.id.edt_password)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordStoresNothingAndTheRightOneLogsTheCoachIn() throws Exception {
        LoginActivity login = submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                "omar@betx.test", "trainee123");
        waitUntil(() -> "Wrong email or password".equals(lastToast()));
        // A failed login leaves the preferences empty, starts no screen and keeps the login screen
        // open for another try.
        assertTrue(user().getAll().isEmpty());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        // The same screen instance is reused, so this also checks that a failed attempt leaves it
        // able to log in. The stored type follows the account, here coach.
        submitLogin(login, "omar@betx.test", "coach123");
        waitUntil(login::isFinishing);
        assertEquals("101", user().getString("uid", null));
        assertEquals("coach", user().getString("utype", null));
    }
}
