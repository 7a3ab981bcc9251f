// Stand-in for AlexMofer's GradientTabStrip: tabs with an icon and the pager's page title; the
// selected tab shows its selected icon and colour, the others their normal ones. A badge beside
// each title shows the adapter's tag when the tag is enabled.
package am.widget.gradienttabstrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import am.widget.basetabstrip.BaseTabStrip;

public class GradientTabStrip extends BaseTabStrip {

    public interface GradientTabAdapter {
        Drawable getNormalDrawable(int position, Context context);

        Drawable getSelectedDrawable(int position, Context context);

        boolean isTagEnable(int position);

        String getTag(int position);
    }

    private static final int NORMAL_COLOR = 0xff999999;
    private static final int SELECTED_COLOR = 0xff3f9ff1;
    private GradientTabAdapter adapter;

    public GradientTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How small a badge may get: no effect here, badges always fit their text. */
    public void setTagMinSizeMode(int mode) {
    }

    public void setAdapter(GradientTabAdapter adapter) {
        this.adapter = adapter;
        rebuildTabs();
    }

    @Override
    protected View createTab(int position) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        FrameLayout tab = new FrameLayout(context);
        tab.setContentDescription("tab" + position);
        TextView title = new TextView(context);
        title.setText(getItemText(position));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setCompoundDrawablePadding((int) (2 * density));
        tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        int pad = (int) (4 * density);
        badge.setPadding(pad, 0, pad, 0);
        GradientDrawable round = new GradientDrawable();
        round.setColor(Color.RED);
        round.setCornerRadius(8 * density);
        badge.setBackgroundDrawable(round);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (20 * density);
        badgeParams.topMargin = (int) (2 * density);
        tab.addView(badge, badgeParams);
        if (adapter != null && adapter.isTagEnable(position) && adapter.getTag(position) != null) {
            badge.setText(adapter.getTag(position));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
        return tab;
    }

    @Override
    protected void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            boolean isSelected = i == selected;
            title.setTextColor(isSelected ? SELECTED_COLOR : NORMAL_COLOR);
            title.setSelected(isSelected);
            Drawable icon = null;
            if (adapter != null) {
                icon = isSelected ? adapter.getSelectedDrawable(i, getContext()) : adapter.getNormalDrawable(i, getContext());
            }
            title.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }

    /** The title shown on tab i. */
    public String getTitleAt(int position) {
        return ((TextView) ((FrameLayout) getTabAt(position)).getChildAt(0)).getText().toString();
    }

    /** The badge text shown on tab i, null when its badge is hidden. */
    public String getTagTextAt(int position) {
        TextView badge = (TextView) ((FrameLayout) getTabAt(position)).getChildAt(1);
        return badge.getVisibility() == VISIBLE ? badge.getText().toString() : null;
    }
}
