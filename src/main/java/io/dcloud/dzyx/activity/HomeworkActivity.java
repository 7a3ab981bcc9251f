/*
 * Shows homework in two tabs inside a ViewPager, with a toolbar offering a back arrow and an edit
 * action. Position 0 holds HomeworkListFragment and position 1 holds HomeworkListAllFragment, and
 * both are built from the "dcid" long extra. onCreate binds the views, registers the activity and
 * then calls initViews, which wires the toolbar, the tab indicator and the adapter in that order.
 * The edit action opens HomeworkReleaseActivity with request code 1. When that screen returns
 * result code 1, onActivityResult passes the result to the first two fragments of the support
 * fragment manager and, recursively, to their child fragments.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.fragment.HomeworkListAllFragment;
import io.dcloud.dzyx.fragment.HomeworkListFragment;
import io.dcloud.dzyx.indicator.ColorIndicator;
import io.dcloud.dzyx.transition.ColorTransitionBuilder;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.view.IndicatorViewPagerController;
import io.dcloud.dzyx.view.ScrollIndicatorView;

import java.util.List;

import widget.dialog.loading.LoadingDialog;

/**
 * @描述: 作业
 */

public class HomeworkActivity extends AppCompatActivity {
    // 标题栏
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    // 选项卡
    @BindView(R.id.moretab_indicator)
    ScrollIndicatorView scrollIndicatorView;
    @BindView(R.id.moretab_viewPager)
    ViewPager viewPager;

    /**
     * Application context, used for the release Intent and the share SDK, so neither holds on to
     * this activity.
     */
    private Context appContext;
    private IndicatorViewPagerController indicatorViewPager;
    /**
     * Created in initViews and read by onBackPressed, so the back key depends on initViews having
     * run first.
     */
    private LoadingDialog exitGuard;
    /**
     * Result reported to the caller on every exit by the back arrow and on every back-key exit
     * that exitGuard allows. It is not the result code checked in onActivityResult, whose
     * parameter shadows this field.
     */
    private int resultCode = 80;

    /**
     * Exposes the same dialog instance that gates the back key, so other code can use the guard
     * that onBackPressed checks.
     */
    public LoadingDialog getExitGuard() {
        return exitGuard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registers this instance with the shared ActivityStack under the key "Homework".
        ActivityStack.getInstance().addActivity("Homework", this);
        initViews();
    }

