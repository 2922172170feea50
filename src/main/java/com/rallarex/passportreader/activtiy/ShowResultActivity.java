/*
 * Shows one recognition result: the field names and values from the starting Intent in a
 * one-column list, plus the face crop and the full document image decoded from file paths in that
 * Intent. The back button and back key delete both image files and return to the camera screen.
 * Submit hands both paths to FileUploadTask when a nonzero upload mode is stored, and otherwise
 * deletes the files and opens the main screen. As the field list scrolls, its accumulated offset
 * is posted to a main-thread Handler that moves the face image by the same amount, and onDestroy
 * drops any posts still queued.
 */
package com.rallarex.passportreader.activtiy;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passport.R;
import com.rallarex.passportreader.adapter.ResultFieldAdapter;
import com.rallarex.passportreader.support.FileUploadTask;
import com.rallarex.passportreader.support.ResourceLookup;
import com.rallarex.passportreader.support.SharedPrefs;

import java.io.File;

@Route(path = "/com/rallarex/passportreader/ShowResultActivity")
public class ShowResultActivity extends BaseActivity {

    private ImageView faceImage, pictureImage;
    private String[] fieldNames, fieldValues;
    private String headJpgPath, picturePath;
    private boolean isMrz;
    private RecyclerView infoRecycler;
    private ResultFieldAdapter resultAdapter;
    private GridLayoutManager layoutManager;
    private RelativeLayout titleLayout;
    private Button backButton, submitButton;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private int imageWidth, imageHeight, imageLeftMargin;
    /**
     * Running total of -dy over all scroll events, so it is zero or negative after scrolling down.
     * It starts at 0 and is never reset while the screen lives.
     */
    private int scrollOffset = 0;
    private Message scrollMessage;
    private ScrollView infoScrollView;

    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_show_result");
    }

    /**
     * 上传数据
     *
     * @param pictureFilePath 图像路径
     * @param headFilePath 头像路径
     */
    public void uploadFiles(String pictureFilePath, String headFilePath) {
        // Passes the picture path and then the head path after a leading empty argument. Unlike
        // the no-upload branch of the submit button, this path leaves both files in place.
        FileUploadTask fileUploadTask = new FileUploadTask(this);
        fileUploadTask.execute("", pictureFilePath, headFilePath);
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();

        /**
         * 证件文字字段
         */
        fieldNames = intent.getStringArrayExtra("GetFieldName");
        // Names and values arrive as two parallel arrays and go unchanged to ResultFieldAdapter;
        // either one is null if its extra is missing from the Intent.
        fieldValues = intent.getStringArrayExtra("fieldvalue");
        /**
         * 证件头像路径
         */
        headJpgPath = intent.getStringExtra("HeadJpgPath");
        /**
         * 证件原图路径
         */
        picturePath = intent.getStringExtra("picPathString");
        /**
         * 是否是mrz
         */
        isMrz = intent.getBooleanExtra("isMRZ", false);
        
        faceImage = (ImageView)findViewById(R.id.show_result_facePic);
        pictureImage = (ImageView)findViewById(R.id.show_result_Pic);
        submitButton = (Button)findViewById(R.id.btn_submitOrUpload);
        titleLayout = (RelativeLayout)findViewById(R.id.resultShowTitle);
        infoScrollView = (ScrollView)findViewById(R.id.scrollView_show_idcardinfos);

        // For the new-brand package, the submit button and the title bar both take the
        // viewfinder_laser color.
        if (isNewBrandPackage()) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.viewfinder_laser));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.viewfinder_laser));
        }
        // Upload modes 1 and 2 relabel the submit button as upload, while 0, the default, keeps
        // the layout's text. The click handler reads the same preference again, so the label and
        // the action agree as long as the preference stays unchanged.
        if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) != 0) {
            submitButton.setText(getString(getStringRes("upload")));
        }

        infoRecycler = (RecyclerView) findViewById(R.id.recyclerview_show_idcardinfos);
        backButton = (Button) findViewById(R.id.btn_result_show_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both image files are deleted before returning, so a retake does not leave them
                // on storage.
                deleteFileAtPath(headJpgPath);
                deleteFileAtPath(picturePath);
                navigateTo("/com/rallarex/passportreader/CameraActivity");
            }
        });
        /**
         * 根据设置来提交或上传数据
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero upload mode uploads the images. With mode 0 nothing is uploaded, the
                // files are discarded and the main screen opens.
                if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) != 0) {
                    uploadFiles(picturePath, headJpgPath);
                } else {
                    deleteFileAtPath(headJpgPath);
                    deleteFileAtPath(picturePath);
                    navigateTo("/com/rallarex/passportreader/MainActivity");
                }
            }
        });

        // The face image's size and left margin come from named dimension resources. handleMessage
        // reuses them each time it rebuilds the image's layout params, so only topMargin changes.
        imageWidth = getResources().getDimensionPixelSize(ResourceLookup.getInstance(this).getDimenRes("x70"));
        imageHeight = getResources().getDimensionPixelSize(ResourceLookup.getInstance(this).getDimenRes("x93"));
        imageLeftMargin = getResources().getDimensionPixelSize(ResourceLookup.getInstance(this).getDimenRes("x210"));
        resultAdapter = new ResultFieldAdapter(this, fieldNames, fieldValues);
        // A vertical grid with one span lays the fields out like a plain list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

        infoRecycler.setAdapter(resultAdapter);
        infoRecycler.setLayoutManager(layoutManager);
        infoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: scrolling down by 30 px twice gives dy 30 each time, so scrollOffset
                // goes 0, -30, -60, and the face image's top margin becomes -60, moving the image
                // up with the list.
                scrollOffset -= dy;
                // The offset travels in Message.what, which is an int field.
                scrollMessage = new Message();
                scrollMessage.what = scrollOffset;
                scrollHandler.sendMessage(scrollMessage);
            }
        });

        // An image is decoded only for a non-empty path; BitmapFactory.decodeFile returns null for
        // a file it cannot decode, which leaves the view without a bitmap.
        if (headJpgPath != null && !headJpgPath.equals("")) {
            faceImage.setImageBitmap(BitmapFactory.decodeFile(headJpgPath));
        }

        if (picturePath != null && !picturePath.equals("")) {
            pictureImage.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }

        // Results read from an MRZ get a wide, short picture strip near the top and a scroll area
        // placed below it, sized from named dimension resources.
        if (isMrz) {
            RelativeLayout.LayoutParams pictureLp = new RelativeLayout.LayoutParams(getDimenPixelSize("x280"), getDimenPixelSize("x60"));
            pictureLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pictureLp.topMargin = getDimenPixelSize("y50");
            pictureImage.setLayoutParams(pictureLp);

            RelativeLayout.LayoutParams scrollLp = new RelativeLayout.LayoutParams(getDimenPixelSize("x280"), getDimenPixelSize("y250"));
            scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            scrollLp.topMargin = getDimenPixelSize("y100");
            infoScrollView.setLayoutParams(scrollLp);
        }
    }

    /**
     * 删除当前文件
     * @param filePath 文件路径
     */
    public void deleteFileAtPath(String filePath) {
        // Null paths, empty paths and files that no longer exist are skipped.
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * As a field initializer, this handler is created on the main thread, so handleMessage runs
     * there and may change views. Each message builds fresh LayoutParams with msg.what as the top
     * margin.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            imageLayoutParams.leftMargin = imageLeftMargin;
            imageLayoutParams.topMargin = msg.what;
            faceImage.setLayoutParams(imageLayoutParams);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued scroll messages so that none reach faceImage after the activity is
        // destroyed.
        if(scrollHandler != null){
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Follows the same path as the back button. Every key is reported as handled, so the
        // default back behavior never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            deleteFileAtPath(headJpgPath);
            deleteFileAtPath(picturePath);
            navigateTo("/com/rallarex/passportreader/CameraActivity");
        }
        return true;
    }
}
