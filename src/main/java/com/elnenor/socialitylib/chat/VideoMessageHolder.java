/*
 * Plain field holder for a video message row: layouts, cover, duration text, play and status
 * icons, plus the bound message and position.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imsdk.mqtt.entity.ChatMessage;

public class VideoMessageHolder {
    public ChatMessage message;
    public RelativeLayout rootLayout;
    public LinearLayout leftLayout;
    public ImageView coverView;
    public TextView durationText;
    public ImageView playIcon;
    public ImageView statusIcon;
    public int position;
    public LinearLayout contentLayout;
}
