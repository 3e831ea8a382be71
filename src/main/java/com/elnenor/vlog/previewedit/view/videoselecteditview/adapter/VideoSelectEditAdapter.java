/*
 * Supplies the rows of the clip strip: a blank spacer, a header tile, one thumbnail tile per
 * Image, an end tile and a second blank spacer, so the row count is the image count plus 4.
 * onCreateViewHolder builds each view in code by type, and MyViewHolder keeps that type for
 * onBindViewHolder. Binding fills the header and end text from PreviewEditState and the listener,
 * or loads a thumbnail with Glide and shows its clip duration. Taps on the header, a clip or the
 * end tile go to AdapterActionListener. Item is public because VideoSelectItemCallBack resizes its
 * avatarView during a drag.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.utils.TimeFormatUtils;
import com.elnenor.vlog.previewedit.view.AvatarImageView;
import com.elnenor.vlog.previewedit.view.AvatarTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoSelectEditAdapter extends RecyclerView.Adapter<VideoSelectEditAdapter.MyViewHolder> {


    /**
     * Holds the list passed to setImages; clip rows map to it with an offset of 2.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private AdapterActionListener actionListener;
    /**
     * Thumbnail size. VideoSelectItemCallBack restores getRealPixel(160) and getRealPixel(140) as
     * literals after a drag, so those numbers must change together with these.
     */
    private final int itemWidth = DisplayUtils.getRealPixel(160);
    private final int itemHeight = DisplayUtils.getRealPixel(140);
    /**
     * Gap between neighbouring tiles; each tile takes half of it as its left and its right margin.
     */
    private final int spacing = DisplayUtils.getRealPixel(6);

    public VideoSelectEditAdapter(Context context) {

    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    /**
     * Types: 1 is the left spacer at position 0, 3 the header at 1, 5 a clip in between, 4 the end
     * view at total minus 2 and 2 the right spacer at the last position. With 2 images the total
     * is 6, and positions 0 to 5 get 1, 3, 5, 5, 4, 2. With no images, positions 2 and 3 become
     * the end view and the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 3;
        } else if (position == getTotalCount() - 1) {
            return 2;
        } else if (position == getTotalCount() - 2) {
            return 4;
        } else {
            return 5;
        }
    }

    public int getTotalCount() {
        return images.size() + 4;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.itemView.setVisibility(View.VISIBLE);
        if (holder.getViewType() == 2) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (PreviewEditState.isTailEnabled()) {
                // The right spacer is half the screen width when the tail is on. Otherwise it
                // shrinks by itemWidth plus getRealPixel(6), which is about the width the end tile
                // takes.
                lp.width = (int) (DisplayUtils.screenWidth / 2f);
            } else {
                lp.width = (int) (DisplayUtils.screenWidth / 2f) - itemWidth - DisplayUtils.getRealPixel(6);
            }
        } else if (holder.getViewType() == 3) {
            if (holder.itemView instanceof HeaderView) {
                // Header text is shown only when clipping is enabled and a listener exists;
                // otherwise null makes the header show its tap hint.
                if (PreviewEditState.isClipEnabled() && actionListener != null) {
                    ((HeaderView) holder.itemView).setHeaderText(actionListener.getHeaderText());
                } else {
                    ((HeaderView) holder.itemView).setHeaderText(null);
                }
                // Click listeners are set again on every bind because views are recycled, and the
                // handlers read actionListener at click time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeaderClick();
                        }
                    }
                });
            }
        } else if (holder.getViewType() == 4) {
            if (holder.itemView instanceof EndView) {
                ((EndView) holder.itemView).setEndText(PreviewEditState.isTailEnabled() ? PreviewEditState.getEndText() : null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onEndClick();
                        }
                    }
                });
            }
        } else if (holder.itemView instanceof Item) {
            // Clip rows are positions 2 to images.size() + 1, so this guard keeps position - 2 a
            // valid image index. With 3 images, positions 2, 3 and 4 read images 0, 1 and 2.
            if (images.size() + 2 > position) {
                Glide.with(holder.itemView.getContext())
                        .load(images.get(position - 2).getPath())
                        .override(itemWidth, itemHeight)
                        .into(((Item) holder.itemView).avatarView);
                ((Item) holder.itemView).iconView.setVisibility(images.get(position - 2).isVideo() ? View.GONE : View.VISIBLE);
                ((Item) holder.itemView).setTime(images.get(position - 2).getClipDuration());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            // The position is read at click time, so it reflects moves the adapter
                            // was notified of after this bind. It still counts the two leading
                            // rows, so the image index is this value minus 2.
                            actionListener.onClipClick(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View leftPlaceHolderView = new View(parent.getContext());
            // This spacer plus the header tile, which is itemWidth wide with half the gap on each
            // side, add up to half the screen width.
            leftPlaceHolderView.setLayoutParams(new ViewGroup.LayoutParams((int) (DisplayUtils.screenWidth / 2f) - itemWidth - spacing, ViewGroup.LayoutParams.MATCH_PARENT));
            return new MyViewHolder(leftPlaceHolderView, 1);
        } else if (viewType == 2) {
            View rightPlaceHolderView = new View(parent.getContext());
            rightPlaceHolderView.setLayoutParams(new ViewGroup.LayoutParams((int) (DisplayUtils.screenWidth / 2f), ViewGroup.LayoutParams.MATCH_PARENT));
            return new MyViewHolder(rightPlaceHolderView, 2);
        } else if (viewType == 3) {
            HeaderView headerView = new HeaderView(parent.getContext());
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new MyViewHolder(headerView, 3);
        } else if (viewType == 4) {
            EndView headerView = new EndView(parent.getContext());
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new MyViewHolder(headerView, 4);
        } else {
            Item itemView = new Item(parent.getContext());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Any type other than 1 to 4 becomes a clip tile.
            return new MyViewHolder(itemView, 5);
        }

    }

    /**
     * Keeps the type it was created with, so binding checks this value instead of working it out
     * again from the position.
     */
    protected class MyViewHolder extends RecyclerView.ViewHolder {
        private int viewType = 5;

        public MyViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * A null list is ignored and the current one is kept. Otherwise the caller's list is used
     * directly and the whole strip is rebound.
     */
    public void setImages(ArrayList<Image> images) {
        if (images != null) {
            this.images = images;
            notifyDataSetChanged();
        }
    }

    public void setActionListener(AdapterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Clip tile: a centred container holding the thumbnail, with a duration label and a picture
     * icon in a row near its bottom edge.
     */
    public class Item extends FrameLayout {
        private FrameLayout.LayoutParams layoutParams;
        public ImageView iconView;
        public TextView timeView;
        public AvatarImageView avatarView;
        private FrameLayout imageContainer = new FrameLayout(getContext());

        public Item(@NonNull Context context) {
            super(context);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Half the gap on each side puts one full gap between neighbouring tiles.
            layoutParams.leftMargin = (int) (spacing / 2f);
            layoutParams.rightMargin = (int) (spacing / 2f);
            layoutParams.gravity = Gravity.CENTER;
            addView(imageContainer, layoutParams);

            avatarView = new AvatarImageView(getContext());
            // avatarView gets its own layout params here, and the drag callback edits these to
            // enlarge and then restore the thumbnail.
            layoutParams = new FrameLayout.LayoutParams(itemWidth,
                    itemHeight);
            imageContainer.addView(avatarView, layoutParams);

            LinearLayout bottomContainer = new LinearLayout(getContext());
            bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // within the round thumbnail, not in its corner
            layoutParams.bottomMargin = DisplayUtils.getRealPixel(16);
            imageContainer.addView(bottomContainer, layoutParams);

            timeView = new TextView(getContext());
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            timeView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llLP.gravity = Gravity.CENTER_VERTICAL;
            bottomContainer.addView(timeView, llLP);

            iconView = new ImageView(getContext());
            iconView.setImageResource(R.drawable.ic_21_preview_edit_pic_icon);
            llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llLP.gravity = Gravity.CENTER_VERTICAL;
            bottomContainer.addView(iconView, llLP);

        }

        /**
         * Formats the duration with TimeFormatUtils and appends an S suffix.
         */
        public void setTime(long time) {
            String s = TimeFormatUtils.formatSeconds(time);
            timeView.setText(s + "S");
        }
    }


    /**
     * Header tile: one-line text, a tap hint and an empty-state row stacked in one frame, with
     * setHeaderText choosing which of them shows.
     */
    private class HeaderView extends FrameLayout {
        private FrameLayout.LayoutParams layoutParams;
        private AvatarTextView textView, hintView;
        private LinearLayout emptyLayout;

        public HeaderView(@NonNull Context context) {
            super(context);

            FrameLayout fl = new FrameLayout(getContext());
            layoutParams = new FrameLayout.LayoutParams(itemWidth,
                    itemHeight);
            layoutParams.leftMargin = (int) (spacing / 2f);
            layoutParams.rightMargin = (int) (spacing / 2f);
            layoutParams.gravity = Gravity.CENTER;
            addView(fl, layoutParams);

            textView = new AvatarTextView(getContext());
            textView.setLines(1);
            textView.setPadding(DisplayUtils.getRealPixel(20), 0, DisplayUtils.getRealPixel(20), 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl.addView(textView, layoutParams);


            hintView = new AvatarTextView(getContext());
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            hintView.setGravity(Gravity.CENTER);
            hintView.setText(R.string.preview_edit_edit_header_click_tip);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl.addView(hintView, layoutParams);


            emptyLayout = new LinearLayout(getContext());
            emptyLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            fl.addView(emptyLayout, layoutParams);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_21_preview_edit_header);
            imageView.setColorFilter(0xff999999);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            emptyLayout.addView(imageView, lParams);

            TextView textView = new TextView(getContext());
            textView.setText(R.string.preview_edit_edit_header_empty_tip);
            textView.setTextColor(0xffA5A5A5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            emptyLayout.addView(textView, lParams);
        }

        /**
         * Null shows only the hint. An empty string or a single space shows only the empty row.
         * Any other text is shown with the hint and the empty row hidden.
         */
        public void setHeaderText(String headerText) {
            if (headerText != null) {
                if (headerText.isEmpty() || headerText.equals(" ")) {
                    hintView.setVisibility(View.GONE);
                    textView.setText("");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                    textView.setText(headerText);
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                hintView.setVisibility(View.VISIBLE);
                textView.setText("");
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * End tile: up to two lines of text, a tap tip and an empty-state row, with setEndText
     * choosing which of them shows.
     */
    private class EndView extends FrameLayout {
        private FrameLayout.LayoutParams layoutParams;
        private AvatarTextView textView;
        private TextView tipView;
        private LinearLayout emptyLayout;

        public EndView(@NonNull Context context) {
            super(context);
            // Unlike the header, the text view itself carries the tile size and margins here, with
            // no inner frame.
            textView = new AvatarTextView(getContext());
            textView.setPadding(DisplayUtils.getRealPixel(20), 0, DisplayUtils.getRealPixel(20), 0);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            layoutParams = new FrameLayout.LayoutParams(itemWidth,
                    itemHeight);
            layoutParams.leftMargin = (int) (spacing / 2f);
            layoutParams.rightMargin = (int) (spacing / 2f);
            layoutParams.gravity = Gravity.CENTER;
            addView(textView, layoutParams);

            tipView = new TextView(getContext());
            tipView.setTextColor(Color.WHITE);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tipView.setGravity(Gravity.CENTER);
            tipView.setText(R.string.preview_edit_edit_end_click_tip);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(tipView, layoutParams);


            emptyLayout = new LinearLayout(getContext());
            emptyLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(emptyLayout, layoutParams);

            ImageView imageView = new ImageView(getContext());
            imageView.setColorFilter(0xff999999);
            imageView.setImageResource(R.drawable.ic_21_preview_edit_end);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            emptyLayout.addView(imageView, lParams);

            TextView textView = new TextView(getContext());
            textView.setText(R.string.preview_edit_edit_end_empty_tip);
            textView.setTextColor(0xffA5A5A5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            emptyLayout.addView(textView, lParams);
        }

        /**
         * Null shows only the tip, an empty string only the empty row, and other text shows that
         * text. Unlike the header, a single space counts as text here.
         */
        public void setEndText(String endText) {
            if (endText != null) {
                if (endText.isEmpty()) {
                    tipView.setVisibility(GONE);
                    emptyLayout.setVisibility(VISIBLE);
                    textView.setText("");
                } else {
                    tipView.setVisibility(GONE);
                    emptyLayout.setVisibility(GONE);
                    textView.setText(endText);
                }
            } else {
                tipView.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                textView.setText("");
            }
        }

    }


    /**
     * Receives the strip's taps. onClipClick gets the adapter position, which is the image index
     * plus 2, and getHeaderText is asked on every header bind while clipping is enabled.
     */
    public interface AdapterActionListener {
        void onHeaderClick();

        void onClipClick(int pos);

        void onEndClick();

        String getHeaderText();
    }
}
