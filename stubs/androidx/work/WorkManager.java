// Stand-in for androidx.work's WorkManager: one per application context; beginWith(request).enqueue() really runs
// the worker, built reflectively with (Context, WorkerParameters), on a background thread. No persistence,
// constraints, retries or scheduling: every enqueued request runs once, in order, on one daemon thread.
package androidx.work;

import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });
    private static WorkManager instance;
    final Context context;

    private WorkManager(Context context) { this.context = context; }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        if (instance == null || instance.context != app) instance = new WorkManager(app);
        return instance;
    }

    public WorkContinuation beginWith(OneTimeWorkRequest request) { return new WorkContinuation(this, request); }
}
