/*
 * An IPage that, once ready, sets up the hosting Activity's window and status bar according to
 * getStatusType. Type 0 forces fullscreen, and type 1 uses the immersive style where DisplayUtils
 * supports it, otherwise fullscreen. Type 2 sets the bar style and pads the page top by the status
 * bar height, and type 3 only sets the style.
 */
package cn.garmevio.framework;

import android.app.Activity;
import android.view.WindowManager;

import cn.garmevio.tianutils.DisplayUtils;

public abstract class BaseStatusPage extends IPage
{
    protected BaseStatusPage()
    {
        super(null, null);
    }

    @Override
    public void onPageReady()
    {
        super.onPageReady();

        // getContext() is cast to Activity in every branch, so the page must be attached to an
        // Activity context or a ClassCastException follows.
        if(getStatusType() == 0) //全屏显示
        {
            ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if(getStatusType() == 1) //全屏隐藏状态栏
        {
            if(DisplayUtils.immersiveSupported)
            {
                DisplayUtils.setStatusBarStyle((Activity)getContext(), 0, true);
            }
            else
            {
                ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else if(getStatusType() == 2) //全屏不隐藏状态栏
        {
            DisplayUtils.setStatusBarStyle((Activity)getContext(), 0, false);
            // A top padding of DisplayUtils.statusBarHeight starts the page content below the
            // status bar area.
            setPadding(0, DisplayUtils.statusBarHeight, 0, 0);
        }
        else if(getStatusType() == 3)
        {
            DisplayUtils.setStatusBarStyle((Activity)getContext(), 0, false);
        }
    }

    /**
     * Defaults to 3; any value outside 0 to 3 leaves the window unchanged.
     */
    protected int getStatusType()
    {
        return 3;
    }
}
