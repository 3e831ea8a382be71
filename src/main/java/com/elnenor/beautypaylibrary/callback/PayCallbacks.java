/*
 * Process-wide holder through which the code that starts a payment and the code that learns its
 * outcome meet: one side stores a listener, the other later reads the public field and calls it.
 * Each setter replaces the previous listener, so only the most recently registered payment
 * receives events.
 */
package com.elnenor.beautypaylibrary.callback;

public class PayCallbacks {
    /**
     * Both fields are public and start null, so readers must check for null before calling them.
     */
    public PayStateListener listener;
    public PayFlowListener flowListener;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PayCallbacks instance;

    private PayCallbacks() {

    }

    public void setListener(PayStateListener listener) {
        this.listener = listener;
    }

    public static PayCallbacks getInstance() {
        if (instance == null) {
            synchronized (PayCallbacks.class) {
                if (instance == null) {
                    instance = new PayCallbacks();
                }
            }
        }
        return instance;
    }

    public void setFlowListener(PayFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    public interface PayStateListener {
        void onConfirm();

        void onCancel();
    }

    public interface PayFlowListener {
        void onVerify();

        void onFailure();
        void onCancel();
    }
}
