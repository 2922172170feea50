/*
 * Runs the settings screen as a two-page ViewPager: page 0 holds the upload settings (HTTP, FTP
 * and a light-spot switch) in a RecyclerView, and page 1 holds the selectable document types in a
 * ListView. initData binds the tabs, inflates both pages, fills them through initDocTypeList and
 * initSettingItems, and opens the tab stored under isDocTypeSetting. Tab clicks and page changes
 * keep isDocTypeSelected and the tab backgrounds in step. Leaving through the back button or the
 * back key calls saveSettings, which writes the upload choices to SharedPrefs and replaces the
 * stored DocType rows with the selected ones, then navigates to the main screen.
 */
package com.rallarex.passportreader.activtiy;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passportreader.adapter.DocTypeAdapter2;
import com.rallarex.passportreader.adapter.UploadAdapter;
import com.rallarex.passportreader.bean.DocItem;
import com.rallarex.passportreader.data.DocTypeRepository;
import com.rallarex.passportreader.bean.ScreenSize;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/com/rallarex/passportreader/SetActivity")
public class SetActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView uploadTab;
    private TextView docTypeTab;
    private View uploadView, docTypeView;
    private ListView listView;
    private RecyclerView recyclerView;
    private DocTypeAdapter2 docTypeAdapter;
    private UploadAdapter settingAdapter;
    private List<DocItem> settingItems;
    /**
     * tabWidth is set in initData to a quarter of the screen width, and tabStartX stays 0;
     * PageChangeListener uses both only as horizontal offsets.
     */
    private int tabWidth, tabStartX = 0;
    /**
     * Holds the page last reported to onPageSelected and starts at 0, which is the pager's first
     * item. onPageSelected compares against it to tell whether the selection really moved between
     * the two pages.
     */
    private int currentPage = 0;
    private ArrayList<View> pages;
    private ScreenSize screenHelper;
    /**
     * Records which tab was last shown, true for the document-type page. saveSettings stores it
     * under isDocTypeSetting, so the next visit opens on the same tab.
     */
    private Boolean isDocTypeSelected = true;
    private List<String> docTypeNames = new ArrayList<>();
    /**
     * initDocTypeList replaces it with the repository's list. That same list object is handed to
     * the adapter, toggled by list clicks and read by saveSettings.
     */
    private List<DocType> docTypes = new ArrayList<DocType>();
    private DocTypeRepository docTypeRepository = new DocTypeRepository();

    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_set");
    }

    /**
     * Serves the two inflated views held in pages. Because instantiateItem adds and returns the
     * view itself, isViewFromObject can compare by identity. pages must be filled before this
     * adapter is attached, because getCount reads it.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        // Returning null saves no pager state, so after recreation the pages come only from what
        // initData rebuilds.
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    };

    /**
     * 文档类型列表
     */
    private void initDocTypeList() {
        // The list id is looked up by resource name through getIdentifier, which returns 0 when no
        // id of that exact name exists in the package.
        listView = (ListView) docTypeView.findViewById(getResources().getIdentifier("MyListView", "id", getPackageName()));

        // loadCardTypes must run before both getters, which read what it loaded. docTypes and
        // docTypeNames then take the repository's lists in place of the empty ones from the field
        // initializers.
        docTypeRepository.loadCardTypes(this);
        docTypes = docTypeRepository.getCardTypes();
        docTypeNames = docTypeRepository.getNameKeys();

        // The adapter takes the screen width and height from screenHelper, so initData must set
        // screenHelper before calling this method.
        docTypeAdapter = new DocTypeAdapter2(this, docTypes, docTypeNames, screenHelper.getWidth(), screenHelper
                .getHeight());
        listView.setAdapter(docTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Flips the clicked type's selection flag. Selection lives on the DocType objects
                // themselves, and saveSettings reads these flags to decide which types to persist.
                if (docTypes.get(position).isSelected()) {
                    docTypes.get(position).setSelected(false);
                } else {
                    docTypes.get(position).setSelected(true);
                }
                // The list is handed back and the adapter notified so the clicked row redraws with
                // its new checked state.
                docTypeAdapter.setItems(docTypes);
                docTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 具体上传数据设置
     */
    private void initRecyclerView() {
        // uploadView must already be inflated and settingItems filled; initSettingItems calls this
        // method only after adding its three items.
        recyclerView = (RecyclerView) uploadView.findViewById(getIdRes("recycle_view"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingAdapter = new UploadAdapter(this, settingItems);
        recyclerView.setAdapter(settingAdapter);
        // The adapter reports a row index, and the list scrolls so that row is shown.
        settingAdapter.setPositionListener(new UploadAdapter.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int index) {
                recyclerView.scrollToPosition(index);
            }
        });

        // Re-applies the stored upload mode. A value of 1 passes the HTTP item's node (index 0) to
        // indexOfType and 2 passes the FTP item's node (index 1), the order in which
        // initSettingItems added them. Any other value, including the default 0, makes no call.
        if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) == 1) {
            settingAdapter.indexOfType(settingItems.get(0).getNode());
        } else if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) == 2) {
            settingAdapter.indexOfType(settingItems.get(1).getNode());
        }
    }

    /**
     * Builds the three top-level rows with type ids "0", "1" and "2", which saveSettings matches
     * on. Each item's node is set to the item itself, and the checked flags come from upLoadType
     * and isOpendetectLightspot in SharedPrefs.
     */
    private void initSettingItems() {
        settingItems = new ArrayList<>();
        DocItem httpItem = new DocItem();
        DocItem ftpItem = new DocItem();
        DocItem lightspotItem = new DocItem();
        /**
         * 区分http/ftp 上传模式
         */
        if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) == 1) {
            // At most one of HTTP and FTP starts checked: upLoadType 1 checks HTTP, 2 checks FTP,
            // and any other value checks neither.
            httpItem.setChecked(true);
        } else if (SharedPrefs.get(getApplicationContext(), "upLoadType", 0) == 2) {
            ftpItem.setChecked(true);
        }
        httpItem.setTypeId("0");
        httpItem.setLevel(0);
        httpItem.setParentId("");
        httpItem.setTitle(getString(getStringRes("http_upload")));
        httpItem.setHint(getString(getStringRes("url")));
        httpItem.setValue("");
        httpItem.setNode(httpItem);
        settingItems.add(httpItem);

        ftpItem.setTypeId("1");
        ftpItem.setLevel(0);
        ftpItem.setParentId("");
        ftpItem.setTitle(getString(getStringRes("ftp_upload")));
        ftpItem.setHint(getString(getStringRes("ip")));
        ftpItem.setValue("");
        ftpItem.setNode(ftpItem);
        settingItems.add(ftpItem);
        /**
         * 光斑检测开关
         */
        lightspotItem.setTypeId("2");
        lightspotItem.setLevel(0);
        lightspotItem.setParentId("");
        lightspotItem.setTitle(getString(getStringRes("detectLightspot_function")));
        lightspotItem.setHint("");
        lightspotItem.setValue("");
        lightspotItem.setNode(lightspotItem);
        lightspotItem.setChecked(SharedPrefs.get(getApplicationContext(), "isOpendetectLightspot", false));
        settingItems.add(lightspotItem);

        // Runs last because the recycler adapter is built from the finished list.
        initRecyclerView();
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        // Order matters in this method. screenHelper must be set before initDocTypeList, both page
        // views must be inflated before either init method, and pages must be filled before
        // setAdapter.
        super.initData();
        screenHelper = getScreenInfo();
        viewPager = (ViewPager) findViewById(getIdRes("tabpager"));
        uploadTab = (TextView) findViewById(getIdRes("setting_upload"));
        docTypeTab = (TextView) findViewById(getIdRes("Document_formats"));
        uploadTab.setOnClickListener(new PageTabClickListener(0));
        docTypeTab.setOnClickListener(new PageTabClickListener(1));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The pages are inflated with no parent because the pager adapter adds them to the
        // ViewPager in instantiateItem.
        uploadView = mInflater.inflate(getResources().getIdentifier("activity_set_upload", "layout", getPackageName()), null);
        docTypeView = mInflater.inflate(getResources().getIdentifier("activity_set_doctype", "layout", getPackageName()), null);
        initDocTypeList();
        initSettingItems();

        // For example, a 1080 px wide screen gives tabWidth 270.
        tabWidth = screenHelper.getWidth() / 4;
        pages = new ArrayList<>();
        pages.add(uploadView);
        pages.add(docTypeView);
        viewPager.setAdapter(pagerAdapter);

        // The default true means that a first visit, with nothing stored, opens on the
        // document-type page (index 1). The stored preference is then read again below to style
        // the tabs.
        isDocTypeSelected = SharedPrefs.get(getApplicationContext(), "isDocTypeSetting", true);
        if (SharedPrefs.get(getApplicationContext(), "isDocTypeSetting", true)) {
            // isNewBrandPackage only chooses which selected-tab background is used; the other tab
            // always gets unselect_settype.
            if (isNewBrandPackage()) {
                docTypeTab.setBackgroundResource(getMipmapRes("set_select_backgroud_chinasafe"));
            } else {
                docTypeTab.setBackgroundResource(getMipmapRes("set_select_backgroud"));
            }

            uploadTab.setBackgroundResource(getMipmapRes("unselect_settype"));
            viewPager.setCurrentItem(1);

        } else {
            if (isNewBrandPackage()) {
                uploadTab.setBackgroundResource(getMipmapRes("set_select_backgroud_chinasafe"));
            } else {
                uploadTab.setBackgroundResource(getMipmapRes("set_select_backgroud"));
            }

            docTypeTab.setBackgroundResource(getMipmapRes("unselect_settype"));
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 选项卡点击事件类
     */
    public class PageTabClickListener implements View.OnClickListener {

        /**
         * 0 opens the upload page and 1 the document-type page, matching the order in pages.
         */
        private int position = 0;

        public PageTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Besides switching the page, the click records the tab directly, so isDocTypeSelected
            // is set even when the pager reports no page change, as when the tab already shown is
            // tapped.
            viewPager.setCurrentItem(position);
            if (position == 1) {
                isDocTypeSelected = true;
            } else if (position == 0) {
                isDocTypeSelected = false;
            }
        }
    }

    /**
     * viewPager监听事件类
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Restyles the tabs only on a real switch between pages 0 and 1, judged against
         * currentPage. Selecting the page that is already current changes nothing but currentPage.
         */
        @Override
        public void onPageSelected(int page) {
            TranslateAnimation tabAnimation;
            switch (page) {
                case 0:
                    if (currentPage == 1) {

                        tabAnimation = new TranslateAnimation(tabWidth, 0, 0, 0);

                        if (isNewBrandPackage()) {
                            uploadTab.setBackgroundResource(getMipmapRes("set_select_backgroud_chinasafe"));
                        } else {
                            uploadTab.setBackgroundResource(getMipmapRes("set_select_backgroud"));
                        }

                        docTypeTab.setBackgroundResource(getMipmapRes("unselect_settype"));
                        isDocTypeSelected = false;
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        tabAnimation = new TranslateAnimation(tabStartX, tabWidth, 0, 0);

                        if (isNewBrandPackage()) {
                            docTypeTab.setBackgroundResource(getMipmapRes("set_select_backgroud_chinasafe"));
                        } else {
                            docTypeTab.setBackgroundResource(getMipmapRes("set_select_backgroud"));
                        }
                        uploadTab.setBackgroundResource(getMipmapRes("unselect_settype"));
                        isDocTypeSelected = true;
                    }
                    break;
            }

            // Updated after the switch so that the next call compares against the page just left.
            currentPage = page;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Rows after a checked HTTP or FTP row are read by offset. For HTTP, the URL is at i+1. For
     * FTP, i+1 to i+5 are IP, port, user, password and remote path. A port that is not a number is
     * stored as -1, which the upload reads as the default port 21. HTTP is visited before
     * FTP, so unchecked HTTP writes 0 and a checked FTP row then overwrites it with 2.
     */
    public void saveSettings() {
        // Runs from both exit paths. Each save resets nMainIDPosition to 0 and stores the tab last
        // viewed.
        SharedPrefs.put(getApplicationContext(), "nMainIDPosition", 0);
        SharedPrefs.put(getApplicationContext(), "isDocTypeSetting", isDocTypeSelected);
        // Walks the adapter's current rows rather than settingItems, so the offsets below count
        // rows as the adapter holds them at save time.
        for (int i = 0; i < settingAdapter.getItems().size(); i++) {
            if ("0".equals(settingAdapter.getItems().get(i).getTypeId())) {
                if (settingAdapter.getItems().get(i).isChecked()) {
                    SharedPrefs.put(getApplicationContext(), "defaultHttpURL", settingAdapter.getItems().get(i + 1).getValue());
                    SharedPrefs.put(getApplicationContext(), "upLoadType", 1);
                } else {
                    SharedPrefs.put(getApplicationContext(), "upLoadType", 0);
                }
            } else if ("1".equals(settingAdapter.getItems().get(i).getTypeId())) {
                if (settingAdapter.getItems().get(i).isChecked()) {
                    SharedPrefs.put(getApplicationContext(), "ftp_ip", settingAdapter.getItems().get(i + 1).getValue());
                    try {
                        // Example: "2121" stores 2121, while an empty or non-numeric field throws
                        // NumberFormatException and stores -1 instead.
                        SharedPrefs.put(getApplicationContext(), "ftp_port", Integer.valueOf(settingAdapter.getItems().get(i + 2).getValue()));
                    } catch (NumberFormatException e) {
                        SharedPrefs.put(getApplicationContext(), "ftp_port", -1);
                    }
                    SharedPrefs.put(getApplicationContext(), "ftp_username", settingAdapter.getItems().get(i + 3).getValue());
                    SharedPrefs.put(getApplicationContext(), "ftp_password", settingAdapter.getItems().get(i + 4).getValue());
                    SharedPrefs.put(getApplicationContext(), "ftp_remotePath", settingAdapter.getItems().get(i + 5).getValue());
                    SharedPrefs.put(getApplicationContext(), "upLoadType", 2);
                }
            } else if ("2".equals(settingAdapter.getItems().get(i).getTypeId())) {
                // The light-spot switch is stored from its own checked flag, whatever upload mode
                // is chosen.
                SharedPrefs.put(getApplicationContext(), "isOpendetectLightspot", settingAdapter.getItems().get(i).isChecked());
            }
        }

        // Replaces the stored document types with exactly the selected ones. All rows are deleted
        // first and then each selected DocType is inserted, so deselecting everything leaves the
        // table empty.
        DocTypeDao.deleteAll();
        for (int i = 0; i < docTypes.size(); i++) {
            if (docTypes.get(i).isSelected()) {
                DocTypeDao.insert(docTypes.get(i));
            }
        }
    }

    /**
     * Being public with a View parameter lets a layout onClick attribute call it. It saves first,
     * so the preferences are written before navigating.
     */
    public void onBackClickListener(View view) {
        saveSettings();
        navigateTo("/com/rallarex/passportreader/MainActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event saves and navigates; repeats from a held key are ignored.
        // Every key, back included, is reported as handled, so the default back behavior never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveSettings();
            navigateTo("/com/rallarex/passportreader/MainActivity");
        }
        return true;
    }
}
