/*
 * Supplies the main screen's pages and what the gradient tab strip draws. getItem builds a new
 * fragment for a position, and the pager calls it only when no fragment for that position exists
 * yet. getCount and getPageTitle both come from one title array. The strip asks per position for
 * icons and badge text. The two badge strings are plain fields set from outside, so a new value
 * shows only when the strip next queries the adapter.
 */
package io.dcloud.dzyx.adapter;

import am.widget.gradienttabstrip.GradientTabStrip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.fragment.ClassListFragment;
import io.dcloud.dzyx.fragment.MessageFragment;
import io.dcloud.dzyx.fragment.MineFragment;
import io.dcloud.dzyx.fragment.SquareFragment;

/**
 * 主界面的四个页面（班级、消息、广场、我的），同时给底部标签栏提供图标和角标。
 * 页面顺序不能改：BaseActivity 按位置 0/1/3 分发 onActivityResult。
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements GradientTabStrip.GradientTabAdapter {

    private static final String[] TITLES = {"班级", "消息", "广场", "我的"};

    private Context context;
    // 班级、消息两个标签上的角标数字
    private String classCount;
    private String messageCount;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ClassListFragment();
            case 1:
                return new MessageFragment();
            case 2:
                return new SquareFragment();
            // getCount limits positions to 0..3, so this branch serves position 3.
            default:
                return new MineFragment();
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so adding a page means adding a title and a
        // getItem case together.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    public String getClassCount() {
        return classCount;
    }

    public void setClassCount(String classCount) {
        this.classCount = classCount;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    @Override
    public Drawable getNormalDrawable(int position, Context context) {
        // The position is not used, so every tab gets the same circle; only the colour and the
        // fill differ between states.
        return createIcon(context, context.getResources().getColor(R.color.font_black), false);
    }

    @Override
    public Drawable getSelectedDrawable(int position, Context context) {
        return createIcon(context, context.getResources().getColor(R.color.font_orange), true);
    }

    /**
     * 标签图标：24dp 的圆，未选中为空心，选中为实心
     */
    private Drawable createIcon(Context context, int color, boolean selected) {
        // 24dp in pixels: at density 3.0 this is 72, at 1.5 it is 36; the cast drops any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        if (selected) {
            drawable.setColor(color);
        } else {
            // Stroke width is a twelfth of the diameter, so 72px gives 6px; below 12px the
            // division gives 0, and the max keeps a 1px ring.
            drawable.setStroke(Math.max(1, size / 12), color);
        }
        return drawable;
    }

    @Override
    public boolean isTagEnable(int position) {
        // A badge shows only for text that parses as a positive integer after trimming: " 3 "
        // gives true, while "0", "-1", "99+" and null all give false instead of throwing.
        String count = getTag(position);
        if (count == null) {
            return false;
        }
        try {
            return Integer.parseInt(count.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getTag(int position) {
        switch (position) {
            case 0:
                return classCount;
            case 1:
                return messageCount;
            // Positions 2 and 3 never carry a badge.
            default:
                return null;
        }
    }
}
