/*
 * Lets the user invite a family member into one of their children's classes by phone number.
 * onCreate starts loadBabyList, which fills babyList asynchronously. The class popup built from
 * that list stores the chosen dbid and dcid, labels the class and child, reveals the relation row
 * and narrows relationList to the relations not yet taken. The relation popup offers relationList,
 * and the confirm button posts the invitation only once a valid phone number, a class and a
 * two-character relation are present. Both popups share the selectedView and popupWindow fields
 * and fade the activity window while open.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.RadioButtonView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 作用：邀请家人Activity
 */
public class MineFamilyActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_invited_phone)
    EditText editInvitedPhone;
    @BindView(R.id.rel_choose_relation)
    RelativeLayout relChooseRelation;
    @BindView(R.id.text_choose_classes)
    TextView textChooseClasses;
    @BindView(R.id.text_choose_relation)
    TextView textChooseRelation;

    /**
     * Class entries from the server, each read for cname, bname, dbid, dcid and relation. Stays
     * null until a reply with s equal to 1 arrives, and onViewClicked checks for that before
     * opening the class popup.
     */
    private JSONArray babyList;
    private Context context;                //上下文Context
    /**
     * Shared by both popups. An option click unchecks whatever view this holds before checking the
     * new one, so only one option reads as checked.
     */
    private RadioButtonView selectedView;       //弹窗中当前选中的选项
    /**
     * Reassigned each time a popup is shown. Option clicks dismiss the current popup through this
     * field.
     */
    private PopupWindow popupWindow;            //弹窗
    /**
     * Rebuilt by updateRelations each time a class is picked, and empty until then.
     */
    private ArrayList<HashMap<String,Object>> relationList=new ArrayList<>();       //待展示的关系列表
    /**
     * Zero means no class has been chosen yet, and the confirm button sends nothing while either
     * value is zero.
     */
    private long selectedDbid=0,selectedDcid=0;    //选择的班级的dbid、dcid
    /**
     * The six relations are each two characters long. This is why the confirm check accepts only a
     * two-character relation text.
     */
    private String[] relations="爸爸、妈妈、爷爷、奶奶、外公、外婆".split("、");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_family);
        ButterKnife.bind(this);
        // The application context is used for toasts, preference reads and inflating the popup
        // layouts.
        context=getApplicationContext();
        ActivityStack.getInstance().addActivity("MineFamily",this);
        initView();
        // Runs after initView. The class list arrives asynchronously, so tapping the class row
        // before the reply lands shows the no-class toast.
        loadBabyList();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("邀请家人");
        setSupportActionBar(toolbar);

        //初始化头部返回控件
        View view=getLayoutInflater().inflate(R.layout.button_back,null);
        LinearLayout linBack = (LinearLayout)view.findViewById(R.id.lin_back);

        Drawable drawable = CommonUtils.captureViewAsDrawable(linBack, MineFamilyActivity.this);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*
     * 获取可邀请的班级列表
     */
    private void loadBabyList() {
        String url= Constants.BASE_URL+"mySetAction_searchClassBaby.action";
        final AsyncHttpClient httpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        // Identifies the current user by the duid kept in preferences. The reply lists the classes
        // this user can invite into.
        params.put("duid",PrefUtils.getLong(context,"duid"));

        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                try{
                    JSONObject jsonObject=new JSONObject(new String(rawJsonResponse));

                    // Any other status, or a body that fails to parse, leaves babyList unchanged,
                    // so the class row keeps reporting that there is no class to invite to.
                    if(jsonObject.getInt("s")==1){
                        babyList=jsonObject.getJSONArray("babyList");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // Only a request failure reaches here, and babyList keeps its previous value.
                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick({R.id.rel_choose_classes, R.id.rel_choose_relation, R.id.button_ascertain})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_choose_classes:
                if(babyList!=null&&babyList.length()>0){
                    showClassPopup();
                }else{
                    Toast.makeText(context,"没有可以邀请的班级",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_choose_relation:
                showRelationPopup();
                break;
            case R.id.button_ascertain:
                String phone=editInvitedPhone.getText().toString();
                String relation=textChooseRelation.getText().toString();

                // Nothing is sent and no message is shown unless every condition holds. After a
                // class pick the relation text is a prompt of at least six characters, so a length
                // of 2 means a relation option has replaced it.
                if(CommonUtils.isPhoneNumber(phone)&&selectedDbid!=0&&relation.length()==2&&selectedDcid!=0){
                    String url= Constants.BASE_URL+"mySetAction_inviteFamily.action";
                    final AsyncHttpClient httpClient=new AsyncHttpClient();
                    RequestParams params=new RequestParams();
                    params.put("duid",PrefUtils.getLong(context,"duid"));
                    params.put("dbid",selectedDbid);
                    params.put("relation",relation);
                    params.put("phone",phone);
                    params.put("dcid",selectedDcid);

                    httpClient.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                            try{
                                JSONObject jsonObject=new JSONObject(new String(rawJsonResponse));
                                // Status 1 is success: result code 1 goes back to the launching
                                // activity and the screen closes. Status 2 means the user already
                                // joined the class and status 3 that they were already invited.
                                // Any other value closes nothing and shows nothing.
                                int status=jsonObject.getInt("s");

                                if(status==1){
                                    MineFamilyActivity.this.setResult(1);
                                    finish();
                                }else if(status==2){
                                    Toast.makeText(context,"用户已加入该班级",Toast.LENGTH_SHORT).show();
                                }else if(status==3){
                                    Toast.makeText(context,"已邀请过该用户",Toast.LENGTH_SHORT).show();
                                }

                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                            Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    /*
     * 选择班级对应PopupWindow
     */
    private void showClassPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_mine, null);
        LinearLayout linMine = (LinearLayout) contentView.findViewById(R.id.lin_popupwindow);

        //添加列表头部
        TextView textView=new TextView(context);
        textView.setText("邀请至");
        textView.setTextColor(getResources().getColor(R.color.font_black));
        textView.setBackground(getResources().getDrawable(R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels for the left padding, which is 32 px at density 2.0. The header
        // below is 60 dp tall, 120 px at the same density.
        textView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,getResources().getDisplayMetrics()),0,0,0);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        textView.setLayoutParams(layoutParams);
        linMine.addView(textView);

        //添加列表
        for(int i=0;i<babyList.length();i++){
            final int position=i;
            View view=new View(context);
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0.5f,getResources().getDisplayMetrics()));
            view.setLayoutParams(layoutParams2);
            view.setBackground(getResources().getDrawable(R.color.bg_gray));
            linMine.addView(view);

            final RadioButtonView radioButtonView =new RadioButtonView(context);
            try {
                radioButtonView.setText(babyList.getJSONObject(i).getString("cname"));
                // The class text equals the bare three-character prefix until a class is chosen,
                // and afterwards it is the prefix plus cname. substring(3) drops the prefix so the
                // option for the current class is shown checked and remembered in selectedView.
                if("邀请至".equals(textChooseClasses.getText().toString())){
                }else{
                    String s=textChooseClasses.getText().toString().substring(3);
                    if(s.equals(babyList.getJSONObject(i).getString("cname"))){
                        selectedView= radioButtonView;
                        radioButtonView.toggle();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //radioButton点击事件
            radioButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecks the previous choice before checking this one, keeping a single
                    // checked option.
                    if(selectedView!= null){
                        selectedView.toggle();
                    }

                    selectedView= radioButtonView;
                    radioButtonView.toggle();


                    try {
                        popupWindow.dismiss();

                        // Both ids come from the same entry, read by the captured position, and
                        // are sent with the invitation.
                        selectedDbid=babyList.getJSONObject(position).getLong("dbid");
                        selectedDcid=babyList.getJSONObject(position).getLong("dcid");

                        //修改邀请至对应班级文字
                        textChooseClasses.setText("邀请至"+babyList.getJSONObject(position).getString("cname"));
                        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(textChooseClasses.getText().toString());
                        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(getResources().getColor(R.color.font_orange));
                        // Colors only the class name. The prefix occupies indices 0 to 2, so a
                        // four-character cname gets the span from 3 to 7.
                        spannableStringBuilder.setSpan(foregroundColorSpan,3,babyList.getJSONObject(position).getString("cname").length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textChooseClasses.setText(spannableStringBuilder);

                        //显示选择关系布局并修改对应文字
                        relChooseRelation.setVisibility(View.VISIBLE);
                        // The prompt's first three characters are a fixed lead-in, so the span
                        // from 3 to 3 plus the name length highlights just the child's name. For
                        // example, a two-character name gives 3 to 5. Because this prompt is
                        // longer than two characters, confirming is blocked until a relation is
                        // picked.
                        textChooseRelation.setText("选择与"+babyList.getJSONObject(position).getString("bname")+"的关系");
                        SpannableStringBuilder spannableStringBuilder2=new SpannableStringBuilder(textChooseRelation.getText().toString());
                        ForegroundColorSpan foregroundColorSpan2=new ForegroundColorSpan(getResources().getColor(R.color.font_orange));
                        spannableStringBuilder2.setSpan(foregroundColorSpan2,3,babyList.getJSONObject(position).getString("bname").length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textChooseRelation.setText(spannableStringBuilder2);

                        //更新可选择的与孩子的关系
                        String relation=babyList.getJSONObject(position).getString("relation");
                        updateRelations(relation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            linMine.addView(radioButtonView);
        }

        //初始化并展示弹窗
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        //获取当前窗口配置属性
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Setting the window alpha to 0.8 fades the whole activity behind the popup. The dismiss
        // listener restores alpha to 1, while FLAG_DIM_BEHIND stays added.
        lp.alpha = 0.8f;        //设置窗口透明度
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = MineFamilyActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                MineFamilyActivity.this.getWindow().setAttributes(lp);
            }
        });

        // 设置透明背景
        ColorDrawable dw = new ColorDrawable(0000);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.update();
        // Centers the popup in the window, with the toolbar serving as the anchor view whose
        // window hosts it.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /*
     * 选择亲属关系对应PopupWindow
     */
    private void showRelationPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_mine, null);
        LinearLayout linMine = (LinearLayout) contentView.findViewById(R.id.lin_popupwindow);

        //添加列表头部
        TextView textView=new TextView(context);
        textView.setText("选择他们的关系");
        textView.setTextColor(getResources().getColor(R.color.font_black));
        textView.setBackground(getResources().getDrawable(R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,getResources().getDisplayMetrics()),0,0,0);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        textView.setLayoutParams(layoutParams);
        linMine.addView(textView);

        //添加列表
        for(int i=0;i<relationList.size();i++){
            final int position=i;
            View view=new View(context);
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0.5f,getResources().getDisplayMetrics()));
            view.setLayoutParams(layoutParams2);
            view.setBackground(getResources().getDrawable(R.color.bg_gray));
            linMine.addView(view);

            final RadioButtonView radioButtonView =new RadioButtonView(context);
            radioButtonView.setText((String)relationList.get(i).get("relation"));
            if(textChooseRelation.getText().toString().equals(relationList.get(i).get("relation"))){
                selectedView= radioButtonView;
                radioButtonView.toggle();
            }

            //radioButton点击事件
            radioButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedView!= null){
                        selectedView.toggle();
                    }

                    selectedView= radioButtonView;
                    radioButtonView.toggle();

                    // Replacing the prompt with the bare two-character relation is what lets the
                    // confirm check pass.
                    textChooseRelation.setText((String)relationList.get(position).get("relation"));
                    popupWindow.dismiss();
                }
            });

            linMine.addView(radioButtonView);
        }

        //初始化并展示弹窗
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        //获取当前窗口配置属性
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.8f;        //设置窗口透明度
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = MineFamilyActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                MineFamilyActivity.this.getWindow().setAttributes(lp);
            }
        });

        // 设置透明背景
        ColorDrawable dw = new ColorDrawable(0000);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.update();
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /*
     * 更新可选择的与学生的关系
     */
    private void updateRelations(String selectListRelation){
        // Cleared first so that picking another class never carries over options from the previous
        // one.
        relationList.clear();

        // Keeps each of the six relations that does not appear among the comma-separated values,
        // in the fixed order of relations. The inner loop leaves add true only when it ends
        // without a match, so "爸爸,妈妈" leaves the other four. split always yields at least one
        // element, so an empty string removes nothing and all six are offered.
        String[] relationArray=selectListRelation.split(",");
        for( int i=0;i< relations.length;i++){
            boolean add = false;
            for (int j = 0; j < relationArray.length; j++) {
                if((relationArray[j].equals(relations[i]))){
                    add=false;
                    break;
                }

                add=true;
            }

            if(add==true){
                HashMap<String,Object> map=new HashMap<>();
                map.put("relation",relations[i]);
                relationList.add(map);
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);        //友盟统计页面停留
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);        //友盟统计页面恢复
    }

}
