/*
 * Hosts the main tabbed screen, a ViewPager of fragments fed by MainPagerAdapter with a gradient
 * tab strip bound to the same pager. onCreate binds the views and registers the activity in
 * ActivityStack. It then calls initViews, which starts a version check, wires up the adapter and
 * listeners, and registers a receiver for "setNums" broadcasts. That receiver parses "type:number"
 * counts, stores a flag in preferences and swaps the tab strip's adapter so the badges redraw.
 * onDestroy unregisters the receiver, and touches are dropped while popupWindow is showing.
 */
package io.dcloud.dzyx.activity;

import widget.dialog.loading.LoadingDialog;

import am.widget.basetabstrip.BaseTabStrip;
import am.widget.gradienttabstrip.GradientTabStrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allenliu.versionchecklib.core.VersionParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.adapter.MainPagerAdapter;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.service.CheckVersionMainService;

public class MainActivity extends BaseActivity implements BaseTabStrip.OnItemClickListener, ViewPager.OnPageChangeListener {
	@BindView(R.id.gts_vp_fragments)
	ViewPager gtsVpFragments;
	@BindView(R.id.gts_gts_tabs)
	GradientTabStrip gtsGtsTabs;
	private MainPagerAdapter pagerAdapter;
	/**
	 * Set from outside through setPopupWindow; while it is showing, dispatchTouchEvent drops every
	 * touch.
	 */
	public PopupWindow popupWindow;

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Created in initViews, so getAppHelper returns null until onCreate has run.
	 */
	private LoadingDialog appHelper;

	public LoadingDialog getAppHelper() {
		return appHelper;
	}

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		context = getApplicationContext();
		// Registered under the key "main" so other code can reach this activity through
		// ActivityStack.
		ActivityStack.getInstance().addActivity("main", this);
		initViews();
	}
	//弹窗显示时拦截触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super means no view gets the event, so the screen under
		// the popup cannot be tapped.
		if(popupWindow!= null &&popupWindow.isShowing()){
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	private void initViews() {
		appHelper = new LoadingDialog(this);
		// For an installed version "1.2" the query ends in "?vesion=1.2"; if the version lookup
		// fails, the parameter is left empty.
		final String url= Constants.BASE_URL +"mySetAction_checkVesion.action?vesion="+getVersionName(context);

		//检查版本更新
		com.allenliu.versionchecklib.core.AllenChecker.startVersionCheck(this, new VersionParams.Builder()
				.setRequestUrl(url).setService(CheckVersionMainService.class).build());
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());
		// Keeps up to four pages on each side of the current one alive, so switching tabs does not
		// recreate their fragments.
		gtsVpFragments.setOffscreenPageLimit(4);
		gtsVpFragments.setAdapter(pagerAdapter);
		gtsGtsTabs.setTagMinSizeMode(1);
		// The strip and the pager start with the same adapter instance; the receiver later
		// replaces only the strip's adapter.
		gtsGtsTabs.setAdapter(pagerAdapter);
		gtsVpFragments.addOnPageChangeListener(this);
		gtsGtsTabs.bindViewPager(gtsVpFragments);
		gtsGtsTabs.setOnItemClickListener(this);
		messageReceiver = new MessageCountReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("setNums");
		// Unregistered in onDestroy, so it only receives broadcasts while the activity exists.
		registerReceiver(messageReceiver, intentFilter);

	}

	/*
	* @return 返回版本号
	*/
	public static String getVersionName(Context context)
	{
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A null or empty name returns ""; the exception path also returns "", because
			// versionName keeps its initial value.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onSelectedClick(int position) {

	}

	@Override
	public void onDoubleClick(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only leaving the first page dismisses the application-wide popup, which is a different
		// object from this activity's popupWindow field.
		if(position!=0){
			PopupWindow popupWindow=((MyApplication)getApplication()).getPopupWindow();
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private MessageCountReceiver messageReceiver = null;
	public class MessageCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// action = "setNums"
			String counts = intent.getStringExtra("counts");
			if (counts == null) {
				return;
			}
			// "class:3" gives type "class" and number "3"; "a:1:2" keeps only the first two parts;
			// a string without a colon is ignored.
			String[] parts = counts.split(":");
			if (parts.length < 2) {
				return;
			}
			String  type = parts[0];
			String  number = parts[1];
			// A new adapter is built on each broadcast so the strip redraws its badges, while the
			// pager keeps its original adapter.
			MainPagerAdapter tempPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());
			if ("class".equals(type)) {
				int count;
				try {
					count = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					return;
				}
				// "class:3" stores true under "classes", and "class:0" or a negative count stores
				// false; a non-numeric count returns before any state changes.
				if (count > 0) {
					PrefUtils.putBoolean2(context, "classes", true);
				} else {
					PrefUtils.putBoolean2(context, "classes", false);
				}
				pagerAdapter.setClassCount(number);
				tempPagerAdapter.setClassCount(number);
				// The other count is copied from the long-lived pagerAdapter so the new adapter
				// shows both badges.
				tempPagerAdapter.setMessageCount(pagerAdapter.getMessageCount());
			} else if ("message".equals(type)) {
				int count;
				try {
					count = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					return;
				}
				if (count > 0) {
					PrefUtils.putBoolean2(context, "message", true);
				} else {
					PrefUtils.putBoolean2(context, "message", false);
				}
				pagerAdapter.setMessageCount(number);
				tempPagerAdapter.setMessageCount(number);
				tempPagerAdapter.setClassCount(pagerAdapter.getClassCount());
			}
			// An unknown type still reaches this line and installs an adapter with neither count
			// set.
			gtsGtsTabs.setAdapter(tempPagerAdapter);

		}
	}
	private static final String PUSH_ACTION= "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
	@Override
	protected void onDestroy() {
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}
}
