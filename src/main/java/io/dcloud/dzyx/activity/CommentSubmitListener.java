/*
 * Sends a new comment on a post when the shared submit button is pressed. Empty input does
 * nothing. Otherwise it toggles the keyboard, clears and hides the input bar, and posts the post
 * id, user id, class id and text to the comment endpoint. The answer goes to
 * CommentSubmitCallback, which reaches the row's holder and comment array through clickListener.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.util.Constants;

import org.json.JSONException;

class CommentSubmitListener implements View.OnClickListener {
    final CommentClickListener clickListener;

    CommentSubmitListener(CommentClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if ("".equals(clickListener.adapter.activity.edit.getText().toString())) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) clickListener.adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is read before setText("") clears the field; in the other order an empty
        // comment would be sent.
        String content = clickListener.adapter.activity.edit.getText().toString();
        clickListener.adapter.activity.edit.setText("");
        clickListener.adapter.activity.commentView.setVisibility(View.GONE);
        String url = Constants.BASE_URL + "noticeAction_insertDynamicComment.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // The post id is taken from the post object. If the key is missing, the error is
            // printed and the request still goes out without it.
            params.put("dnid", clickListener.comment.getLong("dnid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("duid", clickListener.adapter.activity.userId);
        params.put("dcid", clickListener.adapter.activity.dcId);
        params.put("content", content);
        httpClient.post(url, params, new CommentSubmitCallback(this));
    }
}
