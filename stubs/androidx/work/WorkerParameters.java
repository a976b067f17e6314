// Stand-in for androidx.work's WorkerParameters: carries nothing, the project's workers only pass it to the super
// constructor.
package androidx.work;

public final class WorkerParameters {
}
