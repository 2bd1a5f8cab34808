/*
 * Signs users in from the game's login screen (guest, Google one-tap, Play Games) and through the
 * phone-number dialog. Each test then checks the Firebase current user, its provider ids and the
 * profile stored in AppPreferences. toTheLoginScreen and codeSentTo bring the app to each test's
 * starting point. signedInToTheMenu waits until the stored profile's uid matches the Firebase
 * user, so checks never read a profile from before sign-in. Phone codes are taken from the
 * PhoneAuthProvider log entry, so the tests use the code actually sent.
 */
package com.testing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.nortavo.multiplayer.game.android.dialogs.PhoneNumberDialog;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.free.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

import app.gameutil.AppPreferences;

/** Sign-in from the game's login screen and the phone dialog, to the signed-in user and their profile. */
public class SignInTest extends AndroidStart {
    private final String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@gmail.com";

    // The menu's online button asks a signed-out user to log in.
    private void toTheLoginScreen() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        idle(2000);   // the first start's offers come in
        closePanels();
        tapGame("Online");
        until(() -> screen().equals("LoginScreen"));
        idle(300);   // the terms are accepted already
    }

    private static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    private static String provider() {
        // Concatenates every provider id of the current user. A guest gives the empty string, and
        // a single provider gives just its id, such as google.com.
        return user().getProviderData().stream().map(UserInfo::getProviderId).reduce("", String::concat);
    }

    // Signed in: the login screen gives way to the menu, and the server's profile is stored.
    private UserProfile signedInToTheMenu() {
        until(() -> screen().equals("MenuScreen"));
        assertNotNull(user());
        // Waiting for the uid match, and not only for the menu, ensures the profile returned is
        // this user's.
        until(() -> user().getUid().equals(AppPreferences.getInstance().getUserProfile().getUid()));
        return AppPreferences.getInstance().getUserProfile();
    }

    @Test
    public void aGuestSignsInFromTheLoginScreen() throws InterruptedException {
        toTheLoginScreen();
        // The first tap unticks the terms, so the guest tap does nothing: there is no user and no
        // visible token_move_avail actor, which is the spinner check.
        tapGame("green_profile_bg");   // terms unticked: no login, and no spinner
        tapGame("login_guest");
        assertNull(user());
        assertFalse(stage().getRoot().getChildren().select(a -> a.isVisible() && label(a).equals("token_move_avail")).iterator().hasNext());
        // Ticking the terms again lets the same guest button sign in.
        tapGame("green_profile_bg");
        tapGame("login_guest");
        UserProfile profile = signedInToTheMenu();
        assertEquals("", provider());
        assertTrue(profile.getN().startsWith("Guest"));
    }

    @Test
    public void aGoogleAccountSignsInThroughOneTap() throws InterruptedException {
        // The phone gets a Google account with the test's email before launch, so one-tap has an
        // account to offer.
        shadowOf(AccountManager.get(getApplication())).addAccount(new Account(email, "com.google"));
        toTheLoginScreen();
        tapGame("login_with_google");
        // one-tap shows the phone's account; the user picks it and the result comes back
        ShadowActivity.IntentSenderRequest request = shadowOf(main.get()).getLastIntentSenderRequest();
        // The request is sent to produce the chosen-account intent. That intent is fed back with
        // the request's own code and RESULT_OK, as after the user picks the account.
        request.send();
        Intent chosen = shadowOf(main.get()).getNextStartedActivity();
        main.get().onActivityResult(request.requestCode, Activity.RESULT_OK, chosen);
        UserProfile profile = signedInToTheMenu();
        assertEquals("google.com", provider());
        assertEquals(email, profile.getE());
        // The profile's uat is 0 after one-tap here, and 1 after Play Games in the next test.
        assertEquals(0, profile.uat);
    }

    @Test
    public void aPlayGamesAccountSignsIn() throws InterruptedException {
        shadowOf(AccountManager.get(getApplication())).addAccount(new Account(email, "com.google"));
        toTheLoginScreen();
        tapGame("login_with_games");
        ShadowActivity.IntentForResult signIn = shadowOf(main.get()).getNextStartedActivityForResult();
        // The Play Games sign-in intent is handed straight back as the result data with its
        // request code.
        main.get().onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        UserProfile profile = signedInToTheMenu();
        assertEquals("playgames.google.com", provider());
        // The name is the email's part before @, for example p1a2b3c4d.
        assertEquals(email.substring(0, email.indexOf('@')), profile.getN());
        assertEquals(1, profile.uat);
    }

    private static android.app.Application getApplication() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private void typeAndTap(View dialog, String text, int button) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        tap(dialog.findViewById(button));
    }

    // A guest asks the phone dialog for a code to `number`; the code that the SMS carries is returned.
    private String codeSentTo(String number) throws InterruptedException {
        // The code is requested while a guest is signed in and the stored profile matches.
        game().getServices().login(app.auth.LoginProvider.GUEST);
        signedInToTheMenu();
        new PhoneNumberDialog().show(main.get().getSupportFragmentManager(), "PhoneNumberDialog");
        idle(500);
        // The log is cleared just before sending, so entry 0 under PhoneAuthProvider is this
        // request's SMS.
        ShadowLog.clear();
        typeAndTap(phoneDialog(), number, R.id.sendCodeButton);
        String sms = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg;
        // The code is the message's last 6 characters.
        return sms.substring(sms.length() - 6);
    }

    private View phoneDialog() {
        return main.get().getSupportFragmentManager().findFragmentByTag("PhoneNumberDialog").getView();
    }

    @Test
    public void aPhoneNumberIsVerifiedOnlyWithTheCodeSent() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        String code = codeSentTo("+15555550123");
        View dialog = phoneDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.verifyCode).getVisibility());
        TextView error = dialog.findViewById(R.id.errortext);

        // A 5-character prefix of the real code must give the invalid-code message.
        typeAndTap(dialog, code.substring(0, 5), R.id.verifyCode);
        assertEquals("Error:Verification code is invalid!", error.getText().toString());
        // The wrong 6-digit code can never equal the real one: it is 000000, or 000001 when the
        // real code is 000000.
        typeAndTap(dialog, code.equals("000000") ? "000001" : "000000", R.id.verifyCode);
        assertTrue(error.getText().toString().contains("invalid"));
        // After both failures the user still has no provider, so the user is still a guest.
        assertEquals("", provider());

        // Cleared so a leftover error cannot affect what follows.
        error.setText("");
        typeAndTap(dialog, code, R.id.verifyCode);
        assertEquals("phone", provider());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.verificationSuccess).getVisibility());
        // isV is awaited before num is read, because the stored profile updates after the provider
        // check passes.
        until(() -> AppPreferences.getInstance().getUserProfile().isV);
        assertEquals("+15555550123", AppPreferences.getInstance().getUserProfile().num);
    }

    @Test
    public void aCodeSubmittedJustBeforeTheDialogClosesStillVerifiesThePhone() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        String code = codeSentTo("+15555550124");
        View dialog = phoneDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(code);
        // Thread.sleep passes wall time without idling the main looper. The verify click and the
        // cancel therefore both happen before idle(500) lets the answer be handled.
        Thread.sleep(550);
        dialog.findViewById(R.id.verifyCode).performClick();
        Thread.sleep(550);
        dialog.findViewById(R.id.cancle).performClick();   // closed before the server answers
        idle(500);
        // Verification still completes after the dialog is gone.
        assertEquals("phone", provider());
        until(() -> AppPreferences.getInstance().getUserProfile().isV);
        assertEquals("+15555550124", AppPreferences.getInstance().getUserProfile().num);
    }

    @Test
    public void aPhoneVerifiedOnAnotherAccountSignsIntoThatAccount() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        String code = codeSentTo("+15555550125");
        typeAndTap(phoneDialog(), code, R.id.verifyCode);
        // The uid of the account the number was first verified on.
        String owner = user().getUid();
        tap(phoneDialog().findViewById(R.id.cancle));
        game().getServices().logout();
        idle(500);
        // After logout, a new guest verifies the same number and must end up signed in as the
        // first account.
        code = codeSentTo("+15555550125");   // as a new guest
        typeAndTap(phoneDialog(), code, R.id.verifyCode);
        assertEquals(owner, user().getUid());
        // The Firebase user switches first, and the stored profile follows only later, hence the
        // wait.
        until(() -> owner.equals(AppPreferences.getInstance().getUserProfile().getUid()));
    }
}
