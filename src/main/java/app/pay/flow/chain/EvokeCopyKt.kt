package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.CheckPaycodeType
import com.fenretix.sdk.wepay.core.meta.Evoke

/**
 * Fields a through j come from the argument. k and m are always reset to UNKNOWN and -1, never
 * copied.
 */
fun Evoke.copyEvoke(evoke: Evoke): Evoke {
    return copy(
        a = evoke.a,
        b = evoke.b,
        c = evoke.c,
        d = evoke.d,
        e = evoke.e,
        f = evoke.f,
        g = evoke.g,
        h = evoke.h,
        i = evoke.i,
        j = evoke.j,
        k = CheckPaycodeType.UNKNOWN,
        m = -1
    )
}
