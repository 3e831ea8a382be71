package com.elnenor.socialitylib.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnenor.socialitylib.base.BaseActivity;
import app.dialog.UserPrefs;
import com.imsdk.mqtt.entity.ChatMessage;

public class ImTestActivity extends BaseActivity implements ChatCallbacks.ChatListener {
    /**
     * Built in onCreate from this activity and the fixed receiverId.
     */
    ChatClient chatClient;
    Button extraButton;
    EditText messageInput;
    Button sendButton;
    String receiverId = "7001595";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the extra is read but not used; the fixed receiver id stays
        getIntent().getStringExtra("RECEIVER_ID");
        // The activity itself is passed in, and it implements ChatCallbacks.ChatListener.
        chatClient = new ChatClient(this, receiverId);
    }

    /**
     * Matches the clicked view against the button fields by reference, so only those exact
     * instances trigger an action.
     */
    public void onClick(View view) {
        if (view == sendButton) {
            String content = messageInput.getText().toString();

            ChatMessage message = new ChatMessage();
            // Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
            message.time = System.currentTimeMillis() / 1000;
            message.senderId = UserPrefs.getUserId(this);
            message.senderType = "client";
            message.content = content;
            message.receiver = receiverId;
            // The session is keyed by the peer's id, so one-to-one chats with the same receiver
            // share a session.
            message.sessionId = receiverId;
            message.receiverType = "client";
            message.msgType = "text";

            // The text was already copied into content, so clearing the field first does not
            // affect the message.
            messageInput.setText("");

            chatClient.sendMessage(message);

        } else if (view == extraButton) {

        }
    }
}
