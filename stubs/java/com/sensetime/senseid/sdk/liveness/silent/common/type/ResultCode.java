// Stand-in for the vendor's face-liveness SDK, not the real thing: the result codes a silent
// liveness session ends with.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    /** A live face was found; the best images come with it. */
    OK,
    /** No live face was found in the time allowed. */
    TIMEOUT,
    /** The session could not run (not initialised, stopped by an error). */
    FAILED
}
