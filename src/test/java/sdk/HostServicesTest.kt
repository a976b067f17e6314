/*
 * Tests the SDK services a host game reaches besides ads: launch counting through the process
 * lifecycle, Facebook login, the remove-ad flag, Firebase messaging and analytics tracking. Each
 * test begins with TestSdk.start() or reset(), which puts the SDK singletons back and records
 * every callback call in TestSdk.calls. Work the SDK posts to the main looper runs only when a
 * test idles the shadow looper, so the asserts can check state before and after that work.
 */
package sdk

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.PreferenceStore
import analytics.SdkTools.AnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.firebase.MyFirebaseMessagingService
import com.example.ad_lib.firebase.MyWorker
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.bean.ThinkingConfig
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.concurrent.TimeUnit
import login.FacebookLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class HostServicesTest {
    private val calls get() = TestSdk.calls
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * The launch test expects the preferences to hold exactly one value, the launch count.
     */
    private fun prefValues() = PreferenceStore.getInstance().preferences.all.values.toList()

    @Test
    fun foregroundCountsLaunchesAndStopsWithoutSplashConfig() {
        TestSdk.start()
        // The stub's get() registers its activity callbacks only when it creates the instance.
        // Clearing the static field here binds a new owner to this test's application; activities
        // started before that would go unseen.
        val instanceField = ProcessLifecycleOwner::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instanceField.set(null, null)
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(SplashManager)
            val game = Robolectric.buildActivity(Activity::class.java).setup()
            assertEquals(listOf(1), prefValues())
            // Stopping the only activity takes the process down to CREATED. Starting it again
            // raises ON_START, which is counted as a second launch.
            game.pause().stop().start()
            assertEquals(listOf(2), prefValues())
            // With no splash config, no reward ids are loaded, no splash ad is made and the game
            // gets no callback.
            assertNull(AdConfigLoader.rewardIds)
            assertNull(TestSdk.get(SplashManager, "splashAd"))
            assertEquals(emptyList<String>(), calls)
        } finally {
            // Clearing the instance again keeps this owner, and SplashManager on it, away from
            // later tests.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(SplashManager)
            instanceField.set(null, null)
        }
    }

    @Test
    fun activityResultReachesFacebook() {
        TestSdk.start()
        WCommercialSDK.loginFB()
        // loginFB posts its work; idling runs it, and clearing the record leaves only the result's
        // callback.
        looper.idle()
        calls.clear()
        WCommercialSDK.onActivityResult(0xface, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("onFbCancel()"), calls)
    }

    @Test
    fun removeAdFlagIsStoredAndRead() {
        TestSdk.start()
        assertFalse(WCommercialSDK.isRemoveAd())
        WCommercialSDK.setRemoveAd(true)
        assertTrue(WCommercialSDK.isRemoveAd())
        WCommercialSDK.setRemoveAd(false)
        assertFalse(WCommercialSDK.isRemoveAd())
    }

    @Test
    fun loginFbErrorsWithoutAppIdAndFaceBookInfoReadsStoredProfile() {
        TestSdk.reset()
        // This call comes before init, so once the SDK starts and the looper runs, nothing reaches
        // the callback.
        WCommercialSDK.loginFB()
        TestSdk.start()
        looper.idle()
        assertEquals(emptyList<String>(), calls)
        assertNull(WCommercialSDK.getFaceBookInfo())
        WCommercialSDK.loginFB()
        looper.idle()
        // With no Facebook app id the login ends at onFbError, and its message starts with that
        // reason.
        assertTrue(calls.single(), calls.single().startsWith("onFbError(No Facebook app id"))
        val info = FaceBookInfo("42", "Ann", "")
        // After this call, getFaceBookInfo returns the profile with the picture URL given here.
        FacebookLogin.FbInfoCallback(info).onSuccess2("https://a.test/p.png")
        assertEquals("onFbSuccess($info)", calls.last())
        assertEquals(FaceBookInfo("42", "Ann", "https://a.test/p.png"), WCommercialSDK.getFaceBookInfo())
    }

    @Test
    fun initFirebaseMessageAsksTokenAndPermissionAfterDelay() {
        val activity = TestSdk.start()
        val intent = Intent(activity, Activity::class.java)
        ShadowLog.clear()
        WCommercialSDK.initFirebaseMessage(activity, intent)
        assertTrue(intent === AdSdkManager.pendingIntent)
        // After 1.7 s of looper time no permission has been asked. After 0.2 s more, 1.9 s in all,
        // the request with code 999 has been sent.
        looper.idleFor(Duration.ofMillis(1700))
        assertNull(shadowOf(activity).lastRequestedPermission)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(999, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(ShadowLog.getLogsForTag(AppLog.defaultTag).any { "No Firebase project" in it.msg })
    }

    @Test
    fun pushDataRunsWorkerAndNotificationStopsAtManager() {
        val activity = TestSdk.start()
        val intent = Intent(activity, Activity::class.java)
        WCommercialSDK.initFirebaseMessage(activity, intent)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        ShadowLog.clear()
        // A data-only message enqueues a MyWorker run, and the request below waits behind it.
        service.onMessageReceived(RemoteMessage("sender", mapOf("k" to "v"), null))
        // WorkManager runs requests in order on one thread: this second one finishes after the service's
        val after = WorkManager.getInstance(service).beginWith(OneTimeWorkRequest.Builder(MyWorker::class.java).build())
        assertTrue(after.enqueue().get(10, TimeUnit.SECONDS) is ListenableWorker.Result.Success)
        // Both MyWorker runs have finished by now, and two empty messages are logged under the
        // worker's tag.
        assertEquals(2, ShadowLog.getLogsForTag(MyWorker.LOG_TAG).count { it.msg.isEmpty() })
        val push = RemoteMessage("sender", emptyMap(), RemoteMessage.Notification("t", "b"))
        // A message with a notification gets as far as the notification manager, which throws a
        // NullPointerException naming it here.
        val thrown = assertThrows(NullPointerException::class.java) { service.onMessageReceived(push) }
        assertTrue(thrown.message!!.contains("NotificationManager"))
        // The intent kept by initFirebaseMessage now has FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun statisticsTrackNothingWithoutConfigThenQueueInThinkingData() {
        TestSdk.start()
        // With no analytics instance, the three trackers below do not create one, as the next
        // check shows.
        AnalyticsHelper.sdk = null
        try {
            StatisticsUtils.trackEvent("level_up", """{"coins":5}""")
            StatisticsUtils.trackLevelWin(3)
            StatisticsUtils.trackUserProperty("""{"vip":true}""")
            assertNull(AnalyticsHelper.sdk)
            AnalyticsHelper.init(RuntimeEnvironment.getApplication(), ThinkingConfig("analytics-test", "https://td.test"))
            val sdk = AnalyticsHelper.sdk!!
            // Counting the queue first means drop(before) keeps only the three events tracked
            // below, whatever init queued.
            val before = sdk.queuedEvents.size
            StatisticsUtils.trackEvent("level_up", """{"coins":5}""")
            StatisticsUtils.trackLevelWin(3)
            StatisticsUtils.trackUserProperty("""{"vip":true}""")
            // Destructuring takes the events in tracking order: the custom event, the level win
            // and the user property set.
            val (event, level, user) = sdk.queuedEvents.drop(before)
            assertEquals("level_up", event.getString("#event_name"))
            assertEquals(5, event.getJSONObject("properties").getInt("coins"))
            assertTrue("100003" in level.getJSONObject("properties").toString())
            assertEquals("user_set", user.getString("#type"))
            assertTrue(user.getJSONObject("properties").getBoolean("vip"))
        } finally {
            // Cleared again so later tests run without an analytics instance.
            AnalyticsHelper.sdk = null
        }
    }
}