    /**
     * 初始化控件
     */
    @SuppressWarnings("deprecation")
    public void initViews() {
        // The dialog must exist before the first back press, because onBackPressed calls canGoBack
        // on it without a null check.
        exitGuard = new LoadingDialog(this);
        // ToolBar
        toolbar.setTitle("");
        toolbarTitle.setText("作业");
        setSupportActionBar(toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The back-button layout is inflated with no parent and then drawn into a Drawable, so the
        // toolbar can show it as its navigation icon.
        LinearLayout linear = (LinearLayout) layoutInflater.inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linear, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so the caller receives resultCode instead of
                // the default RESULT_CANCELED.
                setResult(resultCode);
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemListener);
        // ViewPager
        scrollIndicatorView.setOnTransitionListener(new ColorTransitionBuilder()
                .setColor(getResources().getColor(R.color.font_orange), getResources().getColor(R.color.font_black))
                .setSize(1.2F * 14.0F, 14.0F));
        scrollIndicatorView.setScrollBar(new ColorIndicator(this, getResources().getColor(R.color.font_orange), 3, getResources()));
        // A limit of 2 pages on each side is more than the two tabs need, so once both fragments
        // are created they stay attached while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPagerController(scrollIndicatorView, viewPager);
        // The adapter supplies both the tab views and the fragments, and the controller keeps the
        // indicator and the pager in step.
        indicatorViewPager.setAdapterHolder(new HomeworkTabAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onBackPressed() {
        // When canGoBack returns false, the key press is swallowed: no result is set and the
        // activity stays open.
        if (exitGuard.canGoBack()) {
            setResult(resultCode);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_dynamic supplies the action_edit item that menuItemListener handles.
        getMenuInflater().inflate(R.menu.menu_dynamic, menu);
        return true;
    }

    /**
     * Toolbar中菜单监听
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // 新增给班级发布作业
                    Intent intent = new Intent(appContext, HomeworkReleaseActivity.class);
                    // The same "dcid" that the tab fragments receive is passed on, with 0 as the
                    // value when the extra is missing.
                    intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                    // Request code 1 is forwarded unchanged to the fragments when the result comes
                    // back.
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * <获取上一个界面返回的数据>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first forwarded to the UMShareAPI instance, whatever its code.
        com.umeng.socialize.UMShareAPI.get(appContext).onActivityResult(requestCode, resultCode, data);
        // This resultCode is the method parameter, not the field, so only results with code 1
        // reach the fragments.
        if (resultCode == 1) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // getFragments() is assumed to hold both tab fragments at indexes 0 and 1. An
                // empty or short list throws, and the catch below prints the exception and drops
                // the result.
                Fragment homeworkListFrag = fragmentManager.getFragments().get(0);
                Fragment homeworkListAllFrag = fragmentManager.getFragments().get(1);
                // Only index 0 is null-checked. When it is null, neither fragment is notified and
                // only a warning is logged.
                if (homeworkListFrag == null) {
                    Log.w("ClassMsgActivity", "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
                } else {
                    dispatchActivityResult(homeworkListFrag, requestCode, resultCode, data);
                    dispatchActivityResult(homeworkListAllFrag, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <分发onActivityResult>
     *
     * @param fragment
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Masking keeps the low 16 bits, which is where the support library keeps a fragment's own
        // request code. For example, 0x10001 & 0xffff gives 1, and this activity's plain request
        // code 1 stays 1.
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        if (childFragment != null) {
            // Each child is visited depth-first, so nested fragments receive the same result as
            // their parent. Null entries and a null list are skipped.
            for (Fragment f : childFragment) {
                if (f != null) {
                    /**
                     * 递归调用，对所有子Fragment生效
                     */
                    dispatchActivityResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 选项卡适配器
     */
    private class HomeworkTabAdapter extends IndicatorViewPagerController.FragmentLoopAdapter {
        /**
         * The array order fixes both the tab order and the tab count, and it must match the
         * positions used by createFragment.
         */
        private String[] tabTitles = {"我发布的", "全部"};

        public HomeworkTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returns 2, the number of tabs and fragments.
         */
        @Override
        public int getCount2() {
            return tabTitles.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A recycled view is reused. The cast below assumes that the root of tab_top is a
            // TextView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabTitles[position]);
            // The width is the right edge of the text, padded by 30% and then by 8dp. For example,
            // a 40px text gives int(40 × 1.3) = 52, and at density 2 adding 16px gives 68px.
            int widthSize = (int) (measureTextWidth(textView) * 1.3F);
            textView.setWidth(widthSize + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            return convertView;
        }

        @Override
        public Fragment createFragment(int position) {
            // Any position other than 0 falls through to the "all" fragment.
            if (position == 0) {
                return HomeworkListFragment.newInstance(getIntent().getLongExtra("dcid", 0));
            } else {
                return HomeworkListAllFragment.newInstance(getIntent().getLongExtra("dcid", 0));
            }
        }

        /**
         * 测量文字宽度
         *
         * @param textView
         * @return
         */
        private int measureTextWidth(TextView textView) {
            Rect bounds = null;
            if (textView != null) {
                bounds = new Rect();
                String text = textView.getText().toString();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            }
            // left + width equals bounds.right, so any left bearing of the glyphs counts toward
            // the width. A null TextView gives 0.
            return bounds == null ? 0 : bounds.left + bounds.width();
        }
    }
}
