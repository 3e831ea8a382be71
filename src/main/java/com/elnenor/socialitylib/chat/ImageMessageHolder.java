/*
 * Plain field holder for one image message row: root and content layouts, time text, image view,
 * bound message and position.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imsdk.mqtt.entity.ChatMessage;

public class ImageMessageHolder {
    public ChatMessage message;
    public RelativeLayout rootLayout;
    public TextView timeText;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public int position;
}
