package com.elnenor.camera.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距装饰：子类在 getItemOffsets 里给出每项的间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
}
