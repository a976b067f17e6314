// Stand-in for androidx.work's OneTimeWorkRequest: just the worker class to run.
package androidx.work;

/**
 * Holds only the worker class, while WorkManager's request also has an id and tags.
 */
public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;

    private OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass) { this.workerClass = workerClass; }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;

        public Builder(Class<? extends ListenableWorker> workerClass) { this.workerClass = workerClass; }

        public OneTimeWorkRequest build() { return new OneTimeWorkRequest(workerClass); }
    }
}
