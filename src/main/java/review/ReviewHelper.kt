/*
 * Runs the Google Play in-app review in two asynchronous steps. requestReviewFlow first obtains a
 * ReviewInfo, and only if that succeeds does launchReviewFlow show the flow on the given activity.
 * A failure in either step is logged and reported to the host through onReviewTriggerFail, with
 * the exception message or a looked-up default.
 */
package review

import StringKeys.StringLookup
import ad.display.AdSdkManager
import analytics.AppLog
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import android.app.Activity

/**
 * 内部类
 */
internal object ReviewHelper {
    fun requestReview(context: Activity) {
        // A new manager is made per call and passed on, so the launch step uses the one that
        // produced the request task.
        val reviewManager = ReviewManagerFactory.create(context)
        val requestReviewFlowTask = reviewManager.requestReviewFlow()
        requestReviewFlowTask.addOnCompleteListener { request ->
            launchReview(reviewManager, context, request)
        }
    }

    //预请求返回的结果处理，成功场景正常拉起
    private fun launchReview(reviewManager: ReviewManager, context: Activity, request: Task<ReviewInfo>) {
        // request.result is read only on success, since a failed Task throws from getResult.
        if (request.isSuccessful) {
            // We got the ReviewInfo object
            val flow = reviewManager.launchReviewFlow(context, request.result)
            flow.addOnCompleteListener { task ->
                onLaunchReviewResult(request, task)
            }
        } else {
            // There was some problem, continue regardless of the result.
            AppLog.log("${StringLookup.lookup("", "")}${request.exception?.localizedMessage}")
            request.exception?.printStackTrace()
            AdSdkManager.callBack?.onReviewTriggerFail(request.exception?.localizedMessage ?: StringLookup.lookup("", ""))
        }
    }

    //拉起评论，弹框结果处理
    private fun onLaunchReviewResult(request: Task<*>, task: Task<*>) {
        // Success only means the flow finished; the host receives no callback in that case.
        if (task.isSuccessful) {
            // The flow has finished.
            AppLog.log(StringLookup.lookup("", ""))
        } else {
            AppLog.log("${StringLookup.lookup("", "")}${task.exception?.localizedMessage}")
            AdSdkManager.callBack?.onReviewTriggerFail(task.exception?.localizedMessage ?: StringLookup.lookup("", ""))
        }
    }
}
