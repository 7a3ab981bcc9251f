/*
 * Shows the holder of a bound IC card and lists that holder's cards, letting the user report an
 * active card as lost. The load extra picks how the data arrives: fetched from the server with
 * duid, unid and type, or parsed from the object extra passed in by IcardBindingActivity. Either
 * source must carry a holder object and an iccardList array. Only after both fields are set does
 * showHolderInfo fill the header and attach HolderAdapter, which reads cardList directly. The
 * toolbar's edit item opens IcardRecordActivity for the loaded holder, and a row's report-loss
 * button opens a confirmation popup that posts the change and updates that row.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示绑定了IC卡的用户信息
 */
public class IcardHolderActivity extends AppCompatActivity {

    private Context context;
    /**
     * Holds the most recent report-loss popup. Each dialog replaces it, and the cancel and confirm
     * buttons dismiss whatever it holds at the time they are tapped.
     */
    PopupWindow popupWindow;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_holder_name)
    TextView textHolderName;
    @BindView(R.id.text_classes_name)
    TextView textClassesName;
    @BindView(R.id.text_classes_icard)
    TextView textClassesIcard;
    @BindView(R.id.list_icard)
    ListView listIcard;
    /**
     * Copied from the load extra; false when the extra is absent.
     */
    private boolean loadFromServer;
    /**
     * Holder JSON from the reply. It stays null until parsing succeeds, which the menu handler
     * checks.
     */
    private JSONObject holder;
    /**
     * Card array behind HolderAdapter. getCount dereferences it, so the adapter is created only
     * after this is assigned.
     */
    private JSONArray cardList;
    private HolderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icard_holder);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("IcardHolder",IcardHolderActivity.this );
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        loadFromServer = getIntent().getBooleanExtra("load", false);
        //设置标题栏
        toolbar.setTitle("");
        toolbarTitle.setText("IC卡管理");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        Drawable drawable = CommonUtils.captureViewAsDrawable(linBack, this);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener field is initialized with the instance, before onCreate runs, so it is
        // ready here.
        toolbar.setOnMenuItemClickListener(toolbarMenuListener);
        // With load true, the header and list stay empty until the reply arrives; a failed request
        // leaves them empty and shows a toast.
        if (loadFromServer) {
            String url = Constants.BASE_URL + "mySetAction_searchIccardDetail.action";
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("duid", PrefUtils.getLong(context, "duid"));
            // Missing extras are sent as unid 0 and type -1.
            params.put("unid", getIntent().getLongExtra("unid", 0));
            params.put("type", getIntent().getIntExtra("type", -1));
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // A reply without holder or iccardList throws before showHolderInfo, so
                        // nothing is shown and the error is only printed.
                        holder = jsonObject.getJSONObject("holder");
                        cardList = jsonObject.getJSONArray("iccardList");
                        showHolderInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            try {
                // The object extra is the raw server reply handed over by IcardBindingActivity.
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("object"));
                holder = jsonObject.getJSONObject("holder");
                cardList = jsonObject.getJSONArray("iccardList");
                showHolderInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_icard_record, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    private Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Clicks are ignored until holder data has loaded. If reading unid or type
                    // throws, the record screen still starts, carrying only the extras read before
                    // the error.
                    if (holder != null) {
                        Intent intent = new Intent(context, IcardRecordActivity.class);
                        try {
                            intent.putExtra("unid", holder.getLong("unid"));
                            intent.putExtra("type", holder.getInt("type"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
            // Every item click is reported as handled, including unknown ids.
            return true;
        }
    };

    /**
     * Requires holder and cardList to be set; a missing name, cgname or icname throws before the
     * adapter is created.
     */
    private void showHolderInfo() throws JSONException {
        textHolderName.setText(holder.getString("name"));
        textClassesName.setText(holder.getString("cgname"));
        textClassesIcard.setText(holder.getString("icname"));
        // A new adapter is built on each call, so a later call replaces the list instead of adding
        // to it.
        adapter = new HolderAdapter(context);
        listIcard.setAdapter(adapter);
    }

    private void initData() {
    }


    /**
     * Turns the activity's cardList into rows that show the card number plus either a report-loss
     * button or a loss label.
     */
    class HolderAdapter extends BaseAdapter {
        Context context;

        /**
         * Receives the application context, which is used to inflate both rows and popups.
         */
        public HolderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Row views cached in the row's tag so that recycled rows skip findViewById.
         */
        public final class ViewHolder {
            public TextView textIcardNum;
            public TextView textLoss;
            public Button buttonReportLoss;
        }

        @Override
        public int getCount() {
            return cardList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry at position is not a JSON object.
            JSONObject jsonObject = null;
            try {
                jsonObject = cardList.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Here holder is the row's ViewHolder, and it hides the activity's holder JSON inside
            // this method.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_icard, parent, false);
                holder = new ViewHolder();
                holder.textIcardNum = (TextView) convertView.findViewById(R.id.text_icard_num);
                holder.textLoss = (TextView) convertView.findViewById(R.id.text_loss);
                holder.buttonReportLoss = (Button) convertView.findViewById(R.id.button_report_loss);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = cardList.getJSONObject(position);
                holder.textIcardNum.setText(jsonObject.getString("icname"));
                // Only state 10 shows the report button; any other state shows the loss label.
                // Both branches set both views because a recycled row may still carry the other
                // state's visibility.
                if (cardList.getJSONObject(position).getInt("state") == 10) {
                    holder.textLoss.setVisibility(View.GONE);
                    holder.buttonReportLoss.setVisibility(View.VISIBLE);
                    final long icid = cardList.getJSONObject(position).getLong("icid");
                    // The listener is replaced on every bind, so a recycled row reports its
                    // current icid and not the one it showed before.
                    holder.buttonReportLoss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportLossDialog(icid, holder);
                        }
                    });
                } else {
                    holder.textLoss.setVisibility(View.VISIBLE);
                    holder.buttonReportLoss.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Confirming posts icid and duid. On s == 1 the row switches to the loss label and the
         * popup closes; any other reply leaves the popup open and shows no message.
         */
        private void showReportLossDialog(final long icid, final ViewHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
            TextView textTitle = (TextView) view.findViewById(R.id.select_title);
            TextView textMessage = (TextView) view.findViewById(R.id.select_message);
            TextView textCancle = (TextView) view.findViewById(R.id.text_cancle);
            TextView textAscertain = (TextView) view.findViewById(R.id.text_ascertain);
            textTitle.setText("挂失");
            // The message uses the card number currently shown in the row.
            textMessage.setText(holder.textIcardNum.getText().toString() + "挂失后不可恢复");
            textCancle.setText("取消");
            textCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            textAscertain.setText("确定");
            textAscertain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Constants.BASE_URL + "mySetAction_updateState.action";
                    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                    com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                    params.put("icid", icid);
                    params.put("duid", PrefUtils.getLong(context, "duid"));
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                if (jsonObject.getInt("s") == 1) {
                                    holder.textLoss.setVisibility(View.VISIBLE);
                                    holder.buttonReportLoss.setVisibility(View.GONE);
                                    popupWindow.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // The final true makes the popup focusable, so it receives key input such as back.
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            // The activity window is set to 0.8 alpha while the popup shows; the dismiss listener
            // below restores it to 1 however the popup is dismissed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
            // The toolbar serves only as the anchor for the window token; the popup is centered in
            // the window with no offset.
            popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below for the analytics session.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
