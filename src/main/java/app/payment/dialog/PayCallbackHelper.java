/*
 * Holds four static methods that each take a PayDialogFragment.PayCallback and return at once
 * without touching it, so calling any of them has no effect.
 */
package app.payment.dialog;

/**
 * Empty static counterparts of the PayCallback methods.
 */
public final class PayCallbackHelper {

    public static void onPayStarted(PayDialogFragment.PayCallback callback) {
    }

    public static void onPayResult(PayDialogFragment.PayCallback callback, int resultCode) {
    }

    public static void onPayCancelled(PayDialogFragment.PayCallback callback) {
    }

    public static void onPayCompleted(PayDialogFragment.PayCallback callback) {
    }
}
