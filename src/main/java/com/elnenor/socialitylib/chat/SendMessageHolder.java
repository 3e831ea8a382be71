/*
 * Plain field holder for a sent message row: layout, time, progress, status, image and body views,
 * and text actions named retry, copy and delete. It also holds the bound message, position, a
 * selected flag, a path string and a name text.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imsdk.mqtt.entity.ChatMessage;

public class SendMessageHolder {
    public RelativeLayout rootLayout;
    public TextView timeText;
    public LinearLayout bubbleLayout;
    public ProgressBar progressBar;
    public TextView statusText;
    public ImageView imageView;
    public TextView bodyText;
    public TextView retryText;
    public TextView copyText;
    public TextView deleteText;
    public int position;
    public ChatMessage message;
    public boolean selected;
    public String path;
    public TextView nameText;
}
