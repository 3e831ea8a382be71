package com.elnenor.camera.widget.viewpagerIndicator;

import android.support.annotation.Size;

public interface IconPagerAdapter {
  /**
   * Get icon representing the page at {@code index} in the adapter.
   */
  @Size(2)
  int[] getIconResId(int index);

  /**
   * Exactly two values per page, like getIconResId.
   */
  @Size(2)
  int[] getTitleColor(int index);

  // Get the count of pages in the adapter
  int getCount();
}
