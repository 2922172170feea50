/*
 * Checks Main's own behaviour: its buttons start the About, Settings and camera screens, and the
 * first camera tap seeds the document-type table with a selected passport. It also checks that the
 * shoot-skills image keeps its dimension-based size and that two Back presses exit the process.
 * Each navigation is checked against the Intent Main actually started.
 */
package com.rallarex.passportreader;

import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.rallarex.passportreader.activtiy.AboutActivity;
import com.rallarex.passportreader.activtiy.CameraActivity;
import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.activtiy.SetActivity;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.SharedPrefs;

import org.junit.Test;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void buttonsOpenTheirScreensAndFirstCameraTapStoresPassport() {
        MainActivity main = openMain();
        main.onAboutClickListener(null);
        follow(AboutActivity.class);
        // follow starts a new activity for the target, so each button is tried on a freshly opened
        // Main.
        main = openMain();
        main.onSetClickListener(null);
        follow(SetActivity.class);

        main = openMain();
        main.onCameraClickListener(null);
        follow(CameraActivity.class);
        // On an empty table, the camera tap stores one selected passport row of type 13 and
        // records 13 under nMainID.
        List<DocType> stored = DocTypeDao.queryAll();
        assertEquals(1, stored.size());
        assertEquals(13, stored.get(0).getType());
        assertEquals(string("passport"), stored.get(0).getName());
        assertTrue(stored.get(0).isSelected());
        assertEquals(13, SharedPrefs.get(app, "nMainID", 0));

        // A stored type is kept: a second tap adds nothing.
        openMain().onCameraClickListener(null);
        assertEquals(1, DocTypeDao.queryAll().size());
    }

    @Test
    public void shootSkillsImageKeepsItsLayoutSizeForThisBrand() {
        MainActivity main = openMain();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(id("btn_shoot_skills")).getLayoutParams();
        assertEquals(main.getDimenPixelSize("x260"), params.width);
        assertEquals(main.getDimenPixelSize("x272"), params.height);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = openMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed: it shows the again_exit toast and leaves Main running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(string("again_exit"), latestToast());
        assertFalse(main.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // A SecurityManager that refuses only exit turns System.exit into a catchable exception;
        // checkPermission is emptied so installing and restoring the manager itself is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back did not exit");
        } catch (SecurityException expected) {
            // The second Back calls System.exit with status 0 and leaves Main finishing.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }
}
