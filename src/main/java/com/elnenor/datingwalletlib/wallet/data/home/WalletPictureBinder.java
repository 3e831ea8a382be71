/*
 * Binds picture entries into RecyclerView rows for the multitype adapter. onCreateViewHolder
 * inflates the row and stores the parent ViewGroup. onBindViewHolder then loads the image with
 * Glide from that parent's context, sizes the divider from the bean's layout type and wires a
 * click that hands the bean to a BannerClickListener. A holder must be created before any bind,
 * because the Glide context comes from the stored parent. A static flag shared by every instance
 * can mute these clicks.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.bumptech.glide.Glide;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import me.drakeet.multitype.ItemViewBinder;

public class WalletPictureBinder extends ItemViewBinder<WalletPictureBean, WalletPictureBinder.PictureViewHolder> {
    private BannerClickListener clickListener;
    /**
     * Set in onCreateViewHolder and used as the Glide context in onBindViewHolder; it is null
     * until the first holder is created.
     */
    private ViewGroup parent;

    // Shared switch for all picture items; clicks are ignored while false
    private static boolean clickEnabled = true;
    /**
     * Affects every binder instance at once, including listeners already attached, because each
     * click reads the flag when it fires.
     */
    public static void setClickEnabled(boolean enabled){
        clickEnabled=enabled;
        Logger2.debug("isClick","WalletPictureBindView: "+clickEnabled);
    }


    public WalletPictureBinder(BannerClickListener pictureClickListener) {
        this.clickListener = pictureClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull PictureViewHolder pictureViewHolder, @NonNull WalletPictureBean pictureBean) {


        Glide.with(parent.getContext()).load(pictureBean.getImageUrl())
                .into(pictureViewHolder.pictureView);
        // A new LayoutParams is set on every bind, so a recycled row never keeps the previous
        // item's height; layoutType 1 gives 40 pixels, and 0 or 2 give 20.
        if (pictureBean.getLayoutType() == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,40);
            pictureViewHolder.dividerView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20);
            pictureViewHolder.dividerView.setLayoutParams(params);
        }
        pictureViewHolder.pictureView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at click time, not at bind time, so turning it off also
                // silences rows already on screen; a null listener makes the tap do nothing.
                if (clickEnabled&&clickListener != null) {
                    clickListener.onBannerClick(pictureBean);
                }
            }
        }));
    }

    @NonNull
    @Override
    protected PictureViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        parent = viewGroup;
        return new PictureViewHolder(layoutInflater.inflate(ResourceIds2.walletPictureItem, viewGroup, false));
    }

    /**
     * Looks up the image and divider views once per inflated row, so binds reuse them.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private View dividerView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(ViewIds.walletPictureImage);
            dividerView = itemView.findViewById(ViewIds.walletPictureDivider);
        }
    }
}
