/*
 * Shows one class in two swipeable tabs, a notice list and a member list, under a toolbar titled
 * with the cname extra. initViews builds the toolbar, the tab indicator and the ViewPager.
 * TabPagerAdapter creates both fragments from the same intent extras, such as dcid and isadmin.
 * The edit menu opens ClassesMoreActivity for a result, and onActivityResult then renames the
 * title, forwards the result through the second fragment's tree, or closes this screen on result
 * code 30. A LoadingDialog is shared through getHelper and gates the back key.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.fragment.MemberFragment;
import io.dcloud.dzyx.fragment.NoticeFragment;
import io.dcloud.dzyx.indicator.ColorIndicator;
import io.dcloud.dzyx.transition.ColorTransitionBuilder;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.view.IndicatorViewPagerController;
import io.dcloud.dzyx.view.ScrollIndicatorView;

import java.util.List;

/**
 * 班级信息和班级成员界面
 */
public class ClassMsgActivity extends AppCompatActivity {


    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.moretab_indicator)
    ScrollIndicatorView scrollIndicatorView;
    @BindView(R.id.moretab_viewPager)
    ViewPager viewPager;

    private Context appContext;

    private IndicatorViewPagerController tabHelper;
    /**
     * Result code that makes onActivityResult finish this screen as well.
     */
    private int resultCloseCode = 30;
    /**
     * Created in initViews; onBackPressed calls it, so it must exist before the first back press.
     */
    private widget.dialog.loading.LoadingDialog helper;

    public widget.dialog.loading.LoadingDialog getHelper() {
        return helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_msg);
        ButterKnife.bind(this);
        appContext = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("ClassMsg", this);
        initViews();
    }

    private void initViews() {
        helper = new widget.dialog.loading.LoadingDialog(ClassMsgActivity.this);
        toolbar.setTitle("");
        toolbarTitle.setText(getIntent().getStringExtra("cname"));
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassMsgActivity.this.finish();
            }
        });
        // menuItemListener is a field initializer, so it is already set when this runs during
        // onCreate.
        toolbar.setOnMenuItemClickListener(menuItemListener);
        // Tab text shifts between font_orange and font_black, and between sizes 1.2f * 14 = 16.8
        // and 14.
        scrollIndicatorView.setOnTransitionListener(new ColorTransitionBuilder()
                .setColor(getResources().getColor(R.color.font_orange), getResources().getColor(R.color.font_black))
                .setSize(1.2f * 14, 14));
        scrollIndicatorView.setScrollBar(new ColorIndicator(ClassMsgActivity.this, getResources().getColor(R.color.font_orange), 3, getResources()));
        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(2);
        tabHelper = new IndicatorViewPagerController(scrollIndicatorView, viewPager);
        tabHelper.setAdapterHolder(new TabPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Returns true for every item, so all clicks are consumed. Only action_edit does anything: it
     * starts ClassesMoreActivity with the dcid extra (0 if absent) under request code 1.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    Intent intent = new Intent(appContext, ClassesMoreActivity.class);
                    intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                    startActivityForResult(intent, 1);
                    break;
            }

            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_msg, menu);
        return true;
    }

    // 结果码 1：更新班级名称，必要时把结果转交给成员页的 Fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng share SDK receives every result first, whatever the codes are.
        UMShareAPI.get(appContext).onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            try {
                // data is used without a null check; a null Intent throws here and ends in the
                // catch, leaving the title unchanged.
                if (data.hasExtra("name")) {
                    toolbarTitle.setText(data.getStringExtra("name"));
                }
                boolean state = data.getBooleanExtra("state", false);
                if (state) {
                    // Takes the second fragment in the support FragmentManager's list; a list
                    // shorter than two throws IndexOutOfBoundsException, which the catch below
                    // absorbs.
                    Fragment frag = getSupportFragmentManager().getFragments().get(1);
                    if (frag == null) {
                        Log.w("ClassMsgActivity", "Activity result no fragment exists for index: 0x"
                                + Integer.toHexString(requestCode));
                    } else {
                        dispatchResult(frag, requestCode, resultCode, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == resultCloseCode) {
            // Lets the screen started from here close this one too by returning code 30.
            finish();
        }
    }

    // 将 onActivityResult 的结果依次分发给该 Fragment 及其所有嵌套的子 Fragment
    private void dispatchResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // Masks the request code to its low 16 bits, the range a fragment's own requests use.
        // Request code 1 arrives as 1, and a packed value like 0x00020005 would arrive as 5.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);

        // Recurses depth-first into child fragments and skips null entries, so every nested
        // fragment gets the same result.
        List<Fragment> fragment = frag.getChildFragmentManager().getFragments();
        if (fragment != null) {
            for (Fragment child : fragment) {
                if (child != null) {
                    dispatchResult(child, requestCode, resultCode, data);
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

    @Override
    public void onBackPressed() {
        // The back key does nothing while helper.canGoBack() returns false.
        if (helper.canGoBack()) {
            super.onBackPressed();
        }
    }

    private class TabPagerAdapter extends IndicatorViewPagerController.FragmentLoopAdapter {
        /**
         * Title order matches createFragment: index 0 is the notice tab and index 1 the member
         * tab.
         */
        private String[] titles = new String[]{"实时公告", "成员"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount2() {
            return titles.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View view = convertView;
            // convertView is reused when given; otherwise tab_top is inflated, and its root must
            // be a TextView for the cast below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) view;

            textView.setText(titles[position]);
            // Width is the measured text width times 1.3 plus 8dp; with 56px of text at density 2
            // that is (int)72.8 + 16 = 88px. The text is set first because measureTextWidth reads
            // it from the view.
            textView.setWidth((int) (measureTextWidth(textView) * 1.3f) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            return view;
        }


        @Override
        public Fragment createFragment(int position) {
            // Position 0 gets NoticeFragment and every other position gets MemberFragment; missing
            // extras fall back to 0 for dcid and -1 for isadmin.
            if (position == 0) return NoticeFragment.newInstance(
                    getIntent().getStringExtra("theName"),
                    getIntent().getLongExtra("dcid", 0),
                    getIntent().getIntExtra("isadmin", -1)
                    );
            return MemberFragment.newInstance(getIntent().getLongExtra("dcid", 0),
                    getIntent().getStringExtra("classid"),
                    getIntent().getStringExtra("clogo"),
                    getIntent().getStringExtra("theName"),
                    getIntent().getStringExtra("cname"),
                    getIntent().getIntExtra("isadmin", -1));
        }

        private int measureTextWidth(TextView textView) {
            int width = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                Paint paint = textView.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // left plus width gives the right edge of the text bounds, so any leading offset
                // is counted; a null view yields 0.
                width = bounds.left + bounds.width();

            }
            return width;
        }
    }

}
