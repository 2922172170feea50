/*
 * Checks how a scan result is uploaded from ShowResultActivity, over HTTP (upLoadType 1) or FTP
 * (upLoadType 2), using the server and camera helpers of ScanningAppTest. Each test waits for the
 * toast the upload reports. It then checks where the files landed and whether the local copies
 * were deleted after success or kept after failure. The FTP tests start their own server, with a
 * writer and a read-only user sharing one home folder, and stop it in a finally block.
 */
package com.rallarex.passportreader;

import android.content.Intent;
import android.widget.Button;

import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.activtiy.ShowResultActivity;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.support.SharedPrefs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends ScanningAppTest {
    /**
     * Each test gets an empty FTP home, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder ftpHome = new TemporaryFolder();

    private File uploaded(String name) {
        // The HTTP server keeps uploaded files under "uploads" in its data folder, named as the
        // local file.
        return new File(serverData.getRoot(), "uploads/" + name);
    }

    @Test
    public void scannedResultIsUploadedOverHttp() throws Exception {
        SharedPrefs.put(app, "upLoadType", 1);
        // The URL ends in "fileName=", and the file arrives at the server under the picture's own
        // name.
        SharedPrefs.put(app, "defaultHttpURL", serverUrl("/emailServer/servlet/UploadFile?fileName="));
        DocTypeDao.insert(type(string("passport"), 13));
        openCamera();
        // Frames are shown until the camera starts the next activity, which is the result screen.
        showFrames(frame(20, 20, 80, 80, true), () -> shadowOf(app).peekNextStartedActivity() != null);
        ShowResultActivity result = follow(ShowResultActivity.class);
        File picture = new File(result.getIntent().getStringExtra("picPathString"));
        File head = new File(result.getIntent().getStringExtra("HeadJpgPath"));
        // The bytes are read now because a successful upload deletes both local files (checked
        // below).
        byte[] pictureBytes = Files.readAllBytes(picture.toPath());

        Button upload = result.findViewById(id("btn_submitOrUpload"));
        assertEquals(string("upload"), upload.getText().toString());
        upload.performClick();
        // The upload finishes in the background, so the test polls for the success toast.
        waitUntil(() -> string("upload_success").equals(latestToast()));
        assertArrayEquals(pictureBytes, Files.readAllBytes(uploaded(picture.getName()).toPath()));
        assertTrue(uploaded(head.getName()).exists());
        assertFalse(picture.exists() || head.exists());
        follow(MainActivity.class);
    }

    /** A result screen as the camera opens it, for a picture with no head image. */
    private ShowResultActivity resultWithPicture(File picture) throws Exception {
        // Three known bytes let the FTP test compare the uploaded copy exactly.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, ShowResultActivity.class)
                .putExtra("GetFieldName", new String[]{"Document type"})
                .putExtra("fieldvalue", new String[]{"12"})
                .putExtra("picPathString", picture.getPath())
                .putExtra("HeadJpgPath", "");
        // An empty head path means no head file is sent; the test below shows the upload still
        // succeeds without it.
        return start(intent);
    }

    private void uploadAndWaitFor(ShowResultActivity result, String toast) {
        click(result, "btn_submitOrUpload");
        waitUntil(() -> toast.equals(latestToast()));
    }

    @Test
    public void httpFailureKeepsTheFilesAndAMissingHeadCountsAsSent() throws Exception {
        SharedPrefs.put(app, "upLoadType", 1);
        SharedPrefs.put(app, "defaultHttpURL", serverUrl("/emailServer/servlet/UploadFile?fileName="));
        File picture = new File(app.getFilesDir(), "WintoneIDCard_1.jpg");
        ShowResultActivity result = resultWithPicture(picture);
        // With the server stopped the connection fails and the picture must stay on disk for a
        // retry.
        server.stop();
        uploadAndWaitFor(result, string("upload_File_failed"));
        assertTrue(picture.exists());

        // The new server takes any free port (0), so the URL is rebuilt from it on the next line.
        server = standin.StandInServer.start(0, serverData.getRoot(), new File("stubs/server/contacts.txt"));
        SharedPrefs.put(app, "defaultHttpURL", serverUrl("/emailServer/servlet/UploadFile?fileName="));
        // The picture is rewritten and a fresh result screen is opened for the retry.
        result = resultWithPicture(picture);
        uploadAndWaitFor(result, string("upload_success"));
        assertTrue(uploaded(picture.getName()).exists());
        assertFalse(picture.exists());
    }

    /**
     * Listens on loopback at the given port. The two users share the temporary home, but only
     * "scanner" has write permission, so uploads as "reader" are refused.
     */
    private FtpServer startFtp(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("scanner");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getRoot().getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        BaseUser reader = new BaseUser();
        reader.setName("reader");
        reader.setPassword("secret");
        reader.setHomeDirectory(ftpHome.getRoot().getPath());
        factory.getUserManager().save(reader);
        FtpServer ftp = factory.createServer();
        ftp.start();
        return ftp;
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed so the FTP server
        // can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void ftpUploadToTheRemoteFolderAndItsFailures() throws Exception {
        int port = freePort();
        FtpServer ftp = startFtp(port);
        try {
            SharedPrefs.put(app, "upLoadType", 2);
            SharedPrefs.put(app, "ftp_ip", "127.0.0.1");
            SharedPrefs.put(app, "ftp_port", port);
            SharedPrefs.put(app, "ftp_username", "scanner");
            // A wrong password makes the login fail, which is reported as upLoadFailedInfo2, and
            // the file is kept.
            SharedPrefs.put(app, "ftp_password", "wrong");
            SharedPrefs.put(app, "ftp_remotePath", "cards");
            File picture = new File(app.getFilesDir(), "WintoneIDCard_2.jpg");
            uploadAndWaitFor(resultWithPicture(picture), string("upLoadFailedInfo2"));
            assertTrue(picture.exists());

            SharedPrefs.put(app, "ftp_password", "secret");
            ShowResultActivity result = resultWithPicture(picture);
            uploadAndWaitFor(result, string("upload_success"));
            // The remote path is taken relative to the user's home, so the file lands in "cards".
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ftpHome.getRoot(), "cards/" + picture.getName()).toPath()));
            assertFalse(picture.exists());
            // A successful upload returns to MainActivity, so each later attempt opens a new
            // result screen.
            follow(MainActivity.class);

            // A user who may not write: the server refuses the file, and it stays here.
            SharedPrefs.put(app, "ftp_username", "reader");
            uploadAndWaitFor(resultWithPicture(picture), string("upload_File_failed"));
            assertTrue(picture.exists());
        } finally {
            ftp.stop();
        }
        File picture = new File(app.getFilesDir(), "WintoneIDCard_3.jpg");
        // With the server stopped there is nothing to connect to, which gives a different toast
        // from the login failure; a new file name keeps it apart from the earlier picture.
        uploadAndWaitFor(resultWithPicture(picture), string("upLoadFailedInfo"));
    }

    @Test
    public void ftpDefaultsToPort21AndTheIdcaptureFolder() throws Exception {
        // No port or remote folder is stored here, so the app's defaults are tested: port 21 and a
        // folder named "idcapture" (checked below). Binding port 21 has to be allowed on the
        // machine.
        FtpServer ftp = startFtp(21);
        try {
            SharedPrefs.put(app, "upLoadType", 2);
            SharedPrefs.put(app, "ftp_ip", "127.0.0.1");
            SharedPrefs.put(app, "ftp_username", "scanner");
            SharedPrefs.put(app, "ftp_password", "secret");
            File picture = new File(app.getFilesDir(), "WintoneIDCard_4.jpg");
            uploadAndWaitFor(resultWithPicture(picture), string("upload_success"));
            assertTrue(new File(ftpHome.getRoot(), "idcapture/" + picture.getName()).exists());
        } finally {
            ftp.stop();
        }
    }
}
