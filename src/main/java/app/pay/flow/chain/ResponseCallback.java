/*
 * Generic over the value type, with separate paths for the typed value and the failure text.
 */
package app.pay.flow.chain;

/**
 * Outcome of a server call: the value the server accepted, or why it did not.
 */
public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onFailure(String cause);

}
