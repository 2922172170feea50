/*
 * Uploads captured image files either by HTTP POST or to an FTP server, chosen by the "upLoadType"
 * preference read at construction. Value 1 selects HTTP and 2 selects FTP; any other value makes
 * the task upload nothing and show nothing. doInBackground converts the parameters to strings and
 * calls doUpload, which records per-file results, or an FTP status and error message, in fields.
 * onPostExecute then calls showUploadResult on the main thread, which reads those fields to show a
 * toast. On success it asks the ShowResultActivity context to delete two local files and open the
 * main screen.
 */
package com.rallarex.passportreader.support;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.passportreader.activtiy.ShowResultActivity;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Parameters must be at least three file paths. Index 0 is sent only over FTP, while indexes 1 and
 * 2 are sent in both modes and deleted after a success.
 */
public class FileUploadTask extends AsyncTask {
    private Context context;
    /**
     * Remembered by doUpload so that showUploadResult can delete these local files after a
     * successful upload.
     */
    private String secondFilePath, firstFilePath;
    /**
     * Holds "1" when every FTP store succeeded and "0" otherwise; stays null in HTTP mode.
     */
    private String ftpStatus;
    /**
     * Public, mutable default base URL, overridden by the "defaultHttpURL" preference. The file
     * name is appended directly after it.
     */
    public static String defaultUploadUrl = "https://203.0.113.10/emailServer/servlet/UploadFile?fileName=";

    /**
     * Per-file HTTP results: 1 means uploaded or nothing to send, 0 means failed. A success toast
     * needs these and pendingResult all at 1.
     */
    private int firstUploadResult = 0;
    private int pendingResult = 1;
    private int secondUploadResult = 0;
    private int uploadType;
    /**
     * Filled by uploadViaFtp with the user-facing reason an FTP upload failed.
     */
    private String errorMessage = "";

    public FileUploadTask(Context context) {
        this.context = context;
        // Read only here, so changing the preference later does not affect a task that already
        // exists.
        uploadType = SharedPrefs.getInt(context, "upLoadType", 0);
    }

