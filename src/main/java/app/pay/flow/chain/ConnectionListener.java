/*
 * A generic callback for a connection being bound and lost; both calls receive the connection
 * object.
 */
package app.pay.flow.chain;

/**
 * Told when a service connection is bound or lost. The argument is the connection itself.
 */
public interface ConnectionListener<T> {

    void onConnected(T connection);

    void onDisconnected(T connection);

}
