/*
 * Drives the launcher screen through three starts: a first run that waits for the user's tap, a
 * later run that moves on by itself, and a start where storage permission is refused. Each test
 * launches WelcomeActivity through the AppTest helpers and then checks the visible views, the
 * saved first-run flag, toasts and whether the screen finishes.
 */
package com.rallarex.passportreader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.activtiy.WelcomeActivity;
import com.rallarex.passportreader.support.SharedPrefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Granting both permissions before launch keeps the screen from asking for them, which would
     * take the denied path tested below.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunShowsPromptAndExperienceButtonOpensMain() {
        grantStorage();
        final WelcomeActivity welcome = launch();
        final View experience = welcome.findViewById(id("iv_Immediate_experience"));
        // The button appears only after the startup work finishes, so the test waits for it. At
        // that point the launcher image and the logo must already be hidden.
        waitUntil(() -> experience.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, welcome.findViewById(id("iv_welcome_launcher")).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(id("iv_wintone_kzt")).getVisibility());

        click(welcome, "iv_Immediate_experience");
        // The tap clears the first-run flag, so the next launch takes the later-run path.
        assertFalse(SharedPrefs.get(app, "isFirstToProgram", true));
        follow(MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunOpensMainByItself() {
        grantStorage();
        // Storing the flag as false before launch makes the screen skip the prompt and open
        // MainActivity with no tap.
        SharedPrefs.put(app, "isFirstToProgram", false);
        WelcomeActivity welcome = launch();
        waitUntil(welcome::isFinishing);
        assertEquals(View.GONE, welcome.findViewById(id("layout_launcher_prompt")).getVisibility());
        follow(MainActivity.class);
    }

    @Test
    public void storagePermissionDeniedShowsMessageAndCloses() {
        WelcomeActivity welcome = launch();
        // Nothing was granted, so launch requested permissions, and the first one asked for is
        // write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        // The test never answers the request itself, so the result is delivered by hand, with both
        // permissions refused.
        welcome.onRequestPermissionsResult(1, shadowOf(welcome).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(string("Permission_denied"), latestToast());
        assertTrue(welcome.isFinishing());
        // The refused start ends before the experience button is ever shown.
        assertEquals(View.GONE, welcome.findViewById(id("iv_Immediate_experience")).getVisibility());
    }
}
