/*
 * Fragment base that pushes new fragments into the same container as the manager's first fragment,
 * using an enter/exit animation chosen for each push. startFragment reads the container id stored
 * under "fragmentation_arg_container" in that first fragment's arguments and copies it into the
 * new fragment. It then applies the new fragment's animator to the transaction and adds and
 * back-stacks the fragment by class name. onCreateAnimation maps the animType set by startFragment
 * to AnimRes2 resources, and hide/show changes are turned into onPause/onResume calls tracked by
 * paused.
 */
package com.elnenor.socialitylib.base;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.AnimRes2;

import com.elnenor.socialitylib.util.fragmentanim.DefaultHorizontalAnimator;
import com.elnenor.socialitylib.util.fragmentanim.FragmentAnimator;

import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Host saved in onAttach, which has already checked that it is a FragmentActivity, so
     * startFragment can cast it; startFragment needs onAttach to have run first.
     */
    private Context context;

    /**
     * True between onPause and onResume; onHiddenChanged reads it so that hiding an already paused
     * fragment, or showing a running one, does not call the callback twice.
     */
    public boolean paused = false;

    /**
     * Set by startFragment on the fragment being pushed and read by that fragment's own
     * onCreateAnimation.
     */
    private FragmentAnim animType = FragmentAnim.NONE_ANI;

    public enum FragmentAnim {
        NONE_ANI, NORMAL_ANI, ALPHA_ANI, BOTTOM_ANI, TOP_ANI
    }

    private void putContainerArg(int containerId, Fragment to) {
        // startFragment reads this key back from the manager's first fragment, so each pushed
        // fragment passes the same container on.
        ensureArguments(to).putInt("fragmentation_arg_container", containerId);
    }

    /**
     * Subclasses may override this; returning null skips setCustomAnimations, which leaves
     * onCreateAnimation as the only source of animations.
     */
    protected FragmentAnimator createAnimator() {
        return new DefaultHorizontalAnimator();
    }

    private void commitTransaction(FragmentTransaction transaction){
        // Lets a push made after onSaveInstanceState still commit, though the transaction may not
        // survive a state restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment's own arguments, attaching an empty Bundle first when there is none, so
     * later puts land on the bundle the fragment keeps.
     */
    private Bundle ensureArguments(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return args;
    }

    public void start3(BaseFragment fragment, Bundle bundle) {
        startFragment(fragment, bundle, FragmentAnim.NONE_ANI);
    }

    public void startFragment(BaseFragment fragment, Bundle bundle, FragmentAnim anim) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        // With no fragments in the manager there is no container to copy, so nothing is started.
        if (fragmentList.size() <= 0){
            return;
        }
        Fragment top = fragmentList.get(0);
        Bundle arguments = ensureArguments(top);
        // If the first fragment never got the key, getInt returns 0 as the container id.
        int container = arguments.getInt("fragmentation_arg_container");
        if (fragment != null) {
            fragment.animType = anim;

            if (bundle != null) {
                // A caller bundle replaces any arguments the fragment already had; the container
                // id is then put into that bundle.
                fragment.setArguments(bundle);
            }
            putContainerArg(container, fragment);
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment.createAnimator()!=null){
                ft.setCustomAnimations(fragment.createAnimator().getEnter(),
                        fragment.createAnimator().getExit(),
                        fragment.createAnimator().getPopEnter(),
                        fragment.createAnimator().getPopExit());
            }
            // Both the tag and the back-stack name are the class name, so two pushes of the same
            // class share them.
            ft.add(container, fragment, fragment.getClass().getName());
            ft.addToBackStack(fragment.getClass().getName());
            commitTransaction(ft);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentActivity)) {
            throw new RuntimeException("Activity 必须继承FragmentActivity");
        }
        this.context = context;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Both branches start from noneAnim, so NONE_ANI loads the "none" resource. For example,
        // BOTTOM_ANI loads bottomEnterAnim on enter and bottomExitAnim on exit. transit and
        // nextAnim are not used.
        if (enter) {
            int loadRes = AnimRes2.noneAnim;
            switch (animType) {
                case BOTTOM_ANI:
                    loadRes = AnimRes2.bottomEnterAnim;
                    break;
                case TOP_ANI:
                    loadRes = AnimRes2.topEnterAnim;
                    break;
                case ALPHA_ANI:
                    loadRes = AnimRes2.alphaEnterAnim;
                    break;
                case NORMAL_ANI:
                    loadRes = AnimRes2.normalEnterAnim;
                    break;
            }
            return AnimationUtils.loadAnimation(getActivity(), loadRes);
        } else {
            int loadRes = AnimRes2.noneAnim;
            switch (animType) {
                case BOTTOM_ANI:
                    loadRes = AnimRes2.bottomExitAnim;
                    break;
                case TOP_ANI:
                    loadRes = AnimRes2.topExitAnim;
                    break;
                case ALPHA_ANI:
                    loadRes = AnimRes2.alphaExitAnim;
                    break;
                case NORMAL_ANI:
                    loadRes = AnimRes2.normalExitAnim;
                    break;
            }
            return AnimationUtils.loadAnimation(getActivity(), loadRes);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The overridden onPause and onResume below also flip paused, so repeated hide or show
        // events call each one only once.
        if (hidden){
            if (!this.paused){
                onPause();
            }
        }else {
            if (this.paused){
                onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
