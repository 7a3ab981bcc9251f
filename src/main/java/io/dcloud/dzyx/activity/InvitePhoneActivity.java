/*
 * Invites a phone number into the class given by the "dcid" extra. Contacts are read only once
 * READ_CONTACTS is granted, either already at start or through the permission callback. Each row
 * holds a name and a digits-only number. Tapping a row fills the input field and sends the invite
 * at once, while the button sends the typed number with an empty name. Both paths go through
 * invite, which checks the number, disables the button during the request and turns the server's
 * "s" code into a toast.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从通讯录邀请加入班级：列出手机联系人，也可直接输入手机号，服务器向该号码发送邀请短信。
 */
public class InvitePhoneActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.button_invite)
    Button buttonInvite;
    @BindView(R.id.list_contacts)
    ListView listContacts;
    @BindView(R.id.text_empty)
    TextView textEmpty;

    private Context context;
    /**
     * Serves both as the SimpleAdapter's data and as the click lookup by position, so its order is
     * the row order on screen.
     */
    private ArrayList<HashMap<String, String>> contacts = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult so that only this screen's contacts request is handled
     * there.
     */
    private static final int CONTACTS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_phone);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("InvitePhone", this);
        initViews();
        // With the permission already granted, contacts load at once; otherwise loading waits for
        // the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST_CODE);
        }
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("通讯录邀请");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the contacts list directly, which holds because the adapter
                // is built from that same list.
                HashMap<String, String> contact = contacts.get(position);
                editPhone.setText(contact.get("phone"));
                // Sends immediately with the contact's cleaned number and name, without pressing
                // the button.
                invite(contact.get("phone"), contact.get("name"));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_REQUEST_CODE) {
            // An empty result array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(context, "未获得通讯录权限，请直接输入手机号", Toast.LENGTH_SHORT).show();
                // The list is still shown, empty, so the empty hint appears and the user can type
                // a number.
                showContacts();
            }
        }
    }

    // 读取手机联系人（姓名、号码）
    private void loadContacts() {
        // Clearing first keeps a repeated load from duplicating rows.
        contacts.clear();
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            // Asks for name and number sorted by display name. There is one row per phone number,
            // so a contact with two numbers appears twice.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    // Rows without a number are skipped, and a missing name falls back to the raw
                    // number.
                    if (number == null) {
                        continue;
                    }
                    HashMap<String, String> contact = new HashMap<>();
                    contact.put("name", name == null ? number : name);
                    // Keeps digits only: "(010) 1234-5678" becomes "01012345678". A number with no
                    // digits becomes empty and later fails the phone check in invite.
                    contact.put("phone", number.replaceAll("[^0-9]", ""));
                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when reading throws; the rows read before the error stay
            // in the list.
            if (cursor != null) {
                cursor.close();
            }
        }
        showContacts();
    }

    private void showContacts() {
        SimpleAdapter adapter = new SimpleAdapter(context, contacts, android.R.layout.simple_list_item_2,
                new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2});
        listContacts.setAdapter(adapter);
        // The empty hint shows exactly when no contact was loaded.
        textEmpty.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.button_invite)
    public void onViewClicked() {
        // Trims the typed text, so surrounding spaces do not fail the phone check.
        invite(editPhone.getText().toString().trim(), "");
    }

    private void invite(String phone, String name) {
        // Numbers rejected by CommonUtils.isPhoneNumber stop here with a toast, before any request
        // is sent.
        if (!CommonUtils.isPhoneNumber(phone)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the request ends so it cannot be sent twice; both callbacks turn it back
        // on, success doing so before parsing.
        buttonInvite.setClickable(false);
        String url = Constants.BASE_URL + "classAction_invitePhone.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The class id is read from the intent on each call and defaults to 0.
        params.put("dcid", getIntent().getLongExtra("dcid", 0L));
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("phone", phone);
        params.put("name", name);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                buttonInvite.setClickable(true);
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    int s = json.getInt("s");
                    // Code 1 means sent and clears the input field; 2 reports the user is already
                    // in the class; 3 reports the number was already invited; any other code gives
                    // a general failure toast.
                    if (s == 1) {
                        Toast.makeText(context, "邀请已发送", Toast.LENGTH_SHORT).show();
                        editPhone.setText("");
                    } else if (s == 2) {
                        Toast.makeText(context, "该用户已在班级中", Toast.LENGTH_SHORT).show();
                    } else if (s == 3) {
                        Toast.makeText(context, "已邀请过该号码", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                buttonInvite.setClickable(true);
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports page pause and resume to the analytics SDK; the two calls must stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
