/*
 * Plain field holder for one gift message row, including a Lottie animation view in a FrameLayout
 * container, plus the bound message and position.
 */
package com.elnenor.socialitylib.chat;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.imsdk.mqtt.entity.ChatMessage;

public class GiftMessageHolder {
    public ChatMessage message;
    public ImageView avatarView;
    public LinearLayout rootLayout;
    public int position;
    public TextView contentText;
    public FrameLayout giftContainer;
    public LottieAnimationView animationView;
}
