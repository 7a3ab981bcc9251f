/*
 * Handles a tap on a comment row. It reads the tapped comment, opens the shared input bar with a
 * "回复" hint naming that comment's author, and points the submit button at a ReplySubmitListener
 * carrying the comment. The submit button keeps only its latest listener, so the last row tapped
 * is the target.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReplyItemClickListener implements AdapterView.OnItemClickListener {
    final DynamicPushActivity.DynamicAdapter adapter;
    final JSONArray comments;
    final DynamicPushActivity.DynamicAdapter.DynamicHolder holder;

    ReplyItemClickListener(DynamicPushActivity.DynamicAdapter adapter, JSONArray comments, DynamicPushActivity.DynamicAdapter.DynamicHolder holder) {
        this.adapter = adapter;
        this.comments = comments;
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes the same array the row's CommentAdapter shows, so it maps directly
            // to the tapped comment. If the entry is not an object or has no "name", the error is
            // printed and the bar stays closed.
            JSONObject reply = comments.getJSONObject(position);
            String username = reply.getString("name");
            adapter.activity.commentView.setVisibility(View.VISIBLE);
            adapter.activity.edit.setHint("回复" + username);
            adapter.activity.edit.setFocusable(true);
            adapter.activity.edit.setFocusableInTouchMode(true);
            adapter.activity.edit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            adapter.activity.submit.setOnClickListener(new ReplySubmitListener(this, reply));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
