/*
 * Shows TeachLineRes entries as cover tiles built as MoreLineItemView, two to a row. Each tile's
 * image and overlay are sized from the entry's ratio. Binding also sets the name, loads the cover
 * at that size and wires a delete button that reports to an OnItemDeleteListener.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.widget.MoreLineItemView;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.utils.DimensionScaler;

import java.util.List;

public class MoreLineViewImageAdapter extends BaseRecyclerAdapter<TeachLineRes, BaseRecyclerAdapter.BaseViewHolder> {

    private final Context context;
    private OnItemDeleteListener itemDeleteListener;


    public MoreLineViewImageAdapter(Context context, List<TeachLineRes> lineResList) {
        super(lineResList);
        this.context = context;
    }

    @Override
    protected View createItemView() {
        return new MoreLineItemView(context);
    }

    @Override
    protected void bindItem(final BaseRecyclerAdapter.BaseViewHolder holder, final TeachLineRes data, final int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MoreLineItemView)holder.itemView).getImg().getLayoutParams();

        // The stored ratio is switched on as is, so it must not be null; any value other than 3:4,
        // 4:3 or 9:16, including 1:1, gives a square tile.
        String ratio = data.getRatio();
        float f = 1.0F;
        switch (ratio) {
            case "3:4":
                f = 0.75F;
                break;
            case "4:3":
                f = 1.3333334F;
                break;
            case "9:16":
                f = 0.5625F;
                break;
            case "1:1":
            default:
                break;
        }
        // Width is half the screen width less a scaled inset, so two tiles fit in a row. Height is
        // width / f, so a 3:4 tile 480 wide is 640 tall.
        params.width = (DisplayUtils.getScreenWidth() - DimensionScaler.fitHeight1080(120))/2;
        params.height = (int) (((DisplayUtils.getScreenWidth() - DimensionScaler.fitHeight1080(120))/2)  / f);
        ((MoreLineItemView)holder.itemView).getImg().setLayoutParams(params);
        ((MoreLineItemView)holder.itemView).getRl_Mark().setLayoutParams(params);
        ((MoreLineItemView)holder.itemView).getName().setText(data.getName());
        String url = data.getCover();
        // The cover is requested at the tile's computed width and height. The image and the
        // overlay share the same params object, so they always match in size.
        holder.loadImage(((MoreLineItemView)holder.itemView).getImg().getContext(), ((MoreLineItemView)holder.itemView).getImg(), params.width, params.height, url);
        ((MoreLineItemView)holder.itemView).getIv_delete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a delete tap, and it receives the holder, entry
                // and position captured at bind time.
                itemDeleteListener.onItemDelete(holder, data, position);
            }
        });
    }
    public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    interface OnItemDeleteListener {
        void onItemDelete(BaseViewHolder holder, TeachLineRes item, int position);
    }

}
