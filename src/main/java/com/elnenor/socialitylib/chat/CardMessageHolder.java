/*
 * Plain field holder for one card message row: its views, the bound ChatMessage and the row
 * position, with no logic of its own.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imsdk.mqtt.entity.ChatMessage;

public class CardMessageHolder {
    public ImageView avatarView;
    public ImageView statusIcon;
    public ChatMessage message;
    public ImageView iconView;
    public RelativeLayout rootLayout;
    public int position;
    public TextView titleText;
    public LinearLayout contentLayout;
    public ImageView coverView;
}
