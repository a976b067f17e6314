// Stand-in for androidx.work's ListenableWorker: the Result type workers return.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    /**
     * Both arguments are dropped, unlike WorkManager, which keeps them for
     * getApplicationContext().
     */
    public ListenableWorker(Context appContext, WorkerParameters workerParams) {}

    public abstract static class Result {
        Result() {}

        public static Result success() { return new Success(); }
        public static Result failure() { return new Failure(); }

        public static final class Success extends Result {}
        public static final class Failure extends Result {}
    }
}
