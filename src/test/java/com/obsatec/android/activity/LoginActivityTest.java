/*
 * Exercises the account screens against the account API served by StandInServer, whose base URL
 * becomes the catalog URL in setUp. The main test registers a user from the drawer and checks the
 * drawer's user header row. It then logs out from that row, logs back in and logs out from the
 * drawer menu, checking the saved auth keys each time. Other tests cover form validation with a
 * refused password, the password restore page, and sign-in results that arrive from Google and VK.
 * tearDown clears the FirebaseAuth user and the VK token, which are set through static calls and
 * would otherwise carry into the next test.
 */
package com.obsatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.fragments.RegisterFragment;
import com.obsatec.android.fragments.RestorePassOkFragment;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.utils.Utils;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The account screens against the stand-in account API: register, log out, log in, the refusals,
 * the password reminder and a Google sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CatalogFragment.setCatalogUrl(context, StandInServer.start().baseUrl());
        Polls.setWifi(context, true);
    }

    @After
    public void tearDown() {
        FirebaseAuth.setUser(null);
        VK.setToken(null);
    }

    @Test
    public void aNewUserRegistersLogsOutAndLogsInWithItsPassword() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
        // There is no header row before a login. After one, the user row is header 0.
        assertEquals(0, drawer.getHeaderCount());

        LoginActivity register = openLogin(main);
        // The register button swaps a RegisterFragment into the container. The same email and
        // password fields and the same action button then submit a registration.
        register.findViewById(R.id.register_button).performClick();
        Polls.idle();
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment);
        submit(register, "new-reader@mail.example", "secret-1");
        // Registration ends with the screen finishing with RESULT_OK. The idle afterwards lets
        // posted work update the drawer before its row is checked.
        Polls.await(register::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Polls.idle();
        // The expected name is the part of the email before the at sign.
        assertUserRow(drawer, "new-reader", "new-reader@mail.example");

        // the row's logout signs the user out
        drawer.getHeaderView(0).findViewById(R.id.logout_layout).performClick();
        Polls.idle();
        assertEquals(0, drawer.getHeaderCount());
        assertTrue(drawer.getMenu().findItem(R.id.main_menu_login).isVisible());
        // Logout must also remove auth_access_key from the non-synced preferences, not only the
        // row.
        assertFalse(Utils.getNonsyncPrefs(context).contains("auth_access_key"));

        // A second LoginActivity from the same MainActivity logs in with the password registered
        // above, so the account must still exist on the server.
        LoginActivity login = openLogin(main);
        submit(login, "new-reader@mail.example", "secret-1");
        Polls.await(login::isFinishing, 10000);
        Polls.idle();
        assertUserRow(drawer, "new-reader", "new-reader@mail.example");
        assertFalse(drawer.getMenu().findItem(R.id.main_menu_login).isVisible());

        // the drawer's logout item signs out too, and its list shows the login item at once
        row(drawer, R.id.main_menu_logout).performClick();
        Polls.idle();
        assertEquals(0, drawer.getHeaderCount());
        // The login row must be in the list right after logout, without the screen being rebuilt.
        assertNotNull(row(drawer, R.id.main_menu_login));
        assertFalse(Utils.getNonsyncPrefs(context).contains("auth_user_email"));
    }

    @Test
    public void theFormRefusesAWrongPasswordAndKeepsTheButtonOffForAnInvalidEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.action_button);
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("reader@mail");
        ((EditText) login.findViewById(R.id.pass_edit_text)).setText("reader-pass");
        // reader@mail is not accepted as an email, so the button stays off even though a password
        // is filled in.
        assertFalse(button.isEnabled());

        submit(login, "reader@mail.example", "not-the-password");
        // The refusal shows as a toast with exactly this text. The screen stays open and no access
        // key is saved.
        Polls.await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(login.isFinishing());
        assertFalse(Utils.getNonsyncPrefs(context).contains("auth_access_key"));
    }

    @Test
    public void restoreShowsTheInstructionsSentPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The restore button switches the form to restore mode, where only the email is filled in.
        // On the server's answer a RestorePassOkFragment replaces the form, and its root view is
        // the TextView holding the message.
        login.findViewById(R.id.restore_button).performClick();
        Polls.idle();
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("reader@mail.example");
        login.findViewById(R.id.action_button).performClick();
        Polls.await(() -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RestorePassOkFragment, 10000);
        Fragment page = login.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(login.getString(R.string.account_restore_ok), ((TextView) page.getView()).getText().toString());
    }

    @Test
    public void aGoogleSignInReachesTheFirebaseLoginAndSignsIn() throws Exception {
        // FirebaseAuth is given the user its sign-in will return, with an ID token that idToken
        // builds from these claims.
        FirebaseAuth.setUser(new FirebaseUser("viewer@mail.example", "Viewer", null,
                idToken("{\"email\":\"viewer@mail.example\",\"name\":\"Viewer\",\"picture\":\"\"}")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google_button).performClick();
        // The Google button starts a screen for a result. That intent is answered with RESULT_OK
        // and the account extra.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // the account that Google's sign-in screen returns
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("viewer@mail.example", "com.google"))));

        Polls.await(login::isFinishing, 10000);
        // The saved auth_type, email and name must match the Firebase user set above.
        assertEquals("google", Utils.getNonsyncPrefs(context).getString("auth_type", ""));
        assertEquals("viewer@mail.example", Utils.getNonsyncPrefs(context).getString("auth_user_email", ""));
        assertEquals("Viewer", Utils.getNonsyncPrefs(context).getString("auth_user_name", ""));
    }

    @Test
    public void aVkSignInReachesTheVkLoginAndSavesTheVkUser() throws Exception {
        // VK's token and the profile its user request will answer are set before the screen
        // starts.
        VK.setToken(new VKAccessToken(7, "vk-token", "vk-user@mail.example"), "Ivan", "Petrov",
                "https://vk.example/photo_200.jpg");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The VK button hands over to VK's own login, so its answer is delivered by calling
        // onActivityResult directly with VK.LOGIN_REQUEST_CODE.
        login.findViewById(R.id.login_vk_button).performClick();
        // the VK login screen's result comes to the activity
        shadowOf(login).callOnActivityResult(VK.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());

        Polls.await(login::isFinishing, 10000);
        assertEquals("vk", Utils.getNonsyncPrefs(context).getString("auth_type", ""));
        assertEquals("vk-user@mail.example", Utils.getNonsyncPrefs(context).getString("auth_user_email", ""));
        // the name and photo that VK answers for the account
        assertEquals("Ivan Petrov", Utils.getNonsyncPrefs(context).getString("auth_user_name", ""));
        // The photo URL is saved exactly as VK gave it.
        assertEquals("https://vk.example/photo_200.jpg", Utils.getNonsyncPrefs(context).getString("auth_photo_url", ""));
    }

    private static LoginActivity openLogin(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
        // Selects the login item through the activity's listener. The screen must be started for a
        // result with the request code ActivityResult.LoginActivity, and that intent builds the
        // LoginActivity returned.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.main_menu_login));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityResult.LoginActivity, open.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, open.intent).setup().get();
    }

    private static void submit(LoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) screen.findViewById(R.id.pass_edit_text)).setText(password);
        View button = screen.findViewById(R.id.action_button);
        // Fails right away if validation still disables the button, so a refused address cannot
        // pass as a click that does nothing.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** The drawer list's row of the item, or null where the list doesn't show it. */
    private static View row(NavigationView drawer, int itemId) {
        // Takes the NavigationView's first child as its menu list. Only rows that are attached
        // right now are searched, so an item the list isn't showing yields null.
        RecyclerView list = (RecyclerView) drawer.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData().getItemId() == itemId) {
                return row;
            }
        }
        return null;
    }

    private static void assertUserRow(NavigationView drawer, String name, String email) {
        // Exactly one header must exist, and it is the user row at index 0.
        assertEquals(1, drawer.getHeaderCount());
        View row = drawer.getHeaderView(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.user_name_text_view)).getText().toString());
        assertEquals(email, ((TextView) row.findViewById(R.id.email_text_view)).getText().toString());
    }

    /** A Firebase ID token: a JWT of the Google account's claims. */
    private static String idToken(String claims) {
        // URL-safe Base64 without padding, as JWT parts use. The token is header, dot, claims,
        // dot, with an empty signature part.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
