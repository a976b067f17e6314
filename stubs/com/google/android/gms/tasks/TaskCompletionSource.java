// Stand-in for Play services' TaskCompletionSource: the producer side of a Task (used by the other stand-ins).
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (e == null) throw new NullPointerException("exception");
        if (!task.complete(null, e)) throw new IllegalStateException("Task is already complete");
    }
}
