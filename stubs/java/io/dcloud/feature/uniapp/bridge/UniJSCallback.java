// Stand-in for the uni-app runtime (DCloud), not the real thing: the JS callback handed to a
// module method. invoke answers once; invokeAndKeepAlive answers and keeps the callback usable.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
