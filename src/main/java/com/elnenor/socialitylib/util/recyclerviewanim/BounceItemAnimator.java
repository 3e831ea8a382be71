/*
 * Changes only the add animation of DefaultItemAnimator: the view starts at 0.6 scale and
 * transparent, then animates at once to full size and opacity over 300 ms with an overshoot, while
 * mBounceAdds keeps the holders still running so endAnimation can report their finish.
 */
package com.elnenor.socialitylib.util.recyclerviewanim;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Items added to the list pop in: they grow from 0.6 to full size with an overshoot.
 */
public class BounceItemAnimator extends DefaultItemAnimator {
    private final ArrayList<RecyclerView.ViewHolder> mBounceAdds = new ArrayList<>();

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.setAlpha(0f);
        mBounceAdds.add(holder);
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300)
                .setInterpolator(new OvershootInterpolator(2f))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mBounceAdds.remove(holder);
                        dispatchAddFinished(holder);
                    }
                }).start();
        dispatchAddStarting(holder);
        // false tells the animator that no runPendingAnimations pass is needed, since the
        // animation is already running.
        return false;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        // A cancelled animation skips its end action, so the view is reset by hand here and the
        // finish dispatched for a holder still listed.
        item.itemView.animate().cancel();
        item.itemView.setScaleX(1f);
        item.itemView.setScaleY(1f);
        item.itemView.setAlpha(1f);
        if (mBounceAdds.remove(item)) {
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }
}
