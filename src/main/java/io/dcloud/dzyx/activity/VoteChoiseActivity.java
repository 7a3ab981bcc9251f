/*
 * Lets the user pick how many options a voter may choose, and hands that pick back to the screen
 * that started it. onCreate binds the views, registers the activity and calls initViews. initViews
 * reads the current pick from the "choiseIndex" extra, sets up the toolbar and fills the list
 * through the inner adapter. The adapter and the click listener share selectedIndex, and the row
 * at that index shows its check image. A tap stores the row, returns it as the "index" extra under
 * result code 50 and closes the screen.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;

public class VoteChoiseActivity extends AppCompatActivity {
    private Context context;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.list_choise) ListView listChoise;

    /**
     * Passed to setResult instead of RESULT_OK, so the caller must compare the result code with 50
     * before reading the pick.
     */
    private static final int RESULT_CODE = 50;
    /**
     * Zero-based row of the current pick; getView reads it to decide which row shows the check
     * image.
     */
    private int selectedIndex;
    /**
     * Eleven labels in row order: position 0 is the single-choice label, 1 to 9 cap the picks at 2
     * to 10, and 10 has no cap; the row position, not the label, is what gets returned.
     */
    private String[] choises = {"单选", "多选，最多2项", "多选，最多3项", "多选，最多4项", "多选，最多5项", "多选，最多6项", "多选，最多7项", "多选，最多8项", "多选，最多9项", "多选，最多10项", "多选，无限制"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_choise);
        ButterKnife.bind(this);

        // Must be set before initViews runs, because the adapter's constructor builds its inflater
        // from this field.
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VoteChoise", this);
        initViews();
    }

    public void initViews() {
        // A missing extra selects row 0.
        selectedIndex = getIntent().getIntExtra("choiseIndex", 0);
        toolbar.setTitle("");
        toolbarTitle.setText("发布投票");
        setSupportActionBar(toolbar);
        LinearLayout linear = (LinearLayout)getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linear, VoteChoiseActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final VoteChoiseAdapter adapter = new VoteChoiseAdapter();
        listChoise.setAdapter(adapter);
        listChoise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("index", selectedIndex);
                // The result extra holds the zero-based row, so tapping the fourth row returns 3.
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
    }

    private class VoteChoiseAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public VoteChoiseAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return choises.length;
        }

        @Override
        public Object getItem(int position) {
            return choises[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteChoiseViewHolder holder;
            // Rows are recycled: a new row is inflated once and its child views are cached in the
            // tag, so later calls skip findViewById.
            if (convertView == null) {
                holder = new VoteChoiseViewHolder();
                convertView = inflater.inflate(R.layout.item_vote_choise, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.img_selection);
                holder.text = (TextView) convertView.findViewById(R.id.text_selection);
                convertView.setTag(holder);
            } else {
                holder = (VoteChoiseViewHolder) convertView.getTag();
            }

            holder.text.setText(choises[position]);
            // Both branches are needed because a recycled row may still show the check image of
            // the row it held before.
            if (position == selectedIndex) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        class VoteChoiseViewHolder {
            public ImageView image;
            public TextView text;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics, paired with the call in onResume.
        MobclickAgent.onPause(VoteChoiseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(VoteChoiseActivity.this);
    }
}
