/*
 * Adds top spacing above the first item only of a bill list laid out by a LinearLayoutManager, and
 * no offset to any other item.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.core.PurchasePresenter;

/**
 * 账单列表项间隔.
 */
public class BudsBillItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Cached from the first parent seen, so one instance assumes a single RecyclerView whose
     * manager stays the same LinearLayoutManager.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent == null) {
            return;
        }
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        }
        int position = layoutManager.getPosition(view);
        if (position != 0) {
            return;
        }
        outRect.top = (int) parent.getResources().getDimension(PurchasePresenter.billListTopSpacing);
    }
}
