/*
 * Sets vertical offsets for recharge list items by view type, which it reads through the parent's
 * LinearLayoutManager.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.core.PurchasePresenter;

/**
 * 充值界面 RecyclerView itemDecoration.
 */
public class BudsRechargingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent == null) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        LinearLayoutManager lm = (LinearLayoutManager) manager;
        int itemViewType = lm.getItemViewType(view);
        // Type 3 gets no offset. Type 1 gets top spacing only, and type 4 gets equal top and
        // bottom spacing. Any other type gets none.
        if (itemViewType == 3) {
            return;
        }
        if (itemViewType == 1) {
            // getDimension returns pixels as a float, and the int cast truncates, so 12.75 becomes
            // 12.
            outRect.top = (int) parent.getResources().getDimension(PurchasePresenter.rechargeHeaderTopSpacing);
        } else if (itemViewType == 4) {
            outRect.top = (int) parent.getResources().getDimension(PurchasePresenter.rechargeItemVerticalSpacing);
            outRect.bottom = (int) parent.getResources().getDimension(PurchasePresenter.rechargeItemVerticalSpacing);
        }
    }
}
