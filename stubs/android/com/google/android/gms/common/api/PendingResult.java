// Stand-in for Google Play services (common API): the pending answer of a call. No Play services
// can run here, so the answer is known at once and await never waits.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    public abstract R await(long time, TimeUnit units);
}
