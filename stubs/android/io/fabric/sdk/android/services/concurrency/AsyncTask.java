// Stand-in for Fabric's (Crashlytics SDK) concurrency AsyncTask: the Fabric SDK is not available
// here. The app only takes its THREAD_POOL_EXECUTOR to hand to android.os.AsyncTask, so the
// stand-in hands on Android's own thread pool.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;

public final class AsyncTask {

    private AsyncTask() {
    }

    public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
}
