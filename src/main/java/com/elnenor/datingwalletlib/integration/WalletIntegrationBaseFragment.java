/*
 * Base for the points fragments. onCreateView calls the abstract onBaseCreateView, which must
 * store its view through setRootView, and then returns that view. Helpers pop the activity's back
 * stack, finish the host activity with a pop animation, and replace a container's fragment with a
 * chosen animation while recording the change on the back stack.
 */
package com.elnenor.datingwalletlib.integration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimRes;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

/**
 * <b>描述</b>：钱包积分父类fragment<br/><br/>
 */

public abstract class WalletIntegrationBaseFragment extends Fragment {
    /**
     * Selector values for the animationType of replaceFragment; any other value adds no animation.
     */
    protected static final int _FRAGMENT_ANIM_LEFT = 6661;
    protected static final int _FRAGMENT_ANIM_RIGHT = 6662;

    protected View rootView;

    public void backFragment() {
        // Does nothing while the fragment is detached and has no activity.
        if (getActivity() != null) {
            Logger2.e("fuck", "backFragment: " + getActivity().getSupportFragmentManager().getBackStackEntryCount());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void finishActivity() {
        // A null activity after detach throws NullPointerException here, which is caught and
        // printed instead of crashing.
        try {
            getActivity().finish();
            // Sets the exit animation after finish so the closing activity uses the pop enter and
            // exit resources.
            getActivity().overridePendingTransition(AnimRes.popEnter, AnimRes.popExit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(@IdRes int contentId, Fragment fragment, int animationType, String tag) {
        // Uses the activity's fragment manager, not the child manager, so the new fragment lives
        // in an activity container such as fragmentContainer.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (animationType) {
            case _FRAGMENT_ANIM_LEFT:
                transaction.setCustomAnimations(AnimRes.enter,
                        AnimRes.exit,
                        AnimRes.popEnter,
                        AnimRes.popExit);
                break;
            case _FRAGMENT_ANIM_RIGHT:
                // Uses the standard close transition instead of custom animation resources.
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                break;
            default:
                break;
        }
        // The transaction is recorded under tag, so backFragment or the back key restores the
        // replaced fragment.
        transaction
                .addToBackStack(tag)
                .replace(contentId, fragment)
                .commit();

    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the subclass never calls setRootView, rootView stays null and the fragment shows no
        // view.
        onBaseCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract void onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
}
