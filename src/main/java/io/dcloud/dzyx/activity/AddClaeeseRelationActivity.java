/*
 * Lets the signed-in user join a class that arrives as JSON. The user picks an identity (parent,
 * student or teacher), picks a relationship to the child when joining as a parent, enters a name,
 * and the request is posted to the server. Text watchers on the name, identity and relationship
 * views keep the canSubmit flag and the confirm button's look in step with the inputs. The two
 * option popups write their choice back into those same text views, so the watchers fire from
 * there too. The server's reply state decides the outcome: finish with result 1 and the class
 * data, finish with result 0, or open a dialog that hands off to ValidateActivity when the class
 * already has a parent for that child. onActivityResult then turns ValidateActivity's answer into
 * this activity's own result.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.entity.ClassInfo;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.RadioButtonView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers get result 1 with extras dcid, cname and theName when the join succeeds. They get result
 * 0 when the request was filed, refused as a duplicate, or cancelled from the validation screen.
 */
public class AddClaeeseRelationActivity extends AppCompatActivity {

    /**
     * ButterKnife fills these fields in onCreate, so they are null until bind has run.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_classes_name)
    TextView textClassesName;
    @BindView(R.id.text_classes_id)
    TextView textClassesId;
    @BindView(R.id.text_classes_identity)
    TextView textClassesIdentity;
    @BindView(R.id.rel_classes_identity)
    RelativeLayout relClassesIdentity;
    @BindView(R.id.text_classes_relation)
    TextView textClassesRelation;
    @BindView(R.id.rel_classes_relation)
    RelativeLayout relClassesRelation;
    @BindView(R.id.edit_founder_name)
    EditText editFounderName;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;

    /**
     * Application context used for toasts, inflating popups, reading preferences and opening the
     * local database.
     */
    private Context appContext;
    /**
     * Holds whichever popup was shown last: the identity chooser, the relation chooser or the
     * duplicate-parent dialog. Option clicks and onActivityResult dismiss through this field, so
     * each new popup replaces the reference.
     */
    private PopupWindow popupWindow;
    /**
     * Pixel size used for both sides of the class logo, read from a dimension resource in
     * setupViews.
     */
    private int avatarSize;
    /**
     * Parsed from the "thisClass" extra. Its keys are read for display (cname, classid, clogo),
     * for the request and validation (dcid), and for the local record (uid).
     */
    private JSONObject classInfo;
    /**
     * Each map has the single key "identity". initIdentityOptions clears and refills the list
     * before every chooser, so reopening the chooser never duplicates rows.
     */
    private ArrayList<HashMap<String, Object>> identityOptions = new ArrayList<HashMap<String, Object>>();
    /**
     * Each map has the single key "relation". The list is rebuilt before every relation chooser in
     * the same way.
     */
    private ArrayList<HashMap<String, Object>> relationOptions = new ArrayList<HashMap<String, Object>>();
    /**
     * The row drawn as checked in the open chooser, shared by both choosers. A click unchecks this
     * row before checking the clicked one, so only one row looks selected.
     */
    private RadioButtonView selectedOptionView;
    /**
     * Set only by the text watchers. A tap on the confirm button does nothing while this is false.
     */
    private boolean canSubmit;
    /**
     * Result code from ValidateActivity that makes this screen finish with result 0.
     */
    private int cancelResultCode = 10;

