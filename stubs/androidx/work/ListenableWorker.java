// Stand-in for androidx.work's ListenableWorker: the application context and the Result type workers return.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) { this.appContext = appContext; }

    public final Context getApplicationContext() { return appContext; }

    public abstract static class Result {
        Result() {}

        public static Result success() { return new Success(); }
        public static Result failure() { return new Failure(); }
        public static Result retry() { return new Retry(); }

        public static final class Success extends Result {}
        public static final class Failure extends Result {}
        public static final class Retry extends Result {}
    }
}
