/*
 * Launches the welcome screen with storage access granted and waits until it either shows the
 * experience button or starts another activity. It then draws the window's decor view into a
 * bitmap and saves it as a PNG file.
 */
package com.rallarex.passportreader;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rallarex.passportreader.activtiy.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (README): the launcher activity through the Application, with the stand-in
 * servers up, and writes the screen it shows to target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Without these grants the welcome screen asks for permission and, once denied, closes
        // instead of showing its content.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WelcomeActivity welcome = launch();
        View experience = welcome.findViewById(id("iv_Immediate_experience"));
        // Both conditions are accepted because on a later run the welcome screen opens the next
        // activity by itself and never shows the button.
        waitUntil(() -> experience.getVisibility() == View.VISIBLE || shadowOf(app).peekNextStartedActivity() != null);
        View screen = welcome.getWindow().getDecorView();
        // With the qualifiers above, one dp is 3 px, so the display is 1233 by 2673 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist
        // already.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
