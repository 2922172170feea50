/*
 * Shows an about screen. initData measures the display and sizes the views in proportion to it.
 * When online, it starts an HttpFeedbackTask whose reply reaches messageHandler on the main
 * thread, and the handler splits that reply into contact entries, adds them to aboutItems and
 * binds them through AboutAdapter. Item clicks read those same strings back and split each on ':'
 * to get the value for a dial, mail, clipboard or browse action, so click positions depend on the
 * order the handler built the list in. Offline, the task is skipped and the views are hidden
 * behind a connect-network message.
 */
package com.rallarex.passportreader.activtiy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passportreader.adapter.AboutAdapter;
import com.rallarex.passportreader.support.HttpFeedbackTask;
import com.rallarex.passportreader.support.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名 : AboutActivity
 * 功能 : 关于页面
 */
@Route(path = "/com/rallarex/passportreader/AboutActivity")
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView blackBarImage;
    private TextView productText;
    private ImageView backButton;
    private ImageView iconImage;
    private ImageView contactWayImage;
    private ImageView companyInfoImage;
    private TextView versionText;
    private ListView listView;
    /**
     * Filled in by initData from getScreenInfo before initViews runs. Every proportional size
     * below is a fraction of these pixel values, and both are passed on to AboutAdapter.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Created only when the network check in initData passes; otherwise it stays null.
     */
    private HttpFeedbackTask loadTask;
    private AboutAdapter adapter;
    /**
     * Backing list for the adapter, with entries shaped label:value. Click handlers index into it
     * by row position, so its order decides what each row does.
     */
    private List<String> aboutItems = new ArrayList<>();


    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and can touch the views directly. msg.obj must be a String of '#'-separated fields.
     * The Chinese branch reads fields 0 to 3 and the other branch reads fields 3 and 4. A reply
     * with fewer fields, such as the empty one of a failed request, leaves the list unset.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Added first so the manual is position 0 in both locale layouts, matching the
            // position 0 branches of the click listener.
            aboutItems.add(getString(getStringRes("operation_manual")));
            String[] infos = ((String) msg.obj).split("#");
            // String.split drops trailing empty strings, so a reply like 'a#b#c#d#' gives four
            // fields and returns here with no adapter set.
            if (infos.length < 5) {
                return;
            }
            // Chinese order is manual, SDK inquiry, chat ID, hotline, email, feedback (positions 0
            // to 5). Other locales get manual, SDK inquiry, email, feedback (0 to 3), and that
            // branch takes the inquiry from field 4 instead of field 1.
            if (isChineseLocale()) {
                aboutItems.add("SDK需求咨询:" + infos[1]);
                aboutItems.add("微信号码:" + infos[2]);//微信号
                aboutItems.add("客服热线:" + infos[0]);//热线
                aboutItems.add("电子邮箱:" + infos[3]);//邮箱
            } else {
                aboutItems.add("SDK inquiry:" + infos[4]);
                aboutItems.add("Email:" + infos[3]);//邮箱
            }

            aboutItems.add(getString(getStringRes("feedback")));
            // A new adapter is built from the filled list each time a full reply arrives.
            adapter = new AboutAdapter(getApplicationContext(), aboutItems, screenWidth, screenHeight);
            listView.setAdapter(adapter);
            // For new-brand packages the contact image gets another background; initViews leaves
            // this view GONE.
            if (isNewBrandPackage()) {
                contactWayImage.setBackgroundResource(getMipmapRes("contact_information_chinasafe"));
            }
        }
    };

    /**
     * Must run after screenWidth and screenHeight are set, since each size is derived from them.
     * The int casts truncate, not round.
     */
    private void initViews() {
        blackBarImage = findViewById(getIdRes("iv_about_english_blackbar"));
        productText = findViewById(getIdRes("tv_about_english_product"));
        backButton = findViewById(getIdRes("btn_about_english_back"));
        iconImage = findViewById(getIdRes("iv_about_english_icon"));
        contactWayImage = findViewById(getIdRes("iv_about_english_contact_way"));
        companyInfoImage = findViewById(getIdRes("iv_about_english_wintone_info"));
        versionText = findViewById(getIdRes("tv_about_english_icon_version"));
        listView = findViewById(getIdRes("list_about_english"));

        backButton.setOnClickListener(this);

        //标题黑色区域
        RelativeLayout.LayoutParams blackBarParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06));
        blackBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        blackBarImage.setLayoutParams(blackBarParams);

        //返回按钮
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams((int) (screenHeight * 0.07), (int) (screenHeight * 0.03));
        // With a 1920 px height the button is 134 × 57 px and sits 28 px down; a 1080 px width
        // gives a 21 px left margin.
        backButtonParams.topMargin = (int) (screenHeight * 0.015);
        backButtonParams.leftMargin = (int) (screenWidth * 0.02);
        backButton.setLayoutParams(backButtonParams);

        //产品名称显示
        RelativeLayout.LayoutParams productParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        productParams.topMargin = (int) (screenHeight * 0.007);
        productParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        productText.setLayoutParams(productParams);

        //应用图标显示
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.2), (int) (screenWidth * 0.2));
        iconParams.topMargin = (int) (screenHeight * 0.15);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconImage.setLayoutParams(iconParams);

        //应用版本号显示
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The BELOW rule points at the icon by id, so the icon and version text have to be
        // siblings in this RelativeLayout.
        versionParams.addRule(RelativeLayout.BELOW, getIdRes("iv_about_english_icon"));
        versionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        versionText.setLayoutParams(versionParams);

        //功能列表显示
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The list starts at 35% of the screen height, e.g. 672 px on a 1920 px screen.
        listParams.topMargin = (int) (screenHeight * 0.35);
        listView.setLayoutParams(listParams);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions map to entries only under the same locale check the handler used when
                // it built the list.
                if (isChineseLocale()) {
                    //说明手册
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setClass(AboutActivity.this, OperationManualActivity.class);
                        startActivity(intent);
                    }
                    //SDK需求咨询——电话
                    else if (position == 1) {
                        // A value with no ':' part or a device with no dialer lands in the catch
                        // and shows the unsupported-call toast.
                        try {
                            String inquiry = aboutItems.get(position);
                            // An entry 'label:12345-678' gives phone[1] '12345-678' and
                            // sdkPhone[0] '12345', so only the part before the first '-' is
                            // dialed.
                            String[] phone = inquiry.split(":");
                            String[] sdkPhone = phone[1].split("-");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + sdkPhone[0]));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(AboutActivity.this, getString(getStringRes("unSupport_Call")), Toast.LENGTH_SHORT).show();
                        }
                    }
                    //微信号码
                    else if (position == 2) {
                        String weixin = aboutItems.get(position);
                        String[] wx = weixin.split(":");

                        //实现微信号复制
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies only the text after the first ':' to the clipboard, and the toast
                        // then tells the user it was copied.
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", wx[1]));

                        Toast toast = Toast.makeText(getApplicationContext(), "已将号码复制到剪贴板上,请打开微信添加好友！", Toast.LENGTH_LONG);
                        toast.show();
                    }

                    //客服热线
                    else if (position == 3) {
                        try {
                            String hotline = aboutItems.get(position);
                            String[] hotlineParts = hotline.split(":");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // Unlike the SDK entry, the hotline value is dialed whole, '-'
                            // included.
                            intent.setData(Uri.parse("tel:" + hotlineParts[1]));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(AboutActivity.this, getString(getStringRes("unSupport_Call")), Toast.LENGTH_SHORT).show();
                        }
                    }
                    //电邮邮箱
                    else if (position == 4) {
                        String email = aboutItems.get(position);
                        String[] e = email.split(":");
                        // trim removes spaces around the address before it forms the mailto URI;
                        // the chooser lets the user pick a mail app.
                        String emails = e[1].trim();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        Uri data = Uri.parse("mailto:" + emails);
                        intent.setData(data);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "证件发送");
                        intent.putExtra(Intent.EXTRA_TEXT, "证件发送");
                        startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
                    } else if (position == 5) {
                        Intent intent = new Intent();
                        intent.setClass(AboutActivity.this, FeedBackActivity.class);
                        startActivity(intent);
                    }
                } else {
                    //说明手册
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setClass(AboutActivity.this, OperationManualActivity.class);
                        startActivity(intent);
                    }
                    //SDK需求咨询
                    else if (position == 1) {
                        try {
                            String inquiry = aboutItems.get(position);
                            String[] phone = inquiry.split(":");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // The non-Chinese SDK value is dialed whole, without the '-' split of
                            // the Chinese branch.
                            intent.setData(Uri.parse("tel:" + phone[1]));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(AboutActivity.this, getString(getStringRes("unSupport_Call")), Toast.LENGTH_SHORT).show();

                        }
                    }
                    //电邮邮箱
                    else if (position == 2) {
                        String email = aboutItems.get(position);
                        // The address goes both into the mailto URI and into EXTRA_EMAIL.
                        String[] tos = {email.split(":")[1].trim()};
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + tos[0]));
                        intent.putExtra(Intent.EXTRA_EMAIL, tos);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "证件发送");
                        intent.putExtra(Intent.EXTRA_TEXT, "证件发送");
                        startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
                    }
                    //打开网页
                    else if (position == 4) {
                        if (isNetworkAvailable(AboutActivity.this)) {
                            try {
                                String homepage = aboutItems.get(position);
                                String[] homeurl = homepage.split(":");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://" + homeurl[1].trim()));
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        } else {
                            Toast toast = new Toast(AboutActivity.this);
                            View toastView = LayoutInflater.from(AboutActivity.this).inflate(
                                    getResources().getIdentifier("toast_layout", // 根据名字查找值
                                            "layout", getPackageName()),
                                    null);
                            TextView showToastInformation = (TextView) toastView.findViewById(getIdRes("showToastInformation"));
                            showToastInformation.setText(getString(getStringRes("please_connect_network")));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setView(toastView);
                            toast.show();
                        }
                    } else if (position == 3) {
                        // Feedback is position 3 in this layout and is opened through the router,
                        // which also finishes this activity.
                        navigateTo("/com/rallarex/passportreader/FeedBackActivity");
                    }
                }
            }
        });
        //其它区域显示
        RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.35), (int) (screenWidth * 0.1));
        otherParams.topMargin = (int) (screenHeight * 0.7);
        otherParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contactWayImage.setLayoutParams(otherParams);
        contactWayImage.setVisibility(View.GONE);


        // Company info strip, half the width and 2% of the width high, at 90% of the height. On
        // 1080x1920 that is 540 × 21 px at y 1728.
        RelativeLayout.LayoutParams otherParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.5), (int) (screenWidth * 0.02));
        otherParams2.topMargin = (int) (screenHeight * 0.9);
        otherParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        companyInfoImage.setLayoutParams(otherParams2);
        // Exact package-name matches choose the icon and version string. Any other package keeps
        // the layout's defaults.
        if (getApplication().getPackageName().equals("com.wintone.passportreader1") || getApplication().getPackageName().equals("com.wintone.passportreader")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app"));
            versionText.setText(getString(getStringRes("version")));
        } else if (getApplication().getPackageName().equals("com.wintone.idcard")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app03"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.wintone.idcard1")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app01"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.wintone.passport")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app02"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.wintone.drivinglicense")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app04"));
            versionText.setText(getString(getStringRes("version05")));
        } else if (getApplication().getPackageName().equals("com.wintone.idcard.free")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app05"));
            versionText.setText(getString(getStringRes("version01")));
        } else if (getApplication().getPackageName().equals("com.rallarex.passportreader")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_006"));
            versionText.setText(getString(getStringRes("version")));
        } else if (getApplication().getPackageName().equals("com.rallarex.idcard")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_004"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.rallarex.idcard1")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_002"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.rallarex.passport")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_003"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.rallarex.drivinglicense")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_005"));
            versionText.setText(getString(getStringRes("version02")));
        } else if (getApplication().getPackageName().equals("com.rallarex.idcard.free")) {
            iconImage.setBackgroundResource(getMipmapRes("icon_app_006"));
            versionText.setText(getString(getStringRes("version01")));
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is found by name at runtime, and BaseActivity.onCreate passes this id to
        // setContentView.
        return getLayoutRes("activity_about_english");
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * that network's isAvailable.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void initData() {
        super.initData();
        // Screen size has to be read before initViews, which derives every size from it.
        screenWidth = getScreenInfo().getWidth();
        screenHeight = getScreenInfo().getHeight();
        String[] userInformation = null;
        // The two-element array becomes the task's execute arguments. Only the first element
        // depends on the package.
        if (isNewBrandPackage()) {
            userInformation = new String[]{"rallarex", "1"};
        } else {
            userInformation = new String[]{"wintone", "1"};
        }
        // Views are bound before the task starts, so listView exists when messageHandler receives
        // the reply.
        initViews();
        if (NetworkUtils.isNetworkConnected(this)) {
            loadTask = new HttpFeedbackTask(messageHandler);
            loadTask.execute(userInformation);
        } else {
            // On the offline path the content is hidden and the version text set in initViews is
            // overwritten with the connect-network message, while the list stays empty.
            iconImage.setVisibility(View.INVISIBLE);
            contactWayImage.setVisibility(View.INVISIBLE);
            companyInfoImage.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            versionText.setText(getString(getStringRes("please_connect_network")));
        }
    }

    @Override
    public void onClick(View v) {
        //返回按钮
        if (getResources().getIdentifier("btn_about_english_back", "id", getPackageName()) == (v.getId())) {
            navigateTo("/com/rallarex/passportreader/MainActivity");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press of a held key navigates. Returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            navigateTo("/com/rallarex/passportreader/MainActivity");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
