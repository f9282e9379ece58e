/*
 * Single-method callback, so it can be written as a lambda that takes a value of type T.
 */
package app.pay.flow.chain;

/**
 * Receives the result of an asynchronous store operation.
 */
public interface ResultCallback<T> {

    void accept(T result);

}
