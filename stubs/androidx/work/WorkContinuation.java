// Stand-in for androidx.work's WorkContinuation: a single request; enqueue() submits it to WorkManager's thread and
// returns the Future of the worker's Result (failure() when the worker cannot be built or doWork() throws).
package androidx.work;

import android.content.Context;
import android.util.Log;
import java.lang.reflect.Constructor;
import java.util.concurrent.Future;

public class WorkContinuation {
    private final WorkManager manager;
    private final OneTimeWorkRequest request;

    WorkContinuation(WorkManager manager, OneTimeWorkRequest request) {
        this.manager = manager;
        this.request = request;
    }

    public Future<ListenableWorker.Result> enqueue() {
        return WorkManager.EXECUTOR.submit(() -> {
            try {
                Constructor<? extends ListenableWorker> c =
                        request.workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
                c.setAccessible(true);
                ListenableWorker worker = c.newInstance(manager.context, new WorkerParameters());
                ListenableWorker.Result r = worker instanceof Worker ? ((Worker) worker).doWork() : null;
                return r != null ? r : ListenableWorker.Result.failure();
            } catch (Throwable t) {
                Log.e("WorkManager", "Work " + request.workerClass.getName() + " failed", t);
                return ListenableWorker.Result.failure();
            }
        });
    }
}
