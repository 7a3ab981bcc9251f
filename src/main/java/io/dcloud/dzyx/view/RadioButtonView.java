/*
 * Compound view of an icon and a label that flips between checked and unchecked on each toggle,
 * swapping the icon between two drawables. The checked state is the parity of a click counter.
 * getText returns the label only while checked and an empty string otherwise.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.dzyx.R;

public class RadioButtonView extends LinearLayout {
    private int clickCount = 0;
    private int checkedIndex = 0;

    private int[] iconIds = new int[]{
            R.drawable.icon_rb_selector_normal,
            R.drawable.icon_rb_selector_checked};

    private TextView label;
    private ImageView icon;


    private RadioButtonView nested;
    private Context context;

    /**
     * Inflates into this view itself, so the layout's children become its direct content. No icon
     * is set here, so it starts as the layout defines it.
     */
    public RadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_radiobutton, this, true);
        icon = (ImageView) this.findViewById(R.id.img_choose);
        label = (TextView) this.findViewById(R.id.text_choose);
    }

    public RadioButtonView(Context context) {
        this(context, null);
    }

    public void toggle() {
        clickCount++;
        // Odd counts mean checked; for example, after three toggles, 3 % 2 = 1 shows iconIds[1].
        checkedIndex = clickCount % 2;
        icon.setImageResource(iconIds[checkedIndex]);
    }

    public void setText(String v) {
        label.setText(v);
    }

    public String getText() {
        return checkedIndex == 0 ? "" : label.getText().toString();
    }

    public void setChecked(boolean isChecked) {
        // true checks the button and false unchecks it; a button already in that state is left as it is.
        if ((checkedIndex == 1) != isChecked) {
            this.toggle();
        }
    }
}
