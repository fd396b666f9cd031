package com.evnedor.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard;
import com.evnedor.android.flow.cardflow.cards.EasyShareCard;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.inner.LocalizationManager;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and sharing through Facebook (the served SDK), VK (its stand-in) and
 * Twitter (twitter4j and signpost) without a network: each ends in its failure path, and the
 * account screen stays usable. In Russian, so that the VK buttons show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru")
public class SocialNetworksTest {

    /** No outside host is reached: calls to them go through a proxy that is not there. */
    @BeforeClass
    public static void noOutsideHosts() throws Exception {
        // Port 0 takes a free local port. Closing the socket leaves nothing listening there, so
        // every proxied connection is refused at once rather than reaching a host.
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        // HttpURLConnection reads the http and https proxy properties separately. Both are set
        // once, before any test of the class runs.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @Test
    public void signInsAndSharesFailWithoutANetworkAndTheScreensStayUsable() throws Exception {
        // granted at install on a phone, as every permission the manifest asks for at install time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EvneDorActivity main = AppRunner.firstLaunch();
        assertFalse(LocalizationManager.shouldHideVk());
        AppRunner.click(main, R.id.account_bar);
        // Google+ stays hidden, as the code has it
        assertEquals(View.GONE, main.findViewById(R.id.button_google).getVisibility());

        // VK: the sign-in service answers access denied
        AppRunner.click(main, R.id.button_vk);
        // Each failed sign-in leaves its loading dialog open until Back is pressed. cancelLoading
        // fails if no such dialog is showing.
        cancelLoading();

        // Facebook: the SDK's login screen cannot load; the user goes back
        main.findViewById(R.id.button_facebook).performClick();
        // The LoginActivity start is only recorded here. backFromFacebookLogin runs that activity
        // and delivers its result.
        backFromFacebookLogin(main);
        cancelLoading();

        // Twitter: the request token cannot be had, and its loading dialog closes
        AppRunner.click(main, R.id.button_twitter);
        AppRunner.settle();
        cancelLoading();
        // Neither the VK nor the Twitter attempt signed the user in.
        assertFalse(UserInfo.isLoggedIn(main));

        // the screen is still usable: e-mail sign-in works, and shows the account cards
        LeaderboardTest.signIn(main, "olga@example.org", "secret1");
        AccountTest.waitFor(main, "olga ");

        // the share card: VK asks its sign-in again and is denied; Facebook opens its login
        // screen again; Twitter downloads the picture from the app's server, then fails to sign in
        View share = card(main, EasyShareCard.class);
        share.findViewById(R.id.button_share_vk).performClick();
        AppRunner.settle();
        share.findViewById(R.id.button_share_facebook).performClick();
        backFromFacebookLogin(main);
        share.findViewById(R.id.button_share_twitter).performClick();
        // The picture download and the sign-in attempt each post more work. One settle does not
        // reach the failure.
        for (int i = 0; i < 10; i++)
            AppRunner.settle();
        // the share's and the sign-in's loading dialogs close when the sign-in fails
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof MaterialDialog && dialog.isShowing());
        // 0 means no share was ever recorded.
        assertEquals(0, SettingsManager.getLastShareDate(main));

        // the invite card asks Facebook to sign in first
        card(main, EasyInviteCard.class).findViewById(R.id.card_invite_friends_button).performClick();
        backFromFacebookLogin(main);
        assertEquals(0, UserInfo.getInvitesCount(main));
        // The e-mail sign-in survives the failed Facebook login.
        assertTrue(UserInfo.isLoggedIn(main));
        AppRunner.screenshot(main, new File("target/social.png"));
    }

    /** Pages the account cards to the card of the class, which must be there. */
    static View card(EvneDorActivity main, Class<? extends View> cls) {
        // Pages are tagged with their position. Each page is selected without animation and
        // settled so that its view exists. The pager is left on the page that was found.
        ViewPager pager = (ViewPager) main.findViewById(R.id.account_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppRunner.settle();
            if (cls.isInstance(pager.findViewWithTag(i)))
                return pager.findViewWithTag(i);
        }
        // Reached only when no page holds a card of that class.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The user leaves the Facebook login screen with Back, and the app gets its result. */
    static void backFromFacebookLogin(EvneDorActivity main) {
        // This takes the next recorded start for a result. It must be the Facebook login, or the
        // assertion below fails.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // started for a result, so it knows its caller
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login.intent);
        shadowOf(controller.get()).setCallingPackage(main.getPackageName());
        Activity screen = controller.setup().get();
        AppRunner.settle();
        // the login page, which cannot load here
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebDialog && web.isShowing());
        // Back on the login page cancels the login. The screen then finishes with its result.
        web.onBackPressed();
        AppRunner.settle();
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // The result goes to main under the request that started the login, as a device would
        // deliver it to onActivityResult.
        shadowOf(main).receiveResult(login.intent, shadow.getResultCode(), shadow.getResultIntent());
        AppRunner.settle();
        // The active session records the cancelled login as a failure.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
    }

    /** Back on the loading dialog shown last. */
    static void cancelLoading() {
        Dialog loading = null;
        // When several are open, the one shown last is picked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing())
                loading = dialog;
        }
        assertTrue("no loading dialog", loading != null);
        loading.onBackPressed();
        AppRunner.settle();
        // Back must have closed it, not merely been delivered.
        assertFalse(loading.isShowing());
    }
}
