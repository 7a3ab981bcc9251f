/*
 * Opens a RongIM chat screen and copies each sent message to the app's server. The title comes
 * from the "title" query parameter of the launch URI. initToolbar sets the current user from
 * stored preferences and installs a send listener. For each outgoing message, the listener posts
 * the sender id, target id and encoded content on a new thread, while RongIM goes on sending the
 * message unchanged. onDestroy removes the listener.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Application context used for preference reads and toasts, including from the worker thread.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("Conversation", this);

        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");

        // The activity must be started with a data URI, and the title is read from its "title"
        // query parameter.
        toolbarTitle.setText(getIntent().getData().getQueryParameter("title"));

        setSupportActionBar(toolbar);

        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout imgBack = (LinearLayout) view.findViewById(R.id.lin_back);
        Drawable icon = CommonUtils.captureViewAsDrawable(imgBack, this);
        toolbar.setNavigationIcon(icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);
        // The user id is kept in preferences as a long and turned into a string, the form UserInfo
        // expects.
        String userId = String.valueOf(PrefUtils.getLong(context, "duid"));
        String nickName = PrefUtils.getString(context, "nickName");
        Uri userPortraitUri = Uri.parse(PrefUtils.getString(context, "headimg"));
        UserInfo userInfo = new UserInfo(userId, nickName, userPortraitUri);
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        // Asks RongIM to attach the current user info set above to outgoing messages.
        RongIM.getInstance().setMessageAttachedUserInfo(true);

        // The listener is set on the shared RongIM instance rather than on this view, so it
        // outlives the screen unless onDestroy removes it.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(final Message message) {
                // A separate thread is used because SyncHttpClient blocks its caller, and onSend
                // must return at once for sending to continue.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = Constants.BASE_URL+"appChatAction_saveDataNew.action";
                        SyncHttpClient client = new SyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("msgtype", PrefUtils.getLong(context, "duid"));
                        params.put("suid", PrefUtils.getLong(context, "duid"));
                        params.put("ruid", message.getTargetId());
                        // The message content is encoded to bytes and then turned into a string
                        // with the platform default charset.
                        params.put("data", new String(message.getContent().encode()));
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(new String(bytes));
                                    jsonObject.getInt("s");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // The failure callback runs on the worker thread, so the toast is
                                // posted to the UI thread.
                                ConversationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }).start();
                // Returning the original message lets RongIM send it unchanged; the server copy is
                // made in parallel and does not delay the send.
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                // A null error code means the send succeeded, so only failures are logged.
                if(sentMessageErrorCode != null) {
                    Log.e("SentMessageErrorCode---", sentMessageErrorCode.getMessage());
                }
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The global listener is cleared before super.onDestroy, so it no longer refers to this
        // activity once it is gone.
        RongIM.getInstance().setSendMessageListener(null);
        super.onDestroy();
    }
}
