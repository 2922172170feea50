/*
 * Lets the user write feedback text and contact text, each with a live "(count/limit)" label, and
 * submit them. initData reads the screen size, then initViews finds every view by resource name,
 * sizes and places it as fractions of that width and height, and attaches two text watchers that
 * keep each field within its limit. Touch dispatch hides the keyboard when a press lands outside
 * the focused text field. Submitting needs non-empty feedback and an available network before
 * FeedbackSubmitTask runs; otherwise a centred custom toast says which is missing. The back button
 * and the back key both navigate to the about route.
 */
package com.rallarex.passportreader.activtiy;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passportreader.bean.ScreenSize;
import com.rallarex.passportreader.support.FeedbackSubmitTask;
import com.rallarex.passportreader.support.NetworkUtils;

@Route(path = "/com/rallarex/passportreader/FeedBackActivity")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView yourFeedbackLabel;
    private TextView feedbackWordCount;
    private EditText feedbackEdit;
    private int maxFeedbackLength;
    private RelativeLayout contactWayLayout;
    private RelativeLayout feedbackInfoLayout;
    private EditText contactWayEdit;
    private TextView contactWayLabel;
    private TextView contactWayCount;
    private int maxContactLength;
    private ImageButton submitButton;
    private ImageView blackBar;
    private TextView productName;
    private RelativeLayout feedbackRootLayout;
    private FrameLayout feedbackFrame;
    /**
     * Screen size in pixels, filled in by initData; every size and margin in initViews is a
     * fraction of these, so they would still be 0 if initViews ran first.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Sets both character limits before any view exists, because initViews prints them in the
     * counters and the watchers trim to them.
     */
    public FeedBackActivity() {
        maxFeedbackLength = 500;
        maxContactLength = 70;
    }

    /**
     * Gives each view fresh RelativeLayout params sized as fractions of screenWidth and
     * screenHeight. On a 1080x1920 screen the feedback panel becomes 972x768 with a 96 px top
     * margin. Views stack top to bottom: feedback panel from 5% to 45% of the height, contact
     * panel from 50% to 70%, submit button at 75%.
     */
    private void initViews()
    {
        feedbackWordCount = findViewById(getIdRes("tv_yourfeedback_words"));
        backButton = findViewById(getIdRes("btn_about_english_feedback_back"));
        submitButton = findViewById(getIdRes("imgbtn_submit_feedback"));
        feedbackInfoLayout = findViewById(getIdRes("layout_feedback_infos"));
        contactWayLayout = findViewById(getIdRes("layout_contect_way"));
        feedbackEdit = findViewById(getIdRes("ET_yourfeedback_words"));
        contactWayEdit = findViewById(getIdRes("ET_contect_way_words"));
        contactWayLabel = findViewById(getIdRes("tv_contect_way"));
        contactWayCount = findViewById(getIdRes("tv_contect_way_words"));
        blackBar = findViewById(getIdRes("iv_about_english_feedback_blackbar"));
        productName = findViewById(getIdRes("tv_about_english_feedback_product"));
        yourFeedbackLabel = findViewById(getIdRes("tv_yourfeedback"));
        feedbackRootLayout = findViewById(getIdRes("relayout_feedblack"));
        feedbackFrame = findViewById(getIdRes("FLayout_feedback"));
        submitButton.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(screenWidth * 0.9),
                (int)(screenHeight * 0.4));
        params.topMargin = (int)(screenHeight * 0.05);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedbackInfoLayout.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(
                (int)(screenWidth * 0.9),
                (int)(screenHeight * 0.2));
        // Starts at 50%, which leaves a 5% gap below the feedback panel (5% + 40% = 45%).
        params.topMargin = (int)(screenHeight * 0.5);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contactWayLayout.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(screenHeight * 0.02);
        params.leftMargin = (int)(screenWidth * 0.03);
        yourFeedbackLabel.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(screenHeight * 0.02);
        // The counter sits 70% of the screen width in from the panel's left edge, on the same row
        // as the label at 3%.
        params.leftMargin = (int)(screenWidth * 0.7);
        feedbackWordCount.setLayoutParams(params);
        feedbackWordCount.setText("(0/" + maxFeedbackLength + ")");
        params = new RelativeLayout.LayoutParams(
                (int)(screenWidth * 0.85),
                (int)(screenHeight * 0.28));
        // Inside the 40% panel the box runs from 8% to 36% of the screen height, below the label
        // row at 2%.
        params.topMargin = (int)(screenHeight * 0.08);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedbackEdit.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(screenHeight * 0.02);
        params.leftMargin = (int)(screenWidth * 0.03);
        contactWayLabel.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(screenHeight * 0.02);
        params.leftMargin = (int)(screenWidth * 0.7);
        contactWayCount.setLayoutParams(params);
        contactWayCount.setText("(0/" + maxContactLength + ")");
        params = new RelativeLayout.LayoutParams(
                (int)(screenWidth * 0.85),
                (int)(screenHeight * 0.1));
        // 8% + 10% = 18%, so the contact box fits inside its 20% panel.
        params.topMargin = (int)(screenHeight * 0.08);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contactWayEdit.setLayoutParams(params);
        // getIdentifier returns 0 when no string has this name, and getString then throws, so the
        // resource must exist under exactly this name.
        int resourceId = getResources().getIdentifier("ContectWay", "string",
                getPackageName());
        contactWayEdit.setHint(getString(resourceId));
        contactWayEdit.setHintTextColor(Color.rgb(240, 240, 240));
        params = new RelativeLayout.LayoutParams(
                (int)(screenWidth * 0.85),
                (int)(screenHeight * 0.06));
        params.topMargin = (int)(screenHeight * 0.75);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        submitButton.setLayoutParams(params);
        submitButton.setOnClickListener(this);
        // The content area starts below the top strip and fills the remaining 94% of the height;
        // the frame and the black bar below share that 6% strip.
        params = new RelativeLayout.LayoutParams(
                screenWidth,
                (int)(screenHeight * 0.94));
        params.topMargin = (int)(screenHeight * 0.06);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedbackRootLayout.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(
                screenWidth,
                (int)(screenHeight * 0.06));
        params.topMargin = 0;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        feedbackFrame.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(
                screenWidth,
                (int)(screenHeight * 0.06));
        params.topMargin = 0;
        blackBar.setLayoutParams(params);
        // Both sides come from the height, so the button keeps a 7:3 shape on any width. Its 1.5%
        // top margin plus 3% height leaves 1.5% below, which centres it in the 6% bar.
        params = new RelativeLayout.LayoutParams(
                (int)(screenHeight * 0.07),
                (int)(screenHeight * 0.03));
        params.topMargin = (int)(screenHeight * 0.015);
        params.leftMargin = (int)(screenWidth * 0.02);
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(screenHeight * 0.007);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        productName.setLayoutParams(params);
        // Updates the counter and trims the contact text back to its limit
        contactWayEdit.addTextChangedListener(new TextWatcher() {
            // Holds the sequence last handed to onTextChanged; the TextWatcher contract calls that
            // before afterTextChanged for the same edit.
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void afterTextChanged(Editable editable) {
                contactWayCount.setText("(" + editable.length() + "/" + maxContactLength + ")");
                selectionStart = contactWayEdit.getSelectionStart();
                selectionEnd = contactWayEdit.getSelectionEnd();
                // When the stored text is over the limit but the field's text is now within it,
                // this removes the character before the cursor, together with any selection, and
                // puts the cursor back at its earlier start.
                if (previousText.length() > maxContactLength) {
                   if (contactWayEdit.getText().toString().length() <= maxContactLength) {
                       editable.delete(selectionStart - 1, selectionEnd);
                       int tempSelection = selectionStart;
                       // Both the delete and setText fire this watcher again, here and in the
                       // branch below. On those passes the text is at or under the limit, so they
                       // only refresh the counter and the re-entry stops.
                       contactWayEdit.setText(editable);
                       contactWayEdit.setSelection(tempSelection);
                   }else{
                       // Cuts the overflow from the end of what was just typed, which ends at the
                       // cursor, then puts the cursor where the cut began.
                       int cutStart = selectionEnd - (editable.length() - maxContactLength);
                       editable.delete(cutStart, selectionEnd);
                       contactWayEdit.setText(editable);
                       contactWayEdit.setSelection(cutStart);
                   }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before afterTextChanged, so previousText is set by the time
                // afterTextChanged reads it.
                previousText = charSequence;
            }
        });
        // Updates the counter and trims the feedback text back to its limit
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void afterTextChanged(Editable editable) {
                feedbackWordCount.setText("(" + editable.length() + "/" + maxFeedbackLength + ")");
                selectionStart = feedbackEdit.getSelectionStart();
                selectionEnd = feedbackEdit.getSelectionEnd();
                if (previousText.length() > maxFeedbackLength) {
                    if (feedbackEdit.getText().length() <= maxFeedbackLength) {
                        editable.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        feedbackEdit.setText(editable);
                        feedbackEdit.setSelection(tempSelection);
                    }else{
                        // Example: a paste that brings the text to 510 characters with the cursor
                        // at 300 gives cutStart 300 - 10 = 290. Characters 290 to 300 are removed,
                        // which leaves exactly 500, and the cursor lands at 290.
                        int cutStart = selectionEnd - (editable.length() - maxFeedbackLength);
                        editable.delete(cutStart, selectionEnd);
                        feedbackEdit.setText(editable);
                        feedbackEdit.setSelection(cutStart);
                    }}}
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousText = charSequence;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_feedback");
    }

    /**
     * Returns true only when v is an EditText and the event point lies outside its rectangle in
     * the window. A null or non-text view gives false, so no keyboard is hidden. Example: a field
     * at left 54 with width 918 spans 54 to 972, so a press at x = 990 counts as outside. Because
     * the bounds test is strict, a point exactly on an edge also counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText))
        {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left) && (event.getX() < right) && 
                    (event.getY() > top) && (event.getY() < bottom)) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The screen size must be stored before initViews, which multiplies it into every layout size.
     */
    @Override
    public void initData() {
        super.initData();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenSize screenInfo = getScreenInfo();
        screenWidth = screenInfo.getWidth();
        screenHeight = screenInfo.getHeight();
        // The keyboard stays closed until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }

    /**
     * Any event other than a press is routed here by hand: the window gets it first, and
     * onTouchEvent gets it only if the window does not consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press can close the keyboard, and the event is then passed on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, since isTouchOutsideEditText returns false for null, so
                    // its window token can be read.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Matches the clicked view by resolving id names at run time. On submit, empty feedback and a
     * missing network each build a toast from toast_layout with its own message, and the shared
     * code at the end centres and shows it. Starting FeedbackSubmitTask returns before that code,
     * so no toast appears in that case.
     */
    @Override
    public void onClick(View view) {
        if (getResources().getIdentifier("btn_about_english_feedback_back",
                "id", getPackageName()) == view.getId()) {
            navigateTo("/com/rallarex/passportreader/AboutActivity");
        } else if (getResources().getIdentifier("imgbtn_submit_feedback",
                "id", getPackageName()) == view.getId()) {
            Toast toast;
            View toastView;
            TextView hint;
            if (feedbackEdit.getText().length() > 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    FeedbackSubmitTask feedbackSubmitTask = new FeedbackSubmitTask(this,
                            feedbackEdit,contactWayEdit,this);
                    // Runs the task with an empty argument array; the two text fields reach it
                    // through its constructor instead.
                    feedbackSubmitTask.execute(new String[0]);
                    return;
                } else {
                    toast = new Toast(this);
                    toastView = LayoutInflater.from(this).inflate(
                            getResources().getIdentifier("toast_layout",
                                    "layout", getPackageName()),
                            null);
                    hint = (TextView)toastView.findViewById(getResources()
                            .getIdentifier("showToastInformation", "id", getPackageName()));
                    hint.setText(getString(getResources().getIdentifier("please_connect_network", "string", getPackageName())));
                }
            } else {
                toast = new Toast(this);
                toastView = LayoutInflater.from(this).inflate(
                        getResources().getIdentifier("toast_layout", "layout",
                                getPackageName()),
                        null);
                hint = (TextView)toastView.findViewById(getResources()
                        .getIdentifier("showToastInformation", "id", getPackageName()));
                hint.setText(getString(getResources().getIdentifier("please_write_feedback", "string", getPackageName())));
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held-key repeats are ignored, so one press navigates only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            navigateTo("/com/rallarex/passportreader/AboutActivity");
            // Returning true consumes the key, so the default back handling does not run as well;
            // other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
