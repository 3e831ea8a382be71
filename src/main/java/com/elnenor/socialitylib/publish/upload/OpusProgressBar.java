/*
 * Compound row showing the state of one pending post: up to three thumbnails, a video marker, a
 * status line, a thin progress bar, and resend and delete buttons. setSendData binds a
 * PostOpusManagerV2.PostOpusInfo, and updateProgress does nothing until that has happened. For
 * image posts, progress updates turn the fraction into a count of uploaded images. showFailed and
 * showSending switch the row between the failure and in-progress looks. The resendEnabled flag is
 * set when failure is shown and cleared when a resend starts, which stops repeated taps from
 * restarting the post. Delete goes through a bottom popup that cancels this info and every post in
 * the manager.
 */
package com.elnenor.socialitylib.publish.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.link.OnLinkClickListener;

public class OpusProgressBar extends RelativeLayout {
    public HorizontalProgressBar progressBar;
    public RelativeLayout sendLayout;
    private TextView statusText;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LayoutInflater inflater;
    private ImageView videoIcon;
    private ImageView resendButton;
    private ImageView deleteButton;
    /**
     * Optional callbacks: cancelListener runs after a deletion completes, and resendListener runs
     * after a resend has been started.
     */
    OnLinkClickListener cancelListener;
    OnLinkClickListener resendListener;
    /**
     * Kept so that hide and dismissDialog can close the delete popup while it is open.
     */
    private BottomMenuPopup dialog;

    private PostOpusManagerV2.PostOpusInfo opusInfo;
    private boolean resendEnabled = false;

    public OpusProgressBar(Context context) {
        this(context, null);
    }

