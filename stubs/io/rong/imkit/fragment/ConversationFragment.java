// Stand-in for Rong Cloud IMKit's ConversationFragment, which the conversation layout holds: a
// plain input and send button. A send hands the text message to RongIM, which passes it to the
// registered send listener; there is no chat server, so no message list is shown.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.BOTTOM);
        final EditText input = new EditText(getContext());
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0) {
                    return;
                }
                // The target is the conversation Uri's targetId, as RongIM.startConversation built it
                String targetId = getActivity().getIntent().getData().getQueryParameter("targetId");
                RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)));
                input.setText("");
            }
        });
        bar.addView(send);
        return bar;
    }
}
