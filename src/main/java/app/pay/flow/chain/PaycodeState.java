/*
 * Immutable pair of a paycode status and whether it is enabled.
 */
package app.pay.flow.chain;

import com.fenretix.sdk.wepay.core.database.PaycodeStatus;

public class PaycodeState {

    public final boolean enabled;
    public final PaycodeStatus status;

    public PaycodeState(PaycodeStatus status, boolean enabled) {
        this.status = status;
        this.enabled = enabled;
    }

}