    public OpusProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpusProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        setClickListeners(context);
    }

    private void setClickListeners(final Context context) {
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless failure was shown, via showFailed or setSendData with
                // state 3.
                if (!resendEnabled) {
                    return;
                }
                if (!ViewUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, context.getString(StringRes2.network_unavailable), Toast.LENGTH_SHORT);
                    return;
                }
                // Cleared before posting, so a second tap before the next failure does nothing. If
                // opusInfo is null the flag also stays false until failure is shown again.
                resendEnabled = false;
                if (opusInfo != null) {
                    PostOpusManagerV2.getInstance(context.getApplicationContext()).startPost(getContext(), opusInfo);
                    showSending();
                    if (resendListener != null) {
                        resendListener.onClick(v);
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (opusInfo == null) {
                    return;
                }
                // A new popup is built on each tap, and the field always points at the latest one.
                dialog = new BottomMenuPopup(getContext());
                dialog.addItem("删除", true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Checked again at item tap time, since the popup outlives the click that
                        // opened it.
                        if (opusInfo == null) {
                            return;
                        }
                        opusInfo.cancel(getContext().getApplicationContext());
                        sendLayout.setVisibility(View.GONE);
                        // Besides this info's own cancel, every post queued in the manager is
                        // cancelled.
                        PostOpusManagerV2.getInstance(getContext().getApplicationContext()).cancelAll();
                        if (cancelListener != null) {
                            cancelListener.onClick(v);
                        }
                    }
                });
                dialog.show(v);
            }
        });
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root params are ignored. Instead it is added
        // below with full width and wrap-content height.
        View view = inflater.inflate(ResourceIds.layout_opus_progress, null);
        LayoutParams params = new LayoutParams(itemWidth, itemHeight);
        view.setBackgroundColor(Color.WHITE);
        addView(view, params);

        sendLayout = (RelativeLayout) view.findViewById(IdRes2.opus_send_layout);
        statusText = (TextView) view.findViewById(IdRes2.opus_status_text);
        thirdImage = (ImageView) view.findViewById(IdRes2.opus_third_image);
        secondImage = (ImageView) view.findViewById(IdRes2.opus_second_image);
        firstImage = (ImageView) view.findViewById(IdRes2.opus_first_image);
        videoIcon = (ImageView) view.findViewById(IdRes2.opus_video_icon);
        resendButton = (ImageView) view.findViewById(IdRes2.opus_resend_button);
        deleteButton = (ImageView) view.findViewById(IdRes2.opus_delete_button);
        progressBar = (HorizontalProgressBar) view.findViewById(IdRes2.opus_progress_bar);
        progressBar.setArcColor(getResources().getColor(ColorRes2.progress_color));

    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void updateProgress(int progress, int max) {
        if (opusInfo == null) {
            return;
        }

        // Treats 0 as 1 so the integer division below cannot divide by zero.
        if (max == 0) {
            max = 1;
        }

        if (opusInfo.type == 2) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }

        int pro = 0;
        int totalCount = 1;
        if (opusInfo != null && opusInfo.type == 1) {
            // 按进度折算已上传的图片张数
            pro = (opusInfo.imgs.size() * progress) / max;
            totalCount = opusInfo.imgs.size();
            if (pro > totalCount) {
                pro = totalCount;
            }
        }
        // An image post with an empty list leaves totalCount 0, so it is shown as 1 instead.
        if (totalCount == 0) {
            totalCount = 1;
        }
        // The denominator is padded by 10, so 100 of 100 fills only 100/110, about 91%, and the
        // bar never reaches the end here.
        progressBar.setProgressRatio(progress, max + 10);
        progressBar.setVisibility(View.VISIBLE);

        // For types other than 1, pro stays 0 and totalCount 1, so the text reads "0/1".
        statusText.setText("正在发布" + "   " + pro + "/" + totalCount);
        statusText.setTextColor(Color.BLACK);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
        // show always ends in the failure state, with resend enabled.
        showFailed();
    }

    public void showProgress(int progress, int max) {
        sendLayout.setVisibility(View.VISIBLE);
        updateProgress(progress, max);
    }

    public void showSending() {
        resendButton.setVisibility(View.GONE);
        statusText.setText("正在发布");
        statusText.setTextColor(Color.BLACK);
    }

    public void hide() {
        sendLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
        dismissDialog();
    }

    public void showFailed() {
        resendEnabled = true;
        resendButton.setVisibility(View.VISIBLE);
        statusText.setText("发布失败");
        // Reset before hiding so the bar starts empty the next time it becomes visible.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        statusText.setTextColor(0xFFFF6666);
    }

    public void setOnCancelClick(OnLinkClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnResendClick(OnLinkClickListener listener) {
        this.resendListener = listener;
    }

    public void setResendVisiable(int visibility) {
        resendButton.setVisibility(visibility);
    }

    public void setSendData(PostOpusManagerV2.PostOpusInfo opusInfo) {
        sendLayout.setVisibility(View.VISIBLE);
        this.opusInfo = opusInfo;
        resendButton.setVisibility(View.GONE);
        // State 5 shows the in-progress text and state 3 shows failure. Any other state leaves the
        // status text and flag as they were.
        if (opusInfo.mState == 5) {
            resendEnabled = false;
            statusText.setText("正在发布");
            statusText.setTextColor(Color.BLACK);
        } else if (opusInfo.mState == 3) {
            resendButton.setVisibility(View.VISIBLE);
            resendEnabled = true;
            statusText.setTextColor(0xFFFF6666);
            statusText.setText("发布失败");
            progressBar.setVisibility(View.GONE);
        }

        // Type values other than 0, 1 and 2 leave thumbnail and marker visibility unchanged.
        if (opusInfo.type == 0) {
            thirdImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            firstImage.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
        } else if (opusInfo.type == 1) {
            firstImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            thirdImage.setVisibility(View.GONE);

            // Only the first three entries get a thumbnail, and any later images are skipped. Each
            // one is decoded from its local path, sampled to about 76dp.
            for (int i = 0; i < opusInfo.imgs.size(); i++) {
                if (i == 0) {
                    firstImage.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ViewUtils.decodeSampledBitmap(opusInfo.imgs.get(0).imgPath, ViewUtils.dpToPx(76));
                    firstImage.setImageBitmap(bitmap);
                } else if (i == 1) {
                    secondImage.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ViewUtils.decodeSampledBitmap(opusInfo.imgs.get(1).imgPath, ViewUtils.dpToPx(76));
                    secondImage.setImageBitmap(bitmap);
                } else if (i == 2) {
                    thirdImage.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ViewUtils.decodeSampledBitmap(opusInfo.imgs.get(2).imgPath, ViewUtils.dpToPx(76));
                    thirdImage.setImageBitmap(bitmap);
                }
            }
            videoIcon.setVisibility(View.GONE);
        } else if (opusInfo.type == 2) {
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.GONE);
            thirdImage.setVisibility(View.GONE);
            // Type 2 reads the first list entry, so the list must hold at least one item.
            Bitmap bitmap = ViewUtils.decodeSampledBitmap(opusInfo.imgs.get(0).imgPath, ViewUtils.dpToPx(76));
            firstImage.setImageBitmap(bitmap);
            videoIcon.setVisibility(View.VISIBLE);
        }
    }


}