    /**
     * Posts the raw bytes of the file at fileDirectoryPath to uploadBaseUrl + fileName. Returns 1
     * when a response stream could be opened and 0 on any exception.
     */
    public int uploadFile(String uploadBaseUrl, String fileName, String fileDirectoryPath) {
        int result = 0;
        try {
            String url = uploadBaseUrl + fileName;
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("content-type", "text/html");
            BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());
            File file = new File(fileDirectoryPath);
            FileInputStream dis = new FileInputStream(file);
            byte[] bt2 = new byte[1024];
            int length2;
            // Copies in 1024-byte chunks until read reports end of file with -1.
            while ((length2 = dis.read(bt2, 0, 1024)) > 0) {
                bos.write(bt2, 0, length2);
            }
            bos.flush();
            dis.close();
            // Opening the input stream completes the request and reads the response.
            // HttpURLConnection throws here for an error status, so a rejected upload ends in the
            // catch with 0.
            DataInputStream dis1 = new DataInputStream(urlConnection.getInputStream());
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
            result = 0;
        }
        return result;
    }

    /**
     * Connects and logs in, then stores up to three local files into savePath under their base
     * names. Returns "1" only if every attempted store succeeded, and sets errorMessage otherwise.
     * All three path parameters are read as local files with FileInputStream.
     */
    public String uploadViaFtp(
            String ftpIP,
            int ftpPort,
            String user,
            String password,
            String savePath,
            String faceImageFileRemotePath,
            String WFImageFileRemotePath,
            String RFImageFileRemotePath) {
        FTPClient ftp = new FTPClient();
        // Local status that shadows the field; doUpload copies the returned value into the field.
        String ftpStatus = "0";
        FileInputStream is = null;
        FileInputStream is1 = null;
        FileInputStream is2 = null;
        // Combined with &= after each store, so a single false result keeps it false.
        boolean stored = true;
        try {
            int reply;
            ftp.connect(ftpIP, ftpPort);
            boolean loginStatus = ftp.login(user, password);
            reply = ftp.getReplyCode();

            // Both the login result and the last reply code must be positive. Otherwise no file is
            // sent and the message upLoadFailedInfo2 is used.
            if (!loginStatus || !FTPReply.isPositiveCompletion(reply)) {
                ftpStatus = "0";
                errorMessage =
                        context.getResources()
                                .getString(
                                        context.getResources()
                                                .getIdentifier(
                                                        "upLoadFailedInfo2",
                                                        "string",
                                                        context.getPackageName()));
            } else {
                // The result of makeDirectory is ignored, so a folder that already exists does not
                // stop the upload. The change of directory that follows makes the stores land
                // inside savePath.
                ftp.makeDirectory(savePath);
                ftp.changeWorkingDirectory(savePath);
                ftp.setBufferSize(1024);
                ftp.setControlEncoding("UTF-8");
                // Passive mode has the client open the data connections, and binary type keeps the
                // image bytes unchanged in transfer.
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);

                // The face image is optional: a null or empty path skips it without touching
                // stored.
                if (faceImageFileRemotePath != null && !faceImageFileRemotePath.equals("")) {
                    is1 = new FileInputStream(faceImageFileRemotePath);
                    // The remote name is the text after the last '/', so "/sdcard/a/face.jpg" is
                    // stored as "face.jpg". A path with no '/' is used whole, because lastIndexOf
                    // gives -1.
                    stored &= ftp.storeFile(
                            faceImageFileRemotePath.substring(
                                    faceImageFileRemotePath.lastIndexOf("/") + 1,
                                    faceImageFileRemotePath.length()),
                            is1);
                    is1.close();
                }

                // The WF image has no emptiness check and is always sent.
                is2 = new FileInputStream(WFImageFileRemotePath);
                stored &= ftp.storeFile(
                        WFImageFileRemotePath.substring(
                                WFImageFileRemotePath.lastIndexOf("/") + 1,
                                WFImageFileRemotePath.length()),
                        is2);

                if (RFImageFileRemotePath != null && !RFImageFileRemotePath.equals("")) {
                    is = new FileInputStream(RFImageFileRemotePath);
                    stored &= ftp.storeFile(
                            RFImageFileRemotePath.substring(
                                    RFImageFileRemotePath.lastIndexOf("/") + 1,
                                    RFImageFileRemotePath.length()),
                            is);
                    is.close();
                }

                // The status is decided only after all stores finish. Streams closed here are
                // closed again in finally, which has no effect on an already closed
                // FileInputStream.
                is2.close();
                ftpStatus = stored ? "1" : "0";
                if (!stored) {
                    errorMessage =
                            context.getString(
                                    context.getResources()
                                            .getIdentifier(
                                                    "upload_File_failed",
                                                    "string",
                                                    context.getPackageName()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e);
            // Messages of 44 characters or more are cut to characters 27 through 43. That piece,
            // or the whole shorter message, is compared with the fixed texts below; a match is
            // replaced by upLoadFailedInfo, otherwise the exception text itself is shown.
            errorMessage = e.toString();
            // 截取异常描述中的固定片段用于识别连接失败
            if (errorMessage.length() >= 44) {
                errorMessage = e.toString().substring(27, 44);
            }
            if (errorMessage.equals("on: Unable to res")
                    || errorMessage.equals("failed to connect")
                    || errorMessage.equals("ttempting data co")
                    || errorMessage.equals("ailed to connect ")
                    || errorMessage.equals("tion: failed to c")
                    || errorMessage.equals("Connection refuse")) {
                errorMessage =
                        context.getResources()
                                .getString(
                                        context.getResources()
                                                .getIdentifier(
                                                        "upLoadFailedInfo",
                                                        "string",
                                                        context.getPackageName()));
            }

        } finally {
            try {
                // Runs on every path, including a failed login. An error while closing or
                // disconnecting overwrites errorMessage with closeException but leaves the
                // returned status unchanged.
                for (FileInputStream stream : new FileInputStream[]{is, is1, is2}) {
                    if (stream != null) {
                        stream.close();
                    }
                }
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage =
                        context.getResources()
                                .getString(
                                        context.getResources()
                                                .getIdentifier(
                                                        "closeException",
                                                        "string",
                                                        context.getPackageName()));
            }
        }

        return ftpStatus;
    }

    /**
     * Uploads the paths according to uploadType and always returns an empty string; the results
     * stay in fields for showUploadResult.
     */
    protected String doUpload(String... stringUrls) {
        secondFilePath = stringUrls[2];
        firstFilePath = stringUrls[1];

        // HTTP mode: paths 1 and 2 are posted separately, and a null or empty path counts as a
        // success.
        if (uploadType == 1) {
            String defaultHttpURL =
                    SharedPrefs.getString(context, "defaultHttpURL", defaultUploadUrl);
            if (stringUrls[1] == null || stringUrls[1].equals("")) {
                firstUploadResult = 1;
            } else {
                // The file name placed in the URL is the part of the path after the last '/'.
                firstUploadResult =
                        uploadFile(
                                defaultHttpURL,
                                stringUrls[1].substring(
                                        stringUrls[1].lastIndexOf("/") + 1,
                                        stringUrls[1].length()),
                                stringUrls[1]);
            }

            if (stringUrls[2] == null || stringUrls[2].equals("")) {
                secondUploadResult = 1;
            } else {
                secondUploadResult =
                        uploadFile(
                                defaultHttpURL,
                                stringUrls[2].substring(
                                        stringUrls[2].lastIndexOf("/") + 1,
                                        stringUrls[2].length()),
                                stringUrls[2]);
            }

        } else if (uploadType == 2) {
            String face = "";
            // A stored port of -1 means the preference is unset, and the port falls back to 21,
            // the standard FTP control port.
            int ftpPort = SharedPrefs.getInt(context, "ftp_port", -1);
            if (ftpPort == -1) {
                ftpPort = 21;
            } else {
                ftpPort = SharedPrefs.getInt(context, "ftp_port", -1);
            }

            // An empty remote-path preference sends the files into a folder named "idcapture";
            // otherwise the stored path is used.
            if (SharedPrefs.getString(context, "ftp_remotePath", "").equals("")) {
                // 默认文件夹名称
                face = "idcapture";
                // Path 2 goes in as the face image, path 1 as the WF image and path 0 as the RF
                // image. Paths 0 and 2 may therefore be empty, but path 1 must name a readable
                // file.
                ftpStatus =
                        uploadViaFtp(
                                SharedPrefs.getString(context, "ftp_ip", ""),
                                ftpPort,
                                SharedPrefs.getString(context, "ftp_username", ""),
                                SharedPrefs.getString(context, "ftp_password", ""),
                                face,
                                stringUrls[2],
                                stringUrls[1],
                                stringUrls[0]);
            } else {
                ftpStatus =
                        uploadViaFtp(
                                SharedPrefs.getString(context, "ftp_ip", ""),
                                ftpPort,
                                SharedPrefs.getString(context, "ftp_username", ""),
                                SharedPrefs.getString(context, "ftp_password", ""),
                                SharedPrefs.getString(context, "ftp_remotePath", ""),
                                stringUrls[2],
                                stringUrls[1],
                                stringUrls[0]);
            }
        }
        return "";
    }

    protected void showUploadResult(String result) {
        // Runs on the main thread. The empty string from doUpload arrives as the argument but
        // plays no part in the decision.
        super.onPostExecute(result);
        if (uploadType == 1) {
            // All three values must be 1. The context is then cast to ShowResultActivity, so the
            // task has to be started from that activity.
            if (pendingResult == 1 && firstUploadResult == 1 && secondUploadResult == 1) {
                Toast.makeText(
                                context,
                                context.getString(
                                        context.getResources()
                                                .getIdentifier(
                                                        "upload_success",
                                                        "string",
                                                        context.getPackageName())),
                                Toast.LENGTH_SHORT)
                        .show();
                ((ShowResultActivity) context).deleteFileAtPath(secondFilePath);
                ((ShowResultActivity) context).deleteFileAtPath(firstFilePath);
                ((ShowResultActivity) context).navigateTo("/com/rallarex/passportreader/MainActivity");
            } else if (secondUploadResult == 2 || pendingResult == 2 || firstUploadResult == 2) {
                // Value 2 is checked before 0, so when both occur the URL_Failed message is the
                // one shown.
                Toast toast = new Toast(this.context);
                View layoutView =
                        LayoutInflater.from(this.context)
                                .inflate(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "toast_layout",
                                                        "layout",
                                                        this.context.getPackageName()),
                                        null);
                TextView textView =
                        (TextView)
                                layoutView.findViewById(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "showToastInformation",
                                                        "id",
                                                        this.context.getPackageName()));
                String string =
                        this.context.getString(
                                this.context
                                        .getResources()
                                        .getIdentifier(
                                                "URL_Failed", "string", this.context.getPackageName()));
                textView.setText(string);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layoutView);
                toast.show();
            } else if (secondUploadResult == 0 || pendingResult == 0 || firstUploadResult == 0) {
                // Any zero result shows upload_File_failed in the same centered custom toast.
                Toast toast = new Toast(this.context);
                View layoutView =
                        LayoutInflater.from(this.context)
                                .inflate(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "toast_layout",
                                                        "layout",
                                                        this.context.getPackageName()),
                                        null);
                TextView textView =
                        (TextView)
                                layoutView.findViewById(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "showToastInformation",
                                                        "id",
                                                        this.context.getPackageName()));
                String string =
                        this.context.getString(
                                this.context
                                        .getResources()
                                        .getIdentifier(
                                                "upload_File_failed",
                                                "string",
                                                this.context.getPackageName()));
                textView.setText(string);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layoutView);
                toast.show();
            }
        } else if (uploadType == 2) {
            // FTP success behaves like HTTP success: both local files are deleted and the main
            // screen is opened.
            if (ftpStatus.equals("1")) {
                Toast.makeText(
                                context,
                                context.getString(
                                        context.getResources()
                                                .getIdentifier(
                                                        "upload_success",
                                                        "string",
                                                        context.getPackageName())),
                                Toast.LENGTH_SHORT)
                        .show();
                ((ShowResultActivity) context).deleteFileAtPath(secondFilePath);
                ((ShowResultActivity) context).deleteFileAtPath(firstFilePath);
                ((ShowResultActivity) context).navigateTo("/com/rallarex/passportreader/MainActivity");
            } else if (ftpStatus.equals("0")) {
                Toast toast = new Toast(this.context);
                View layoutView =
                        LayoutInflater.from(this.context)
                                .inflate(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "toast_layout",
                                                        "layout",
                                                        this.context.getPackageName()),
                                        null);
                TextView textView =
                        (TextView)
                                layoutView.findViewById(
                                        this.context
                                                .getResources()
                                                .getIdentifier(
                                                        "showToastInformation",
                                                        "id",
                                                        this.context.getPackageName()));
                // Shows the message prepared in uploadViaFtp, which may be a resource string or
                // raw exception text.
                textView.setText(errorMessage);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layoutView);
                toast.show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class builds a real String[] from the raw Object[] params;
        // an element that is not a String would throw ArrayStoreException.
        return doUpload(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showUploadResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
