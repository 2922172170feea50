package com.rallarex.passportreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: from the launcher activity through the Application, each next
 * screen started from the Intent the app itself asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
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

    /** Starts the manifest's launcher activity, as the system does. */
    protected <T extends Activity> T launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Starts the screen the app navigated to last. */
    protected <T extends Activity> T follow(Class<T> expected) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
