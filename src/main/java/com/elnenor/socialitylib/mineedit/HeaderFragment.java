/*
 * Shows one tab of avatar parts (head, body, hat or glasses, set by tabType) in a three-column
 * grid with a footer. A picked part is drawn onto a shared MagicsHeaderView, and its id is written
 * into the shared Config. initialize must run before the view is created, because setupAdapter
 * reads the context, list and tab that it stores. A tap goes through onItemSelected, which starts
 * Glide loads. Their callbacks push bitmaps into the view, clear the item's isDownload flag and
 * refresh that cell. Body and hand, and head and hat, are kept as bitmap fields so paired layers
 * can wait for each other.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;

import com.elnenor.resource.ResourceUtils;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.mine.MineAvatarInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.mineedit.adapter.HeaderAvatarAdapter;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.MagicsHeaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class HeaderFragment extends BaseFragment {

    private Context context;
    private List<RegisterAvatarInfo.BodyBeanX> bodyList;
    // 1: head, 2: body, 3: hat, 4: glasses
    private int tabType;
    private HeaderAvatarAdapter avatarAdapter;
    private RecyclerView recyclerView;
    private MagicsHeaderView magicsHeaderView;
    /**
     * The head chosen on the activity. It is re-read from getSelectedHead at initialize and at
     * each selection. The hat tab loads its with-hat image, and the hat "none" item reloads its
     * plain url.
     */
    private RegisterAvatarInfo.BodyBeanX selectedItem;
    private RegisterAvatarActivity activity;
    /**
     * Set on each body pick from whether that body has a hand url. It decides whether
     * updateBodyAndHand waits for both bitmaps or draws the body alone.
     */
    private boolean hasHand = false;
    private Bitmap handBitmap = null;
    private Bitmap bodyBitmap = null;
    /**
     * True after any hat pick and false after the hat "none" item. Hat callbacks check it when
     * they finish, so a late hat load cannot redraw a removed hat.
     */
    private boolean hatSelected = false;
    private Bitmap hatBitmap = null;
    private Bitmap headWithHatBitmap = null;
    private MineAvatarInfo.Config config;
    HeaderAndFooterWrapper headerFooterWrapper;
    /**
     * Stays -1 until something is picked. It is kept even while avatarAdapter is null, so
     * setupAdapter can apply it once the grid exists. The hand and body targets read it when their
     * load finishes, not when it starts.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragment_header_avatar, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRecyclerView(view);
        setupAdapter();
    }

    private void setupAdapter() {
        // Built from fields set by initialize; without that call they are null and tabType is 0.
        avatarAdapter = new HeaderAvatarAdapter(context, bodyList, tabType, recyclerView);
        avatarAdapter.setSelectedPosition(selectedIndex);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        View footerView = LayoutInflater.from(getActivity()).inflate(ResourceIds.header_avatar_footer, null);
        // The grid adapter is wrapped so a footer row can be added. The RecyclerView is given the
        // wrapper, not avatarAdapter, which is why notifications go to both.
        headerFooterWrapper = new HeaderAndFooterWrapper(avatarAdapter);
        headerFooterWrapper.addFooterView(footerView);

        recyclerView.setAdapter(headerFooterWrapper);

        avatarAdapter.setOnItemClickHeaderListener(new HeaderAvatarAdapter.OnHeaderItemClickListener() {
            @Override
            public void onFirstItemClick() {
                // The first cell acts as "none" only on the hat and glasses tabs; on the head and
                // body tabs onFirstItemClick does nothing.
                if (tabType == 3) {
                    StatHelper.onEventRes(getContext(), StringRes2.stat_hat_none);
                    hatSelected = false;
                    hatBitmap = null;
                    config.setHat(0);
                    setSelectedIndex(0);
                    // Removing the hat puts the plain head image back, since a with-hat head may
                    // be showing. The hat layer is cleared in the same callback so both change
                    // together.
                    Glide.with(context)
                            .asBitmap()
                            .load(selectedItem.getUrl())
                            .centerCrop()
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    magicsHeaderView.setHeaderBmp(resource);
                                    magicsHeaderView.setHatBmp(null);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                } else if (tabType == 4) {
                    StatHelper.onEventRes(getContext(), StringRes2.stat_glasses_none);
                    magicsHeaderView.setGlassesBmp(null);
                    // Id 0 marks no glasses, as hat id 0 does above. The head tab tests
                    // config.getHat() != 0 to know a hat is worn.
                    config.setGlasses(0);
                    setSelectedIndex(0);
                }
            }

            @Override
            public void onItemClick(View view, final int position) {
                onItemSelected(position);
            }
        });
    }

    private void bindRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(IdRes2.recycler_view);
    }

    public void initialize(Context context, List<RegisterAvatarInfo.BodyBeanX> bodyList, MineAvatarInfo.Config config, int type, MagicsHeaderView headerView) {
        this.context = context;
        this.bodyList = bodyList;
        this.tabType = type;
        this.magicsHeaderView = headerView;
        this.config = config;
        this.activity = (RegisterAvatarActivity) context;
        this.selectedItem = activity.getSelectedHead();
    }

    /**
     * Stores the index first so it survives until the adapter exists, then forwards it to the
     * adapter if already built.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (avatarAdapter != null) {
            avatarAdapter.setSelectedPosition(index);
        }
    }

    /**
     * Refreshes both the inner adapter and the wrapper that the RecyclerView observes.
     */
    public void notifyAllChanged() {
        if (avatarAdapter != null) {
            avatarAdapter.notifyDataSetChanged();
        }
        if (headerFooterWrapper != null) {
            headerFooterWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Same double notification for a single cell, passing the same position to both adapters.
     */
    private void notifyItemChangedAt(int position) {
        if (avatarAdapter != null) {
            avatarAdapter.notifyItemChanged(position);
        }
        if (headerFooterWrapper != null) {
            headerFooterWrapper.notifyItemChanged(position);
        }
    }

    /**
     * One shared target for hand loads, so a newer Glide load into it replaces an unfinished older
     * one. It stores the bitmap, tries to draw the pair, then clears isDownload for the cell at
     * selectedIndex as it is when the load ends.
     */
    private CustomTarget<Bitmap> handTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            handBitmap = resource;
            updateBodyAndHand(bodyBitmap, handBitmap);
            bodyList.get(selectedIndex).isDownload = false;
            notifyItemChangedAt(selectedIndex);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    };

    /**
     * Same pattern for body loads. Either target may finish first, so each passes both fields to
     * updateBodyAndHand.
     */
    private CustomTarget<Bitmap> bodyTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            bodyBitmap = resource;
            updateBodyAndHand(bodyBitmap, handBitmap);
            bodyList.get(selectedIndex).isDownload = false;
            notifyItemChangedAt(selectedIndex);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    };

    // With a hand layer, both bitmaps must be loaded before they are shown together
    private void updateBodyAndHand(Bitmap body, Bitmap hand) {
        // Example: a body with a hand url sets hasHand and nulls both fields. If the body arrives
        // first, hand is still null and nothing is drawn; when the hand arrives both layers are
        // set together. Without a hand, the body is drawn alone and any old hand layer is cleared.
        if (hasHand) {
            if (body != null && hand != null) {
                magicsHeaderView.setHandBmp(hand);
                magicsHeaderView.setBodyBmp(body);
            }
        } else {
            magicsHeaderView.setBodyBmp(body);
            magicsHeaderView.setHandBmp(null);
        }
    }

    private void updateHeaderAndHat(Bitmap header, Bitmap hat) {
        // Draws only while a hat is still selected and both the with-hat head and the hat bitmap
        // are present. Each callback calls it, so whichever arrives second draws the pair.
        if (hatSelected && header != null && hat != null) {
            magicsHeaderView.setHeaderBmp(header);
            magicsHeaderView.setHatBmp(hat);
        }
    }

    /**
     * Re-reads the activity's head first, so the hat tab sees a head picked on the head tab. Each
     * tab branch starts its own loads, and the last load at the end runs for every tab.
     */
    public void onItemSelected(final int position) {
        selectedItem = activity.getSelectedHead();
        setSelectedIndex(position);

        if (tabType == 2) {
            StatHelper.onEventRes(getContext(), StringRes2.stat_body_select);
            // The body id is written at once, while the head, hat and glasses ids are written only
            // in load callbacks.
            config.setBody(bodyList.get(position).getId());

            if (TextUtils.isEmpty(bodyList.get(position).getHand_url().toString())){
                hasHand = false;
            } else {
                hasHand = true;
                handBitmap = null;
                bodyBitmap = null;
                Glide.with(context)
                        .asBitmap()
                        .load(bodyList.get(position).getHand_url())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(handTarget);
            }
            bodyBitmap = null;
            Glide.with(context)
                    .asBitmap()
                    .load(bodyList.get(position).getUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bodyTarget);
        }

        if (tabType == 3) {
            StatHelper.onEventRes(getContext(), StringRes2.stat_hat_select);
            hatSelected = true;
            // Position 0 loads no with-hat head. A head without a with-hat image (or no head yet)
            // loads none either: the head stays as drawn and the hat is drawn alone over it.
            final boolean plainHead = position != 0 && (selectedItem == null || !ResourceUtils.HasIntact(selectedItem.getHead_with_hat_url()));
            // At position 0, plainHead is false and headWithHatBitmap keeps its earlier value. The
            // hat callback therefore draws the pair only if a with-hat head was loaded before.
            if (position != 0){
                headWithHatBitmap = null;
                if (!plainHead){
                    Glide.with(context)
                                    .asBitmap()
                                    .load(selectedItem.getHead_with_hat_url())
                                    .centerCrop()
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            headWithHatBitmap = resource;
                                            updateHeaderAndHat(headWithHatBitmap, hatBitmap);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                }
            }
            hatBitmap = null;
            Glide.with(context)
                    .asBitmap()
                    .load(bodyList.get(position).getUrl())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            hatBitmap = resource;
                            // Both paths check state on delivery: the pair path through
                            // updateHeaderAndHat, the plain path through hatSelected. Choosing
                            // "none" before the load ends therefore keeps the hat off.
                            if (!plainHead) updateHeaderAndHat(headWithHatBitmap, hatBitmap);
                            else if (hatSelected) magicsHeaderView.setHatBmp(hatBitmap);
                            // The hat id is stored only after its image loads, so a load that
                            // never succeeds leaves the previous id in Config.
                            config.setHat(bodyList.get(position).getId());
                            bodyList.get(position).isDownload = false;
                            notifyItemChangedAt(position);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        if (tabType == 1) {
            StatHelper.onEventRes(getContext(), StringRes2.stat_head_select);
            // Uses the with-hat image only when a hat is already set and this head has an intact
            // with-hat url. For example, hat id 5 with such a url gives the with-hat head, and hat
            // id 0 gives the plain one.
            if (config.getHat() != 0 && ResourceUtils.HasIntact(bodyList.get(position).getHead_with_hat_url())){
                Glide.with(context)
                        .asBitmap()
                        .load(bodyList.get(position).getHead_with_hat_url())
                        .centerCrop()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Drops a result for a cell that is no longer selected. A slow
                                // load from an earlier tap then cannot overwrite the newer head or
                                // its id.
                                if (position != selectedIndex) return;
                                magicsHeaderView.setHeaderBmp(resource);
                                config.setHead(bodyList.get(position).getId());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(bodyList.get(position).getUrl())
                        .centerCrop()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (position != selectedIndex) return;
                                magicsHeaderView.setHeaderBmp(resource);
                                config.setHead(bodyList.get(position).getId());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
            // The urls are copied onto the object from getSelectedHead before the image loads. A
            // later hat pick then reads this head's with-hat url.
            selectedItem.setUrl(bodyList.get(position).getUrl());
            selectedItem.setHead_with_hat_url(bodyList.get(position).getHead_with_hat_url());
            bodyList.get(position).isDownload = false;
            notifyItemChangedAt(position);
        }

        // Runs on every tab. On tab 4 it draws the glasses and stores their id. On all tabs it
        // clears the cell's isDownload flag and refreshes the cell after the plain url has loaded,
        // even when a branch above is loading the same url.
        Glide.with(context)
                .asBitmap()
                .load(bodyList.get(position).getUrl())
                .centerCrop()
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (tabType == 4) {
                            StatHelper.onEventRes(getContext(), StringRes2.stat_glasses_select);
                            magicsHeaderView.setGlassesBmp(resource);
                            config.setGlasses(bodyList.get(position).getId());
                        }
                        bodyList.get(position).isDownload = false;
                        notifyItemChangedAt(position);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
}
