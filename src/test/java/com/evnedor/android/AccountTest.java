/*
 * Drives the app under Robolectric from a first launch through the account screen, and checks each
 * step against the local server through OtherApp clients. The single test signs in, walks the
 * account cards with checkStatisticsBarFollowsTheCards, and edits name, gender, e-mail, birthday
 * and avatar through their dialogs. It then logs in as a second client and reads back the stored
 * profile. The helpers fragment and waitFor find the shown dialog and poll the screen. Gallery is
 * the content provider that the avatar pick resolves against, and its static path field feeds it.
 */
package com.evnedor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.datetimepicker.date.DatePickerDialog;
import com.evnedor.android.account.AccountStatisticsBar;
import com.evnedor.android.account.EntryFieldDialog;
import com.evnedor.android.account.LoginDialog;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.flow.cardflow.cards.EasyFreeOptionsCard;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard;
import com.evnedor.android.flow.cardflow.cards.EasyPurchaseCard;
import com.evnedor.android.flow.cardflow.cards.EasyShareCard;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.RoundedAvatarDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The temporary account made at start-up, e-mail sign-in from the account screen, the
 * profile edit (name, gender, birthday, avatar) kept on the server, the account cards and the
 * statistics bar that follows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Test
    public void signInByEmailAndEditTheProfile() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        // the temporary account: the server knows its session key
        assertTrue(UserInfo.getId(main) > 0);
        OtherApp temp = new OtherApp();
        temp.key = SettingsManager.getAuthorizationKey(main);
        // An OtherApp holding the app's own session key reads the server's record, so matching ids
        // prove the server accepted the key.
        assertEquals(UserInfo.getId(main), temp.getInfo().getInt("id"));

        AppRunner.click(main, R.id.account_bar);
        AppRunner.click(main, R.id.button_ten);
        // fragment fails the test at once if the click showed no LoginDialog.
        LoginDialog login = fragment(main, LoginDialog.class);
        // a wrong e-mail and a short password are refused before anything is sent
        EditText email = (EditText) login.getDialog().findViewById(R.id.edittext_email);
        EditText password = (EditText) login.getDialog().findViewById(R.id.edittext_password);
        email.setText("ann");
        password.setText("12345");
        login.getDialog().findViewById(R.id.button_submit).performClick();
        // Settling lets the submit handler's work finish before the errors and the login state are
        // read.
        AppRunner.settle();
        assertNotNull(email.getError());
        assertNotNull(password.getError());
        assertFalse(UserInfo.isLoggedIn(main));

        // a new e-mail is attached to the temporary account
        email.setText("ann@example.org");
        password.setText("secret1");
        login.getDialog().findViewById(R.id.button_submit).performClick();
        // Waits up to about 10 s, because the sign-in answer arrives from the server
        // asynchronously.
        waitFor(main, "ann ");
        assertTrue(UserInfo.isLoggedIn(main));
        // The id is unchanged, so the e-mail was attached to the temporary account rather than
        // creating a new one.
        assertEquals(temp.getInfo().getInt("id"), UserInfo.getId(main));
        assertTrue(AppRunner.visibleTexts(main).contains("ann@example.org"));

        checkStatisticsBarFollowsTheCards(main);

        main.findViewById(R.id.button_edit_profile).performClick();
        AppRunner.settle();
        main.findViewById(R.id.button_edit_name).performClick();
        AppRunner.settle();
        // fragment returns the last matching fragment in the manager's list, which here is the
        // name dialog just opened.
        MaterialDialog nameDialog = (MaterialDialog) fragment(main, EntryFieldDialog.class).getDialog();
        // The name dialog's custom view is a group whose first two children are the first and last
        // name fields; the server later returns them as firstname and lastname.
        ViewGroup fields = (ViewGroup) nameDialog.getCustomView();
        ((EditText) fields.getChildAt(0)).setText("Ann");
        ((EditText) fields.getChildAt(1)).setText("Lee");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppRunner.settle();

        main.findViewById(R.id.gender_button).performClick();
        AppRunner.settle();
        ((MaterialDialog) fragment(main, EntryFieldDialog.class).getDialog()).getListView().performItemClick(null, 0, 0);
        AppRunner.settle();

        main.findViewById(R.id.email_button).performClick();
        AppRunner.settle();
        MaterialDialog emailDialog = (MaterialDialog) fragment(main, EntryFieldDialog.class).getDialog();
        ((EditText) emailDialog.getCustomView()).setText("ann.lee@example.org");
        emailDialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppRunner.settle();

        main.findViewById(R.id.birth_date_button).performClick();
        AppRunner.settle();
        AlertDialog dateDialog = (AlertDialog) fragment(main, DatePickerDialog.class).getDialog();
        // The month in updateDate is zero-based, so 2 is March; the screen shows it day.month.year
        // and the server stores it year-month-day.
        FlowScreen.find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(1991, 2, 2);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();

        // a picture from a provider that answers no file path leaves the avatar as it is
        String userPic = UserInfo.getUserPic(main);
        main.findViewById(R.id.userpic_imageview).performClick();
        // Each click queues one intent for a result; taking it here keeps the next click's intent
        // first in the queue.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents/document/1")));
        AppRunner.settle();
        assertEquals(userPic, UserInfo.getUserPic(main));

        // the avatar picked in the gallery
        main.findViewById(R.id.userpic_imageview).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(main.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real PNG file must exist at the path that Gallery answers, because the app takes the
        // avatar from that file.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Gallery.query reads this static field, so it must be set before the result is delivered.
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppRunner.settle();
        assertEquals(picture.getPath(), UserInfo.getUserPic(main));
        assertTrue(((ImageView) main.findViewById(R.id.userpic_imageview)).getDrawable() instanceof RoundedAvatarDrawable);

        waitFor(main, "Ann Lee");
        assertTrue(AppRunner.visibleTexts(main).contains("2.3.1991"));
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.account_gender_male)));
        assertTrue(AppRunner.visibleTexts(main).contains("ann.lee@example.org"));
        AppRunner.screenshot(main, new File("target/account.png"));

        // another application of the same user gets the profile from the server
        OtherApp phone = OtherApp.login("ann@example.org", "secret1");
        JSONObject info = phone.getInfo();
        // Profile edits reach the server asynchronously; the birthday was the last field edited,
        // so the loop polls up to 20 settles until it appears before checking every field.
        for (int i = 0; i < 20 && !info.optString("birthday").equals("1991-03-02"); i++) {
            AppRunner.settle();
            info = phone.getInfo();
        }
        assertEquals("Ann", info.getString("firstname"));
        assertEquals("Lee", info.getString("lastname"));
        assertEquals("male", info.getString("gender"));
        assertEquals("1991-03-02", info.getString("birthday"));
        assertEquals("ann.lee@example.org", info.getString("email"));
    }

    /** Each account card shows its statistics: invites and friends, days left, or the general counts. */
    static void checkStatisticsBarFollowsTheCards(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.account_pager);
        AccountStatisticsBar bar = (AccountStatisticsBar) main.findViewById(R.id.account_statistics_bar);
        assertTrue(pager.getAdapter().getCount() > 1);
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            AppRunner.settle();
            View card = pager.findViewWithTag(i);
            View stats = bar.getCurrentView();
            if (card instanceof EasyInviteCard) {
                // A fresh account has sent no invites.
                assertEquals("0", ((TextView) stats.findViewById(R.id.invites_count)).getText().toString());
            } else if (card instanceof EasyShareCard) {
                // The account was created during this run, so the days counter reads 1.
                assertEquals("1", ((TextView) stats.findViewById(R.id.days_count)).getText().toString());
                assertNotNull(stats.findViewById(R.id.words_count));
            } else if (card instanceof EasyPurchaseCard || card instanceof EasyFreeOptionsCard) {
                // Purchase and free-option cards get the general counts without a words counter.
                assertNull(stats.findViewById(R.id.words_count));
                assertNotNull(stats.findViewById(R.id.days_count));
            }
        }
    }

    /** The device's gallery, which answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before the pick result is delivered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding only the DATA column, whatever the URI,
            // projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Scans every fragment and keeps the last match, so when several are attached, the most
     * recently added one wins.
     */
    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        T found = null;
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (cls.isInstance(f))
                found = cls.cast(f);
        assertNotNull("no " + cls.getSimpleName() + " shown", found);
        return found;
    }

    /** Settles until the screen shows the text, for up to 10 s. */
    static void waitFor(Activity activity, String text) {
        // Each settle idles the looper about ten times with 50 ms sleeps, about 0.5 s; 20 rounds
        // give roughly 10 s.
        for (int i = 0; i < 20 && !AppRunner.visibleTexts(activity).contains(text); i++)
            AppRunner.settle();
        // The failure message lists the texts that were actually on screen.
        assertTrue(text + " not in " + AppRunner.visibleTexts(activity), AppRunner.visibleTexts(activity).contains(text));
    }
}
