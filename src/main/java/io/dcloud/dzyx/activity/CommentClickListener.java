/*
 * Handles a tap on a post's comment link. It opens the activity's shared input bar, focuses the
 * field, toggles the soft keyboard and points the shared submit button at a new
 * CommentSubmitListener bound to this post. Each tap replaces the submit button's listener, so
 * only the last tapped post is the target.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentClickListener implements View.OnClickListener {
    final DynamicPushActivity.DynamicAdapter adapter;
    final long dnid;
    final JSONObject comment;
    /**
     * The post's own dcList array, shared with its row's CommentAdapter; the submit callback
     * appends to it, so a new comment lands in the post data the activity keeps.
     */
    final JSONArray comments;
    final DynamicPushActivity.DynamicAdapter.DynamicHolder holder;

    CommentClickListener(DynamicPushActivity.DynamicAdapter adapter, long dnid, JSONObject comment, JSONArray comments, DynamicPushActivity.DynamicAdapter.DynamicHolder holder) {
        this.adapter = adapter;
        this.dnid = dnid;
        this.comment = comment;
        this.comments = comments;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A dnid of 0 marks the local placeholder added right after publishing, before the server
        // has returned the stored post, so commenting is refused until that placeholder is
        // replaced.
        if (dnid > 0) {
            adapter.activity.commentView.setVisibility(View.VISIBLE);
            adapter.activity.edit.setHint("评论");
            adapter.activity.edit.setFocusable(true);
            adapter.activity.edit.setFocusableInTouchMode(true);
            adapter.activity.edit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            adapter.activity.submit.setOnClickListener(new CommentSubmitListener(this));
        } else {
            Toast.makeText(adapter.context, "正在提交动态请稍后", Toast.LENGTH_SHORT).show();
        }
    }
}
