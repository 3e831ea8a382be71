/*
 * A process-wide singleton that holds one listener of each of four kinds, so coupon screens and
 * dialogs can signal each other without holding direct references. Each setter replaces the
 * previous listener, so only the most recently registered listener of each kind receives events.
 * Getters return null until a listener is set, so callers null-check before invoking, as
 * CouponDialogDeleteBatchConfirm.dismiss does with the action listener.
 */
package com.elnenor.datingwalletlib.coupon.callback;

public class CouponEventManager
{
    private StateListener stateListener;
    public CountListener countListener;
    private ActionListener actionListener;
    public SelectionListener  selectionListener;

    /**
     * The field is volatile so that the double-checked lock in initInstance publishes a fully
     * built instance to other threads.
     */
    public static volatile CouponEventManager instance;

    public static CouponEventManager getInstance()
    {
        return initInstance();
    }

    private static CouponEventManager initInstance()
    {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from creating two instances.
        if (instance == null)
        {
            synchronized (CouponEventManager.class)
            {
                if (instance == null)
                {
                    instance = new CouponEventManager();
                }
            }
        }
        return instance;
    }


    // --------------------state
    public interface StateListener
    {
        void onFirstStateChanged(boolean canUse);

        void onSecondStateChanged(boolean hasExpired);

        void onThirdStateChanged(boolean hasConvert);
    }


    // --------------------count
    public interface CountListener
    {
        void onCountChanged(int countInFirstTab);
    }


    // --------------------select
    public interface SelectionListener
    {
        void onFirstSelected(int count);

        void onSecondSelected(int count);

        void onThirdSelected(int count);
    }
    public StateListener getStateListener()
    {
        return stateListener;
    }

    public void setSelectionListener(SelectionListener listener)
    {
        this.selectionListener = listener;
    }
    public void setStateListener(StateListener listener){
        this.stateListener = listener;
    }

    public void setCountListener(CountListener listener){
        this.countListener = listener;
    }

    //----------------------------action
    public interface ActionListener{
        void onAction();
    }

    public void setActionListener(ActionListener listener){
        this.actionListener = listener;
    }

    public ActionListener getActionListener(){
        return actionListener;
    }
}
