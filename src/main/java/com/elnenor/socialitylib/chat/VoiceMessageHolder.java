/*
 * Plain field holder for a voice message row: layouts, time text and avatar, int width and height,
 * and the bound message and position.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imsdk.mqtt.entity.ChatMessage;

public class VoiceMessageHolder {
    public int width;
    public LinearLayout contentLayout;
    public RelativeLayout rootLayout;
    public TextView timeText;
    public int position;
    public ImageView avatarView;
    public int height;
    public ChatMessage message;
}
