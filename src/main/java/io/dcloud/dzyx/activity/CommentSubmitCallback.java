/*
 * Handles the server's answer to a new comment on a post. When s is 1, the returned "comm" object
 * is appended to the post's comment array, a new CommentAdapter is set on the row's list and the
 * list is shown, since it is hidden while a post has no comments. Other codes and parse errors
 * change nothing, and a network failure shows a toast.
 */
package io.dcloud.dzyx.activity;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentSubmitCallback extends AsyncHttpResponseHandler {
    final CommentSubmitListener listener;

    CommentSubmitCallback(CommentSubmitListener listener) {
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
                listener.clickListener.comments.put(newComment);
                // CommentAdapter is a non-static inner class, so it must be created through the
                // activity instance.
                DynamicPushActivity.CommentAdapter commentAdapter = listener.clickListener.adapter.activity.new CommentAdapter(listener.clickListener.comments);
                listener.clickListener.holder.commentList.setAdapter(commentAdapter);
                listener.clickListener.holder.commentList.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Toast.makeText(listener.clickListener.adapter.context, "网络连接失败", Toast.LENGTH_SHORT).show();
    }
}
