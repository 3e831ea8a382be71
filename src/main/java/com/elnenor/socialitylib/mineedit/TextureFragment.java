/*
 * Shows avatar textures in a four-column grid and writes the chosen texture's id into an avatar
 * config. onViewCreated runs after onCreateView has inflated the layout. It keeps the view's
 * context, finds the RecyclerView and then builds the adapter, so the texture list, the config and
 * the start index must be set before the view is created. Any click writes a texture id into
 * config, and a tap on a normal item also starts a Glide bitmap load of that texture's URL.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;

import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.mine.MineAvatarInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.mineedit.adapter.TextureAvatarAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class TextureFragment extends BaseFragment{
    /**
     * Taken from the inflated view in onViewCreated, and then used by the adapter, the grid
     * manager and Glide.
     */
    private Context context7;
    private RecyclerView recyclerView;
    private TextureAvatarAdapter adapter;
    /**
     * List that the adapter displays and that click positions index into; it is not filled in this
     * class.
     */
    private  List<RegisterAvatarInfo.BodyBeanX> textures;
    /**
     * Position marked as selected when the grid is built, and the index the first-item callback
     * reads.
     */
    private int selectedIndex;
    /**
     * Avatar config that receives the chosen texture id.
     */
    private MineAvatarInfo.Config config;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragment_texture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context7 = view.getContext();
        findViews(view);
        setupRecyclerView();
    }

    private void findViews(View view){
        recyclerView =  view.findViewById(IdRes2.texture_recycler_view);
    }

    /**
     * Needs recyclerView from findViews and context7 from onViewCreated, which is why it is the
     * last step there.
     */
    private void setupRecyclerView(){
        adapter = new TextureAvatarAdapter(context7, textures, new TextureAvatarAdapter.OnTextureItemClickListener() {
            @Override
            public void onFirstItemClick() {
                // The first item takes the texture at selectedIndex rather than its own position;
                // for example, with selectedIndex 2 it stores the id of textures.get(2).
                config.setTexture(textures.get(selectedIndex).getId());
            }

            @Override
            public void onItemClick(View view, int position) {
                // The position comes straight from the adapter, so it indexes the same list the
                // adapter was given.
                config.setTexture(textures.get(position).getId());
                // Loads the tapped texture's URL as a center-cropped bitmap into a custom target.
                Glide.with(context7).asBitmap()
                        .load(textures.get(position).getUrl())
                        .centerCrop()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
        // Sets the initial selection before the adapter is attached to the list.
        adapter.setSelectedPosition(selectedIndex);
        // Four columns per row.
        GridLayoutManager manager = new GridLayoutManager(context7, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
}
