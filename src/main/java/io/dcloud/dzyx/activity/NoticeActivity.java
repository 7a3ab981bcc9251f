/*
 * Shows the notice screen: a toolbar with a back icon and an edit action, plus two tabs ("我发布的",
 * my posts, and "全部", all) that switch pages in a ViewPager. onCreate binds the views, registers
 * the activity in ActivityStack under "Notice", and then calls setupViews to build the toolbar,
 * the indicator styling and the pager adapter. The "dcid" long from the launching intent goes to
 * each tab's fragment and to NoticeReleaseActivity. When a result code of 1 comes back, a new
 * adapter replaces the old one so the tabs are rebuilt. Leaving through the back key or the
 * navigation icon reports result 80.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.fragment.NoticeListAllFragment;
import io.dcloud.dzyx.fragment.NoticeListFragment;
import io.dcloud.dzyx.indicator.ColorIndicator;
import io.dcloud.dzyx.transition.ColorTransitionBuilder;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.view.IndicatorViewPagerController;
import io.dcloud.dzyx.view.ScrollIndicatorView;

public class NoticeActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.moretab_indicator)
    ScrollIndicatorView scrollIndicatorView;
    @BindView(R.id.moretab_viewPager)
    ViewPager viewPager;

    private Context context;
    private IndicatorViewPagerController indicatorHelper;
    /**
     * This value is handed to setResult on both exit paths, the back press and the toolbar
     * navigation click.
     */
    private int resultCode=80;
    /**
     * Created in setupViews. onBackPressed finishes only when its canGoBack returns true, and
     * getExitChecker exposes it to other code.
     */
    private widget.dialog.loading.LoadingDialog exitChecker;

    public widget.dialog.loading.LoadingDialog getExitChecker(){
        return exitChecker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Binding must follow setContentView so that the @BindView ids resolve inside the inflated
        // layout.
        ButterKnife.bind(this);
        // The application context is used later to build the intent for NoticeReleaseActivity.
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("Notice", this);
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // When canGoBack is false the back press is swallowed and the screen stays open.
        if(exitChecker.canGoBack()){

            // The result is set before super, which finishes the activity.
            setResult(resultCode);
            super.onBackPressed();
        }
    }

    public void setupViews(){

        exitChecker=new widget.dialog.loading.LoadingDialog(this);
        toolbar.setTitle("");
        toolbarTitle.setText("通知");
        setSupportActionBar(toolbar);
        // The layout is inflated without a parent only so it can be rendered into a drawable; it
        // is never attached.
        View buttonView= getLayoutInflater().inflate(R.layout.button_back,null);
        LinearLayout backButton= (LinearLayout) buttonView.findViewById(R.id.lin_back);
        Drawable drawable= CommonUtils.captureViewAsDrawable(backButton,this);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(resultCode);
                finish();
            }
        });

        // menuListener is a field initializer, so it is already set when onCreate reaches this
        // line.
        toolbar.setOnMenuItemClickListener(menuListener);

//		设置Indicator的滚动监听,颜色渐变
        scrollIndicatorView.setOnTransitionListener(
                new ColorTransitionBuilder()
                        .setColor(getResources().getColor(R.color.font_orange),getResources().getColor(R.color.font_black))
                        .setSize(14f*1.2f, 14f)
        );
        // Together with the transition above, the selected tab is orange at size 14 × 1.2 = 16.8
        // and the others are black at 14; this adds an orange bar under the current tab.
        scrollIndicatorView.setScrollBar(new ColorIndicator(this,
                getResources().getColor(R.color.font_orange), 3, getResources()));

        //设置预加载的页面数
        viewPager.setOffscreenPageLimit(1);
        // The controller links the indicator to the pager; the adapter set next supplies both the
        // tab views and the page fragments.
        indicatorHelper = new IndicatorViewPagerController(scrollIndicatorView, viewPager);

        indicatorHelper.setAdapterHolder(new NoticePagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Only action_edit is acted on, but every item click returns true.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    Intent intent = new Intent(context, NoticeReleaseActivity.class);
                    // dcid defaults to 0 when the launching intent lacks it.
                    long dcid = getIntent().getLongExtra("dcid",0);
                    intent.putExtra("dcid", dcid);
                    startActivityForResult(intent,1);
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dynamic, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests the result code, not the request code, so any returning activity that
        // reports 1 triggers a refresh. The parameter also hides the field holding 80.
        switch (resultCode) {
            case 1:{
                // A fresh adapter recreates both fragments with the same dcid, so the lists
                // reload.
                indicatorHelper.setAdapterHolder(new NoticePagerAdapter(getSupportFragmentManager()));
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking; onPause and onResume must stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class NoticePagerAdapter extends IndicatorViewPagerController.FragmentLoopAdapter{

        /**
         * The index order must match createFragment: 0 is NoticeListFragment and 1 is
         * NoticeListAllFragment.
         */
        private String[] titles={"我发布的","全部"};


        public NoticePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override

        public int getCount2() {
            return titles.length;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and only a missing one is inflated.
            if (convertView == null) {
                convertView = (TextView) getLayoutInflater().inflate(
                        R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            // For example, text measuring 40px becomes 52, and 8dp at density 2 adds 16, giving
            // 68px.
            int width= (int) (measureTextWidth(textView)*1.3f);
            width+= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getResources().getDisplayMetrics());
            textView.setWidth(width);
            return convertView;
        }

        @Override
        public Fragment createFragment(int position) {
            if(position==0){
                // Any position other than 0 gets the all-notices fragment.
                return NoticeListFragment.newInstance(getIntent().getLongExtra("dcid",0));
            }else{
                return NoticeListAllFragment.newInstance(getIntent().getLongExtra("dcid",0));
            }
        }

        private int measureTextWidth(TextView textView) {
            int result = 0;
            // A null view measures as 0.
            if(textView!=null){
                Rect bounds = new Rect();
                String text = (String) textView.getText().toString();
                Paint paint = textView.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // left plus width is the right edge of the text, so any leading offset is counted.
                result = bounds.left + bounds.width();
            }

            return result;
        }
    }
}
