/*
 * The outcome callback for one image action: onSuccess once the target is filled, or onError with
 * the cause.
 */
package app.pay.flow.chain;

/**
 * Told when an image action has filled its target or failed.
 */
public interface ImageActionCallback {

    void onSuccess();

    void onError(Exception e);

}
