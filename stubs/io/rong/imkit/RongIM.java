// Stand-in for Rong Cloud IMKit's RongIM. No chat server here: connect() answers locally, a
// conversation opens the app's own conversation screen through the rong:// Uri, and a message
// sent from its ConversationFragment goes to the registered send listener and no further, so the
// chat settings have nothing to act on. fireConnectionStatus is a hook for tests.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final String TAG = "RongIM";
    private static final RongIM instance = new RongIM();
    private static RongIMClient.ConnectionStatusListener statusListener;
    private OnSendMessageListener sendListener;

    /** Why a send failed; no server refuses a send here, so none is ever reported. */
    public enum SentMessageErrorCode {
        ;

        public String getMessage() {
            return name();
        }
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** A non-empty token counts as accepted; the user id reported is the token itself (no server to resolve it). */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null && token.length() > 0) {
                    changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    if (callback != null) callback.onSuccess(token);
                } else {
                    changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    if (callback != null) callback.onTokenIncorrect();
                }
            }
        });
        return instance;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Test hook: reports a connection status change to the registered listener (e.g. KICKED_OFFLINE_BY_OTHER_CLIENT). */
    public static void fireConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        changeStatus(status);
    }

    private static void changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    /** Opens the conversation screen registered for rong://<package>/conversation/<type>. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void enableUnreadMessageIcon(boolean enable) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    /** Hands the message to the send listener, which may replace it or drop it (null), then reports it sent. */
    public void sendMessage(Message message) {
        if (sendListener != null) {
            message = sendListener.onSend(message);
            if (message != null) {
                sendListener.onSent(message, null);
            }
        }
    }
}
