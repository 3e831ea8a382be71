/*
 * Creates a fragment reflectively from its class with a given argument bundle, and on creation
 * keeps those arguments in a protected field for subclasses.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
    protected Bundle args;
    public static <T extends Fragment> T createFragment(Class fragmentClass, Bundle args)
    {
        Fragment fragment = null;
        try
        {
            fragment = (Fragment) fragmentClass.newInstance();
        }
        catch (java.lang.InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so subclass code that runs after this method returns can use
        // args.
        args = getArguments();
    }
}
