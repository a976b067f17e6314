/*
 * Runs as the background job enqueued for data messages. It only writes a log line and returns
 * success, so WorkManager never retries or reschedules it.
 */
package com.example.ad_lib.firebase

import StringKeys.StringLookup

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    companion object {
        @JvmField
        val LOG_TAG :String = StringLookup.decode("", "")
    }

    override fun doWork(): Result {
        Log.d(LOG_TAG, StringLookup.decode("", ""))
        return Result.success()
    }
}
