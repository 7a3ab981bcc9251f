package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_notice_name)
    TextView textNoticeName;
    @BindView(R.id.text_notice_time)
    TextView textNoticeTime;
    @BindView(R.id.text_notice_title)
    TextView textNoticeTitle;
    @BindView(R.id.text_notice_content)
    TextView textNoticeContent;
    @BindView(R.id.lin_check_details)
    LinearLayout linCheckDetails;
    @BindView(R.id.img_notice)
    ImageView imgNotice;
    @BindView(R.id.text_notice_read)
    TextView textNoticeRead;
    @BindView(R.id.list_notice_read)
    CustomListView listNoticeRead;
    @BindView(R.id.view_read)
    View viewRead;
    @BindView(R.id.text_notice_notread)
    TextView textNoticeNotread;
    @BindView(R.id.list_notice_notread)
    CustomListView listNoticeNotread;
    @BindView(R.id.view_not_read)
    View viewNotRead;
    @BindView(R.id.lin_retract_details)
    LinearLayout linRetractDetails;

    private Context context;
    private JSONArray readMembers;
    private JSONArray unreadMembers;
    private String content;
    private String imageUrl;
    private int avatarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity("NoticeDetails", this);
        setupToolbar();
        loadNoticeDetails();
    }

    public void setupToolbar(){
        context=getApplicationContext();
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("通知详情");
        setSupportActionBar(toolbar);
        View buttonView= getLayoutInflater().inflate(R.layout.button_back,null);
        LinearLayout backButton= (LinearLayout) buttonView.findViewById(R.id.lin_back);
        Drawable drawable= CommonUtils.captureViewAsDrawable(backButton,this);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadNoticeDetails(){
        String url= Constants.BASE_URL+"noticeAction_searchNoticyDetail.action";
        AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("duid", PrefUtils.getLong(context,"duid"));
        params.put("dcid",getIntent().getLongExtra("dcid",0));
        params.put("dnid",getIntent().getLongExtra("dnid",0));
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object=new JSONObject(new String(bytes));
                    if(object.getInt("s")==1){
                        JSONObject notice=object.getJSONObject("notify");
                        textNoticeTitle.setText(notice.getString("title"));
                        textNoticeName.setText(notice.getString("name"));
                        textNoticeTime.setText(notice.getString("ctime"));
                        content=notice.getString("content");
                        textNoticeContent.setText(content);
                        imageUrl=notice.getString("img");
                        if(imageUrl!=null&&!"".equals(imageUrl)){
                            Glide.with(context)
                                    .load(imageUrl)
                                    .error(R.mipmap.default_error)
                                    .crossFade()
                                    .into(imgNotice);
                        }
                        textNoticeRead.setText("已阅（"+object.getInt("yread")+"）");
                        textNoticeNotread.setText("未阅（"+object.getInt("nread")+"）");
                        readMembers=object.getJSONArray("yreadlist");
                        unreadMembers=object.getJSONArray("nreadlist");
                        MemberListAdapter adapter=new MemberListAdapter(readMembers);
                        listNoticeRead.setAdapter(adapter);
                        MemberListAdapter adapter2=new MemberListAdapter(unreadMembers);
                        listNoticeNotread.setAdapter(adapter2);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.lin_check_details, R.id.rel_notice_read, R.id.rel_notice_notread,R.id.img_notice,R.id.lin_retract_details})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_check_details:
                textNoticeContent.setSingleLine(false);
                textNoticeContent.setText(content);
                imgNotice.setVisibility(View.VISIBLE);
                linCheckDetails.setVisibility(View.GONE);
                linRetractDetails.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_retract_details:
                textNoticeContent.setSingleLine(true);
                textNoticeContent.setText(content);
                imgNotice.setVisibility(View.GONE);
                linCheckDetails.setVisibility(View.VISIBLE);
                linRetractDetails.setVisibility(View.GONE);
                break;
            case R.id.img_notice:
                ArrayList<String> urls=new ArrayList<>();
                urls.add(imageUrl);
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(0);
                intent.setPhotoPaths(urls);
                intent.putExtra("type", false);
                intent.putExtra("state", true);
                startActivity(intent);
                break;
            case R.id.rel_notice_read:
                listNoticeRead.setVisibility(View.VISIBLE);
                viewRead.setVisibility(View.VISIBLE);
                listNoticeNotread.setVisibility(View.GONE);
                viewNotRead.setVisibility(View.GONE);
                break;
            case R.id.rel_notice_notread:
                listNoticeRead.setVisibility(View.GONE);
                viewRead.setVisibility(View.GONE);
                listNoticeNotread.setVisibility(View.VISIBLE);
                viewNotRead.setVisibility(View.VISIBLE);
                break;
            default:
                break;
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

    private class MemberListAdapter extends BaseAdapter{

        private JSONArray members;

        public MemberListAdapter(JSONArray members){
            this.members=members;
        }

        @Override
        public int getCount() {
            return members.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject member=null;
            try{
                member=members.getJSONObject(position);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return member;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_notice_read,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.nameText= (TextView) convertView.findViewById(R.id.text_member_name);
                viewHolder.headImage= (ImageView) convertView.findViewById(R.id.img_head);
                viewHolder.feedbackImage= (ImageView) convertView.findViewById(R.id.img_notice_feedback);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }
            try{
                JSONObject member=members.getJSONObject(position);
                viewHolder.nameText.setText(member.getString("name"));
                Picasso
                        .with(context)
                        .load(member.getString("img"))
                        .resize(avatarSize,avatarSize)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(viewHolder.headImage);
                int type=member.getInt("type");
                if (type == 0) {
                    viewHolder.feedbackImage.setVisibility(View.GONE);
                }else if(type==1){
                    viewHolder.feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_oppose_selected));
                }else if(type==2){
                    viewHolder.feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_doubt_selected));
                }else if(type==3){
                    viewHolder.feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_know_selected));
                }else{
                    viewHolder.feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_selected));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            return convertView;
        }

        public final class ViewHolder{
            public TextView nameText;
            public ImageView headImage;
            public ImageView feedbackImage;
        }
    }

}
