/*
 * Handles the server's answer to a reply. When s is 1, the returned comment is appended to the
 * post's comment array and a new CommentAdapter is set on the row's list. Other codes and parse
 * errors change nothing, and a network failure shows a toast.
 */
package io.dcloud.dzyx.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ReplySubmitCallback extends AsyncHttpResponseHandler {
    final ReplySubmitListener listener;

    ReplySubmitCallback(ReplySubmitListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject obj = new JSONObject(new String(responseBody));
            int returnCode = obj.getInt("s");
            if (returnCode == 1) {
                JSONObject newComment = obj.getJSONObject("comm");
                listener.itemClick.comments.put(newComment);
                // Unlike the comment callback, this one leaves visibility alone: a reply starts
                // from a tapped comment row, so the list is already shown.
                DynamicPushActivity.CommentAdapter commentAdapter = listener.itemClick.adapter.activity.new CommentAdapter(listener.itemClick.comments);
                listener.itemClick.holder.commentList.setAdapter(commentAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Toast.makeText(listener.itemClick.adapter.context, "网络连接失败", Toast.LENGTH_SHORT).show();
    }
}
