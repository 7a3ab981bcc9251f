/*
 * Sends a reply to a comment, using the same endpoint as a new comment plus druid, the id of the
 * author being replied to. Empty input does nothing. Otherwise the text is taken, the bar is
 * cleared and hidden, and the request goes out with ReplySubmitCallback, which reaches the row
 * through itemClick.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

class ReplySubmitListener implements View.OnClickListener {
    final ReplyItemClickListener itemClick;
    final JSONObject reply;

    ReplySubmitListener(ReplyItemClickListener clickListener, JSONObject comment) {
        itemClick = clickListener;
        reply = comment;
    }

    @Override
    public void onClick(View v) {
        if ("".equals(itemClick.adapter.activity.edit.getText().toString())) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) itemClick.adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is read before setText("") clears the field; in the other order an empty reply
        // would be sent.
        String content = itemClick.adapter.activity.edit.getText().toString();
        itemClick.adapter.activity.edit.setText("");
        itemClick.adapter.activity.commentView.setVisibility(View.GONE);
        String url = Constants.BASE_URL + "noticeAction_insertDynamicComment.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // The post id and the replied-to author's id both come from the tapped comment. If a
            // key is missing, the error is printed, the remaining keys are skipped and the request
            // still goes out.
            params.put("dnid", reply.getLong("dnid"));
            params.put("druid", reply.getLong("duid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("duid", itemClick.adapter.activity.userId);
        params.put("dcid", itemClick.adapter.activity.dcId);
        params.put("content", content);
        httpClient.post(url, params, new ReplySubmitCallback(this));
    }
}
