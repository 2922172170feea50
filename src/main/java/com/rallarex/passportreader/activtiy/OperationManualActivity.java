/*
 * Full-screen manual that keeps the screen on and shows five mipmap images as pages of a
 * vertically scrolling DirectionalViewPager, each page a ManualPageFragment. onCreate sets the
 * window flags, reads the display metrics, loads the layout and then calls initViews. initViews
 * sizes the top bar, back button and title from those metrics and attaches the adapter. The back
 * button and the back key both finish this screen and start AboutActivity.
 */
package com.rallarex.passportreader.activtiy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.passportreader.view.DirectionalViewPager;

public class OperationManualActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView backButton, blackBar;
	private TextView productName;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int screenWidth;
	private int screenHeight;
	private DirectionalViewPager viewPager;

	/**
	 * Resolves the five image ids by name while the adapter is constructed, using the activity's
	 * resources, so it is only built in initViews after the activity is set up. getItem flags only
	 * the last position, index 4, as final and hands each fragment the activity.
	 */
	class ManualPagerAdapter extends FragmentPagerAdapter {
		final int[] imageResIds = new int[]{
				getResources().getIdentifier("operation_manual01", "mipmap", getPackageName()),
				getResources().getIdentifier("operation_manual02", "mipmap", getPackageName()),
				getResources().getIdentifier("operation_manual03", "mipmap", getPackageName()),
				getResources().getIdentifier("operation_manual04", "mipmap", getPackageName()),
				getResources().getIdentifier("operation_manual05", "mipmap", getPackageName())
		};

		public ManualPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ManualPageFragment.newInstance(imageResIds[position], position == imageResIds.length - 1, OperationManualActivity.this);
		}
	}

	/**
	 * The bar is 6% of the screen height, and the button's 1.5% top margin plus 3% height centres
	 * it in that bar. The pager is placed below the bar by the bar's id and wraps its content.
	 */
	private void initViews() {
		blackBar = (ImageView) findViewById(getResources().getIdentifier("iv_about_opera_blackbar", "id", getPackageName()));
		productName = (TextView) findViewById(getResources().getIdentifier("tv_about_opera_product", "id", getPackageName()));
		backButton = (ImageView) findViewById(getResources().getIdentifier("btn_about_opera_back", "id", getPackageName()));
		backButton.setOnClickListener(this);
		viewPager = (DirectionalViewPager) findViewById(getResources().getIdentifier("pager", "id", getPackageName()));
		viewPager.setAdapter(new ManualPagerAdapter(getSupportFragmentManager()));
		viewPager.setOrientation(DirectionalViewPager.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.06D));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		blackBar.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams((int) (screenHeight * 0.07D), (int) (screenHeight * 0.03D));
		params.topMargin = ((int) (screenHeight * 0.015D));
		params.leftMargin = ((int) (screenWidth * 0.02D));
		backButton.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ((int) (screenHeight * 0.007D));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		productName.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, getResources()
				.getIdentifier("iv_about_opera_blackbar", "id", getPackageName()));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewPager.setLayoutParams(params);
	}

	/**
	 * These flags only exist from KitKat on, so older versions keep their default system bars.
	 * SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes them in.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUi(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	@Override
	public void onClick(View view) {
		// finish takes this screen off the back stack, so the started AboutActivity replaces it
		// instead of stacking on top of it.
		if (getResources().getIdentifier("btn_about_opera_back", "id", getPackageName()) == view.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * requestWindowFeature must run before setContentView, which the platform enforces. The
	 * metrics must be read before initViews turns them into pixel sizes.
	 */
	@Override
	@SuppressLint({"NewApi"})
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
		hideSystemUi(getWindow().getDecorView());
		setContentView(getResources().getIdentifier("activity_operation_manual", "layout", getPackageName()));
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back button; returning true stops the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			finish();
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
