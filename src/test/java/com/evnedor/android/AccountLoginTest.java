/*
 * An end-to-end Robolectric test of e-mail sign-in against a local server. Another client first
 * registers an account and stores profile fields, then the app is driven through the consent,
 * login and e-mail dialogs. A wrong password must bring the failure toast and leave the user
 * signed out. The right password must sign the user in even though the dialog is dismissed before
 * the reply. After the intro is finished, the profile screen must show the server's data,
 * formatted by the app. Each wait is a bounded loop of settle calls, so a missing result ends in a
 * failed assertion rather than a hang.
 */
package com.evnedor.android;

import android.app.Activity;
import android.widget.EditText;

import com.evnedor.android.account.AuthDialog;
import com.evnedor.android.account.LoginDialog;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A returning user signs in with e-mail from the language screen (AuthDialog, then
 * LoginDialog) and gets the profile another application of theirs stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLoginTest {

    @Test
    public void aReturningUserSignsInAndGetsTheProfileBack() throws Exception {
        // The server must run before any client call, as both the helper account and the app talk
        // to it.
        AppRunner.startServer();
        // The account and profile are made by a separate client, so the app can only learn them
        // from the server after signing in.
        OtherApp phone = OtherApp.register("bob@example.org", "secret1");
        phone.setInfo("firstname", "Bob", "lastname", "Stone", "gender", "male", "birthday", "1990-05-17");

        Activity screen = AppRunner.click(AppRunner.launch(), R.id.personal_data_accept);
        screen = AppRunner.click(screen, R.id.button_login);
        LoginDialog login = emailLogin(screen);
        EditText email = (EditText) login.getDialog().findViewById(R.id.edittext_email);
        EditText password = (EditText) login.getDialog().findViewById(R.id.edittext_password);

        // the server refuses a wrong password
        email.setText("bob@example.org");
        password.setText("secret2");
        login.getDialog().findViewById(R.id.button_submit).performClick();
        // The toast appears only after the asynchronous reply is handled, so the loop settles up
        // to 20 times until one exists.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++)
            AppRunner.settle();
        assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast().toString());
        assertFalse(UserInfo.isLoggedIn(screen));

        password.setText("secret1");
        login.getDialog().findViewById(R.id.button_submit).performClick();
        // the user closes the dialog before the answer comes
        login.dismiss();
        // Waiting on the stored first name shows that the reply was still processed and saved
        // after the dialog was dismissed.
        for (int i = 0; i < 20 && !UserInfo.getName(screen).equals("Bob"); i++)
            AppRunner.settle();
        assertTrue(UserInfo.isLoggedIn(screen));

        screen = AppRunner.click(screen, R.id.button_languages_selected);
        ((IntroActivity) screen).finishIntro();
        // finishIntro starts the main activity, and follow returns it.
        EvneDorActivity main = (EvneDorActivity) AppRunner.follow(screen);
        AppRunner.click(main, R.id.account_bar);
        main.findViewById(R.id.button_edit_profile).performClick();
        AppRunner.settle();
        AppRunner.screenshot(main, new File("target/account-login.png"));
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Bob Stone"));
        // The birthday was stored as year-month-day with zero padding; the profile shows
        // day.month.year with the zero dropped from the month.
        assertTrue(texts.toString(), texts.contains("17.5.1990"));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.account_gender_male)));
        assertTrue(texts.toString(), texts.contains("bob@example.org"));
    }

    /** The sign-in dialog's e-mail button; returns the login dialog it opens. */
    static LoginDialog emailLogin(Activity screen) {
        // AuthDialog must already be showing, and the dialog is looked up among the activity's
        // fragments.
        AccountTest.fragment(screen, AuthDialog.class).getDialog().findViewById(R.id.button_ten).performClick();
        LoginDialog login = null;
        // The login dialog is added asynchronously, so the fragments are checked again after each
        // settle, up to 20 times.
        for (int i = 0; i < 20 && login == null; i++) {
            AppRunner.settle();
            for (android.app.Fragment f : screen.getFragmentManager().getFragments())
                if (f instanceof LoginDialog)
                    login = (LoginDialog) f;
        }
        // This is null if no LoginDialog appeared within the 20 rounds, and the caller then fails
        // on its first use.
        return login;
    }
}
