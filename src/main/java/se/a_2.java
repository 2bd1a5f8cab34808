/*
 * b starts block with receiver and completion by passing them through ud.b_2 and then to k_2.b
 * with n_2.b(u_2.a). c does the same for an existing continuation. If either step throws, a
 * reports the throwable to a completion and rethrows it unchecked.
 */
package se;

import be.l_2;
import be.p_2;

import qd.n_2;
import qd.o_2;
import qd.u_2;

import re.k_2;

import td.d_2;

public final class a_2 {

    /** Reports the failure to the completion, then rethrows it. */
    private static final void a(d_2<?> completion, Throwable e) {
        completion.resumeWith(n_2.b(o_2.a(e)));
        throw sneakyThrow(e);
    }

    public static final <R, T> void b(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver,
            d_2<? super T> completion, l_2<? super Throwable, u_2> onCancellation) {
        try {
            d_2 intercepted = ud.b_2.b(ud.b_2.a(block, receiver, completion));
            k_2.b(intercepted, n_2.b(u_2.a), onCancellation);
        } catch (Throwable e) {
            a(completion, e);
        }
    }

    public static final void c(d_2<? super u_2> continuation, d_2<?> fatalCompletion) {
        try {
            d_2 intercepted = ud.b_2.b(continuation);
            k_2.c(intercepted, n_2.b(u_2.a), null, 2, null);
        } catch (Throwable e) {
            // Failures go to fatalCompletion, not to the continuation being started.
            a(fatalCompletion, e);
        }
    }

    /** Default-argument bridge: bit 4 of the mask drops the cancellation handler. */
    public static void d(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // For example, mask 4 or 6 passes null, mask 0 or 2 keeps onCancellation, and marker is
        // ignored.
        b(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /** Throws a checked throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the throwable is thrown unchanged, and the declared
        // return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
