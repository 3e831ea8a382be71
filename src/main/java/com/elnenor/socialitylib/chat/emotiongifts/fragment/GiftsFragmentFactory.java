package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;

import java.util.ArrayList;

/**
 * Builds the page of one gift catalogue: a GiftsFactoryFragment showing the given gifts
 * (argument "imchatgifts").
 */
public class GiftsFragmentFactory {
    private static final GiftsFragmentFactory instance = new GiftsFragmentFactory();

    public static GiftsFragmentFactory getInstance() {
        return instance;
    }

    public Fragment createGiftsFragment(ArrayList<IMChatGiftsModel.GiftDetail> gifts) {
        GiftsFactoryFragment fragment = new GiftsFactoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("imchatgifts", gifts);
        fragment.setArguments(args);
        return fragment;
    }
}