    /**
     * Binding must come before setupViews because setupViews touches the bound views. The activity
     * is also registered in ActivityStack under the key "AddClaeeseRelation".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_addrelation);
        ButterKnife.bind(this);
        appContext = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("AddClaeeseRelation", AddClaeeseRelationActivity.this);
        setupViews();
        addTextWatchers();
    }

    /**
     * Prepares the toolbar, the back icon and the class header from the intent's JSON.
     */
    private void setupViews() {
        // The button starts out inert; it only becomes usable once a watcher sees valid input.
        canSubmit = false;
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        // The empty title leaves only the custom toolbarTitle text visible.
        toolbar.setTitle("");
        toolbarTitle.setText("加入班级");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The back-button layout is inflated without a parent and passed to
        // CommonUtils.captureViewAsDrawable; the returned drawable becomes the navigation icon.
        // Tapping it finishes without setResult, so the caller receives the default
        // RESULT_CANCELED.
        View view2 = inflater.inflate(R.layout.button_back, null);
        LinearLayout backWindow = (LinearLayout) view2.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backWindow, AddClaeeseRelationActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            // If the extra is not valid JSON, or a key is missing, the exception is only logged.
            // Header views after the failing call keep their layout values.
            classInfo = new JSONObject(getIntent().getStringExtra("thisClass"));
            textClassesName.setText(classInfo.getString("cname"));
            textClassesId.setText("班级ID：" + classInfo.getString("classid"));
            // Picasso loads the logo, scales it to an avatarSize square, crops the centre and
            // applies CircleTransform before showing it.
            Picasso.with(this)
                    .load(classInfo.getString("clogo"))
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(imgHead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches three watchers that together keep canSubmit and the button's gray or active look in
     * step with the form.
     */
    private void addTextWatchers() {
        editFounderName.addTextChangedListener(new TextWatcher() {

            // When the relation row is visible (parent identity), both a name and a picked
            // relation are needed. The placeholder "我们的关系" counts as no pick. Otherwise a
            // non-empty name is enough. The gray shape and font_gray mark the inert state;
            // shape_corner with white text marks the active one.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameStr = editFounderName.getText().toString();
                String relationStr = textClassesRelation.getText().toString();
                Resources resources = appContext.getResources();
                if (relClassesRelation.getVisibility() == View.VISIBLE) {
                    if ("".equals(nameStr) || "我们的关系".equals(relationStr)) {
                        canSubmit = false;
                        Drawable shape = resources.getDrawable(R.drawable.shape_corner_gray);
                        buttonAscertain.setBackground(shape);
                        buttonAscertain.setTextColor(resources.getColor(R.color.font_gray));
                    } else {
                        canSubmit = true;
                        Drawable shape = resources.getDrawable(R.drawable.shape_corner);
                        buttonAscertain.setBackground(shape);
                        buttonAscertain.setTextColor(resources.getColor(R.color.white));
                    }
                } else {
                    if ("".equals(nameStr)) {
                        canSubmit = false;
                        Drawable shape = resources.getDrawable(R.drawable.shape_corner_gray);
                        buttonAscertain.setBackground(shape);
                        buttonAscertain.setTextColor(resources.getColor(R.color.font_gray));
                    } else {
                        canSubmit = true;
                        Drawable shape = resources.getDrawable(R.drawable.shape_corner);
                        buttonAscertain.setBackground(shape);
                        buttonAscertain.setTextColor(resources.getColor(R.color.white));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                char[] offac = null;
                int total = 0;
                int lenth = 0;
                // Walks the characters until the running total passes 12. lenth is then the
                // 1-based position of the character that pushed it over.
                if (!TextUtils.isEmpty(editFounderName.getText())) {
                    String inputStr = editFounderName.getText().toString();
                    offac = editFounderName.getText().toString().toCharArray();
                    // Limit the name to 12 units, a CJK character counting as two
                    for (int i = 0; i < offac.length; i++) {
                        lenth++;
                        // Anything outside this range counts one unit, including Latin letters,
                        // digits and full-width punctuation.
                        if (offac[i] < 0x4e00 || offac[i] > 0x9fbb) {// 中文字符集
                            total++;
                        } else
                            total += 2;
                        if (total > 12) {
                            break;
                        }
                    }

                    // delete(lenth - 1, end) removes the overflowing character and everything
                    // after it. Example: six CJK characters total 12; typing "a" makes 13 at lenth
                    // 7, so delete(6, 7) drops the "a". The deletion fires this watcher again, and
                    // the shortened text now totals at most 12, so no further cut happens.
                    if (total > 12) {
                        editable.delete(lenth - 1, inputStr.length());
                    }
                }
            }
        });
        // Any identity change clears the name and resets the relation to its placeholder. Those
        // setText calls fire the other two watchers. With the name empty, both leave canSubmit
        // false, so a fresh name (and a relation for parents) is needed after every switch.
        textClassesIdentity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editFounderName.setText("");
                textClassesRelation.setText("我们的关系");
                String identityStr = textClassesIdentity.getText().toString();
                // A parent enters the child's name and must also pick a relation. Students and
                // teachers enter their own name and the relation row is hidden.
                if ("我是家长".equals(identityStr)) {
                    relClassesRelation.setVisibility(View.VISIBLE);
                    editFounderName.setHint("输入孩子姓名");
                } else {
                    relClassesRelation.setVisibility(View.GONE);
                    editFounderName.setHint("输入姓名");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Always needs both a name and a relation, without checking the row's visibility. Apart
        // from chooser picks, the relation text changes only through the identity watcher's reset,
        // and that reset happens while the name is empty, so either check yields false then.
        textClassesRelation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameStr = editFounderName.getText().toString();
                String relationStr = textClassesRelation.getText().toString();
                Resources resources = appContext.getResources();
                if ("".equals(nameStr) || "我们的关系".equals(relationStr)) {
                    canSubmit = false;
                    Drawable shape = resources.getDrawable(R.drawable.shape_corner_gray);
                    buttonAscertain.setBackground(shape);
                    buttonAscertain.setTextColor(resources.getColor(R.color.font_gray));
                } else {
                    canSubmit = true;
                    Drawable shape = resources.getDrawable(R.drawable.shape_corner);
                    buttonAscertain.setBackground(shape);
                    buttonAscertain.setTextColor(resources.getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Routes taps on the identity row, the relation row and the confirm button, all bound through
     * ButterKnife.
     */
    @OnClick({R.id.rel_classes_identity, R.id.rel_classes_relation, R.id.button_ascertain})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_classes_identity:
                showIdentityPopup();
                break;
            case R.id.rel_classes_relation:
                showRelationPopup();
                break;
            case R.id.button_ascertain:
                // The button is made unclickable at once, so repeated taps cannot post twice. It
                // is re-enabled on network failure, on a parse or database error, and when the
                // duplicate dialog is cancelled.
                if (canSubmit) {
                    buttonAscertain.setClickable(false);
                    final String name = editFounderName.getText().toString();
                    // The relation is sent as an empty string unless the parent's relation row is
                    // showing.
                    String relationStr = "";
                    if (relClassesRelation.getVisibility() == View.VISIBLE) {
                        relationStr = textClassesRelation.getText().toString();
                    }
                    // Parent maps to 0, teacher to 1 and student to 2. The value stays -1 when the
                    // identity text matches none of the three labels.
                    int userType = -1;
                    if ("我是家长".equals(textClassesIdentity.getText().toString())) {
                        userType = 0;
                    } else if ("我是教师".equals(textClassesIdentity.getText().toString())) {
                        userType = 1;
                    } else if ("我是学生".equals(textClassesIdentity.getText().toString())) {
                        userType = 2;
                    }
                    // The POST carries dcid from the class JSON, duid from preferences, and the
                    // typed name, relation and type.
                    String url = Constants.BASE_URL + "classAction_addClassNew.action";
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    RequestParams requestParams = new RequestParams();
                    try {
                        requestParams.put("dcid", classInfo.getLong("dcid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestParams.put("duid", PrefUtils.getLong(appContext, "duid"));
                    requestParams.put("inputName", name);
                    requestParams.put("relation", relationStr);
                    requestParams.put("type", userType);
                    // The handler is created on the UI thread, so AsyncHttpClient delivers these
                    // callbacks there and they can touch views directly.
                    httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(new String(responseBody));
                                // The reply's "s" field selects one of five outcomes. Any other
                                // value leaves the screen unchanged.
                                final int mState = jsonObject.getInt("s");
                                // State 1 means the user joined. The class is recorded in the
                                // local database through the helper's getMessageDao, and the class
                                // data goes back to the caller.
                                if (mState == 1) {
                                    DzyxDatabaseHelper dzyxDatabaseHelper = DzyxDatabaseHelper.getInstance(appContext);
                                    long dcid = classInfo.getLong("dcid");
                                    String cname = classInfo.getString("cname");
                                    long uid = classInfo.getLong("uid");
                                    String clogo = classInfo.getString("clogo");
                                    String number = classInfo.getString("classid");
                                    // From here on, classInfo names this local ClassInfo, which
                                    // shadows the JSON field. All JSON values are read before this
                                    // line.
                                    ClassInfo classInfo = new ClassInfo(dcid, cname, uid, clogo, number, "", "", false, 0);
                                    dzyxDatabaseHelper.getMessageDao().createIfNotExists(classInfo);
                                    Intent intent = new Intent();
                                    intent.putExtra("dcid", dcid);
                                    intent.putExtra("cname", cname);
                                    // A parent's display name joins the child's name and the
                                    // relation with "的". For example, 小明 and 妈妈 give "小明的妈妈".
                                    // Other identities send the name alone.
                                    if ("我是家长".equals(textClassesIdentity.getText().toString())) {
                                        intent.putExtra("theName", name + "的" + textClassesRelation.getText().toString());
                                    } else {
                                        intent.putExtra("theName", name);
                                    }
                                    setResult(1, intent);
                                    finish();
                                } else if (mState == 2) {
                                    relClassesIdentity.setClickable(false);
                                    relClassesRelation.setClickable(false);
                                    buttonAscertain.setClickable(false);
                                    editFounderName.setFocusable(false);
                                    editFounderName.setFocusableInTouchMode(false);
                                    String phoneNumber = jsonObject.getString("telephone");
                                    long dbid = jsonObject.getLong("dbid");
                                    showDuplicateParentDialog(phoneNumber, dbid);
                                } else if (mState == 3) {
                                    Toast.makeText(appContext, "已提交申请", Toast.LENGTH_SHORT).show();
                                    setResult(0);
                                    finish();
                                } else if (mState == 4) {
                                    Toast.makeText(appContext, "已存在同样的身份", Toast.LENGTH_SHORT).show();
                                    setResult(0);
                                    finish();
                                } else if (mState == 5) {
                                    Toast.makeText(appContext, "不可重复申请", Toast.LENGTH_SHORT).show();
                                    setResult(0);
                                    finish();
                                }
                            } catch (JSONException e) {
                                buttonAscertain.setClickable(true);
                                e.printStackTrace();
                            } catch (SQLException e) {
                                buttonAscertain.setClickable(true);
                                e.printStackTrace();
                            }
                        }

                        // Network or HTTP failure: a toast reports the lost connection and the
                        // button becomes usable again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                            buttonAscertain.setClickable(true);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Builds the chooser in code. A 60dp title row with 16dp left padding comes first, then each
     * option follows a 0.5dp gray divider. The popup is focusable, so the back key and outside
     * touches dismiss it.
     */
    private void showIdentityPopup() {
        View popupWindowView = LayoutInflater.from(appContext).inflate(R.layout.popupwindow_mine, null);
        LinearLayout popupLayout = (LinearLayout) popupWindowView.findViewById(R.id.lin_popupwindow);
        initIdentityOptions();
        TextView optionTitle = new TextView(appContext);
        optionTitle.setText("选择身份");
        optionTitle.setTextColor(getResources().getColor(R.color.font_black));
        optionTitle.setBackground(getResources().getDrawable(R.color.white));
        optionTitle.setTextSize(16);
        optionTitle.setGravity(Gravity.CENTER_VERTICAL);
        optionTitle.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0, 0);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        optionTitle.setLayoutParams(titleParam);
        popupLayout.addView(optionTitle);
        for (int i = 0; i < identityOptions.size(); i++) {
            View view = new View(appContext);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 0.5, getResources().getDisplayMetrics()));
            view.setLayoutParams(viewParams);
            view.setBackground(getResources().getDrawable(R.color.bg_gray));
            popupLayout.addView(view);
            final RadioButtonView option = new RadioButtonView(appContext);
            option.setText((String) identityOptions.get(i).get("identity"));
            // The option that matches the current identity text is pre-checked and becomes
            // selectedOptionView, so the next click can uncheck it.
            if (textClassesIdentity.getText().toString().equals(identityOptions.get(i).get("identity"))) {
                selectedOptionView = option;
                option.toggle();
            }
            final int position = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous selection is unchecked first so two rows never show as checked.
                    if (selectedOptionView != null) {
                        selectedOptionView.toggle();
                    }
                    selectedOptionView = option;
                    option.toggle();
                    // Setting the text fires the identity watcher, which resets the name and
                    // relation and updates the relation row.
                    textClassesIdentity.setText((String) identityOptions.get(position).get("identity"));
                    popupWindow.dismiss();
                }
            });
            popupLayout.addView(option);
        }
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The activity window's alpha drops to 0.8 while the popup shows; the dismiss listener
        // below sets it back to 1.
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
        // This transparent background replaces the BitmapDrawable set earlier and is the one in
        // place when the popup is shown.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.update();
        // Centred in the window, with the toolbar supplying the window token.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * Refills the three identities in display order. These labels must match the strings compared
     * in the identity watcher, the submit branch and onActivityResult.
     */
    private void initIdentityOptions() {
        identityOptions.clear();
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("identity", "我是家长");
        identityOptions.add(hashMap0);
        HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
        hashMap1.put("identity", "我是学生");
        identityOptions.add(hashMap1);
        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        hashMap2.put("identity", "我是教师");
        identityOptions.add(hashMap2);
    }

    /**
     * Same structure as the identity chooser, but titled with the relation placeholder. It writes
     * into the relation view, which fires the relation watcher.
     */
    private void showRelationPopup() {
        View popupWindowView = LayoutInflater.from(appContext).inflate(R.layout.popupwindow_mine, null);
        LinearLayout popupLayout = (LinearLayout) popupWindowView.findViewById(R.id.lin_popupwindow);
        initRelationOptions();
        TextView optionTitle = new TextView(appContext);
        optionTitle.setText("我们的关系");
        optionTitle.setTextColor(getResources().getColor(R.color.font_black));
        optionTitle.setBackground(getResources().getDrawable(R.color.white));
        optionTitle.setTextSize(16);
        optionTitle.setGravity(Gravity.CENTER_VERTICAL);
        optionTitle.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0, 0);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        optionTitle.setLayoutParams(titleParam);
        popupLayout.addView(optionTitle);
        for (int i = 0; i < relationOptions.size(); i++) {
            View view = new View(appContext);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 0.5, getResources().getDisplayMetrics()));
            view.setLayoutParams(viewParams);
            view.setBackground(getResources().getDrawable(R.color.bg_gray));
            popupLayout.addView(view);
            final RadioButtonView option = new RadioButtonView(appContext);
            option.setText((String) relationOptions.get(i).get("relation"));
            // The placeholder matches no option, so nothing is pre-checked until a relation has
            // been picked.
            if (textClassesRelation.getText().toString().equals(relationOptions.get(i).get("relation"))) {
                selectedOptionView = option;
                option.toggle();
            }
            final int position = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedOptionView != null) {
                        selectedOptionView.toggle();
                    }
                    selectedOptionView = option;
                    option.toggle();
                    // The chosen label is later sent as the relation parameter and used in the
                    // theName extra.
                    textClassesRelation.setText((String) relationOptions.get(position).get("relation"));
                    popupWindow.dismiss();
                }
            });
            popupLayout.addView(option);
        }
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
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
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.update();
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * Refills the six family relations in display order: father, mother, paternal grandfather,
     * paternal grandmother, maternal grandfather, maternal grandmother.
     */
    private void initRelationOptions() {
        relationOptions.clear();
        HashMap<String, Object> hashMap0 = new HashMap<String, Object>();
        hashMap0.put("relation", "爸爸");
        relationOptions.add(hashMap0);
        HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
        hashMap1.put("relation", "妈妈");
        relationOptions.add(hashMap1);
        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        hashMap2.put("relation", "爷爷");
        relationOptions.add(hashMap2);
        HashMap<String, Object> hashMap3 = new HashMap<String, Object>();
        hashMap3.put("relation", "奶奶");
        relationOptions.add(hashMap3);
        HashMap<String, Object> hashMap4 = new HashMap<String, Object>();
        hashMap4.put("relation", "外公");
        relationOptions.add(hashMap4);
        HashMap<String, Object> hashMap5 = new HashMap<String, Object>();
        hashMap5.put("relation", "外婆");
        relationOptions.add(hashMap5);
    }

    /**
     * Shown for server state 2. The popup is created non-focusable and not outside-touchable, so
     * only its two buttons act on it. The message names the child typed in the form.
     */
    private void showDuplicateParentDialog(final String phone, final long dbid) {
        View popupWindowView = LayoutInflater.from(appContext).inflate(R.layout.popupwindow_select, null);
        TextView selectTitle = (TextView) popupWindowView.findViewById(R.id.select_title);
        TextView selectMessage = (TextView) popupWindowView.findViewById(R.id.select_message);
        TextView textCancle = (TextView) popupWindowView.findViewById(R.id.text_cancle);
        TextView textAscertain = (TextView) popupWindowView.findViewById(R.id.text_ascertain);
        selectTitle.setText("提示");
        selectMessage.setText("班级中已有" + editFounderName.getText() + "的家长，验证是否为一家人或联系老师");
        textCancle.setText("取消");
        textCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                relClassesIdentity.setClickable(true);
                relClassesRelation.setClickable(true);
                buttonAscertain.setClickable(true);
                // setFocusableInTouchMode(true) also makes the view focusable. Running it before
                // requestFocus matters, because a view that is not focusable cannot take focus.
                editFounderName.setFocusableInTouchMode(true);
                editFounderName.setFocusable(true);
                editFounderName.requestFocus();
            }
        });
        textAscertain.setText("确定");
        textAscertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ValidateActivity.class);
                String name = editFounderName.getText().toString();
                String relationship = textClassesRelation.getText().toString();
                try {
                    intent.putExtra("dcid", classInfo.getLong("dcid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("phone", phone);
                intent.putExtra("dbid", dbid);
                intent.putExtra("name", name);
                intent.putExtra("relationship", relationship);
                startActivityForResult(intent, 0);
            }
        });
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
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
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * The request code is not checked; ValidateActivity is the only activity started for a result
     * here. Result 1 rebuilds the same extras as a direct join and finishes with 1.
     * cancelResultCode finishes with 0. Any other code leaves the dialog showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            Intent intent = new Intent();
            try {
                intent.putExtra("dcid", classInfo.getLong("dcid"));
                intent.putExtra("cname", classInfo.getString("cname"));
                if ("我是家长".equals(textClassesIdentity.getText().toString())) {
                    intent.putExtra("theName", editFounderName.getText().toString() + "的" + textClassesRelation.getText().toString());
                } else {
                    intent.putExtra("theName", editFounderName.getText().toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog, or whichever popup was last stored, is dismissed before finishing, so no
            // popup is left attached to the closing window.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            setResult(1, intent);
            finish();
        } else if (resultCode == cancelResultCode) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            setResult(0);
            finish();
        }
    }

    /**
     * Pauses the MobclickAgent analytics session, paired with the onResume call below.
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Resumes the MobclickAgent analytics session each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}
