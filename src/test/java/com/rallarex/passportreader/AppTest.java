package com.rallarex.passportreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.support.EmailSender;
import com.rallarex.passportreader.support.HttpFeedbackTask;
import com.rallarex.passportreader.support.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: from the launcher activity through the Application, each next
 * screen started from the Intent the app itself asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();
    protected Application app;
    /** The stand-in servers of stubs/, which the app's addresses point at. */
    protected StandInServer server;

    @Before
    public void setUpApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0, serverData.getRoot(), new File("stubs/server/contacts.txt"));
        HttpFeedbackTask.defaultFeedbackHost = serverUrl("");
        EmailSender.defaultServiceUrl = serverUrl("/emailServer/emailService?");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String serverUrl(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    protected int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Main as a user does on a later run: from the launcher, past the splash. */
    protected MainActivity openMain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SharedPrefs.put(app, "isFirstToProgram", false);
        launch();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(MainActivity.class);
    }

    /** Starts the manifest's launcher activity, as the system does. */
    protected <T extends Activity> T launch() {
        shadowOf(app).clearNextStartedActivities();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Starts the screen the app navigated to last. */
    protected <T extends Activity> T follow(Class<T> expected) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertNotNull("started " + intent, intent.getComponent());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(intent);
    }

    /** Runs the main looper, with time for one frame's layout. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits for background work, running the main looper meanwhile. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void click(Activity activity, String idName) {
        View view = activity.findViewById(id(idName));
        assertNotNull(idName, view);
        view.performClick();
        idle();
    }

    /** The text of the latest toast, plain or with the app's own toast layout. */
    protected String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(id("showToastInformation"))).getText().toString();
    }
}
