/*
 * A FrameLayout base for pages, with lifecycle hooks named after Activity callbacks plus
 * page-specific show, hide, leave, ready and close events. Every hook here is empty. Each boolean
 * handler returns false, so subclasses override only what they need. IPage builds its back-key
 * handling on the two key hooks.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class BasePage extends FrameLayout
{
    public BasePage(Context context)
    {
        super(context);
    }

    public BasePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void onPagePause()
    {
    }

    public void onPageCreate(Bundle disk_bundle)
    {
    }

    public void onPageResume()
    {
    }

    public void onPageStart()
    {
    }

    public void onPageStop()
    {

    }

    /**
     * The activity comes back to the front after it was stopped.
     */
    public void onPageRestart()
    {
    }

    public void onPageReady()
    {

    }

    public void onPageDestroy()
    {

    }

    /**
     * Returns false by default; an override returns true when it handled the result.
     */
    public boolean onPageRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        return false;
    }

    public void onPageLeave()
    {

    }

    public void onPageSaveState(Bundle mem_bundle)
    {
    }

    public void onPageShow()
    {

    }

    public void onPageRestoreState(Bundle mem_bundle)
    {
    }

    public void onPageHide()
    {

    }

    public void onPageClose()
    {

    }

    /**
     * Defaults to false; IPage overrides this pair to turn a back press into a single onBack call.
     */
    public boolean onPageKeyDown(int x_keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onPageKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Defaults to false, so a page that does not override it leaves the activity result unclaimed.
     */
    public boolean onPageResult(int x_request_code, int x_result_code, Intent bundle)
    {
        return false;
    }

}
