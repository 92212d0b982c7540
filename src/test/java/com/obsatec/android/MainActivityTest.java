/*
 * Robolectric tests of the launch path and the main screen. The splash screen forwards a view
 * intent's data to MainActivity after its delay, and a tap skips that delay. The main layout shows
 * its action bar, drawer and fragment container, and opening it starts DownloadService. The
 * add-magnet dialog turns a typed hash into a magnet link for AddTorrentActivity. The isQuit extra
 * finishes the program and keeps the service from starting.
 */
package com.obsatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obsatec.android.service.DownloadService;
import com.obsatec.android.splashscreen.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLeadsToMainActivityWithItsLayout() {
        // A magnet link handed to the launcher; it must reach MainActivity unchanged as the
        // intent's data.
        Uri link = Uri.parse("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // Advances the main looper's clock by two seconds so the splash screen's delayed start
        // runs. Without it, no next activity would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportActionBar());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false means no animation, so the drawer is open at once without idling the
        // looper.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(main.findViewById(R.id.fragment_container));
        // Building MainActivity must start DownloadService, and it must be the first service
        // recorded.
        assertEquals(DownloadService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theAddMagnetDialogOpensTheAddScreenForTheLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the add button is on screen
        assertEquals(0f, main.findViewById(R.id.fab).getTranslationY(), 0f);
        // Calls the dialog's opener directly instead of through the button. Idling then lets the
        // dialog show so getLatestDialog can find it.
        main.onAddMagnet();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A bare 40-character hash is typed in. The started intent's data must begin with the
        // magnet prefix followed by this hash, so the dialog builds the link itself.
        String hash = "0123456789abcdef0123456789abcdef01234567";
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(hash);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTorrentActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getData().toString().startsWith("magnet:?xt=urn:btih:" + hash));
    }

    @Test
    public void tappingTheSplashGoesOnAtOnce() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // No looper time passes here, so finding MainActivity as the next start shows that the tap
        // goes on without waiting for the delay.
        splash.findViewById(R.id.SplashScreenImageView).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationsExitActionClosesTheProgramForGood() {
        Intent quit = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isQuit", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, quit).setup().get();
        // With isQuit set, the activity finishes during setup and starts no service.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main.getApplication()).getNextStartedService());

        // A full exit keeps the service down until the program is opened again.
        DownloadService.start(main);
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }
}
