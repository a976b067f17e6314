/*
 * Runs every public WCommercialSDK call once against a Robolectric activity. For each call it
 * prints the name, any callbacks the call triggers, and the result or exception. Callback
 * registration comes before the calls that can report through it, and onDestroy comes last. Each
 * call goes through step, which drains the main looper so that posted work runs before the result
 * line is printed.
 */
package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.WCardAdSize
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The shortest host game: it starts the SDK as a game would, registers a callback that prints each call it gets,
 * then makes each public call in turn and prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * An empty Activity gives Robolectric something to build. The built instance is the host
     * passed to the calls that need an Activity, and it is the target of the Firebase intent.
     */
    class GameActivity : Activity()

    /**
     * A dynamic proxy implements every method of the callback interface with one handler that
     * prints the call and returns null, so the output shows which callbacks fire.
     */
    private val callBack = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WCommercialSDKCallBack::class.java)
    ) { _, method, args ->
        println("  callback ${method.name}(${args?.joinToString() ?: ""})")
        null
    } as WCommercialSDKCallBack

    private fun step(name: String, call: () -> Any?) {
        println("$name:")
        // Catching Throwable keeps one failing call from stopping the remaining steps.
        try {
            val result = call()
            // Idling the main looper runs whatever the call posted, so its callback lines appear
            // under this step and not under a later one.
            shadowOf(Looper.getMainLooper()).idle()
            println("  returned ${if (result is Unit) "" else result}")
        } catch (e: Throwable) {
            println("  threw $e")
        }
    }

    @Test
    fun run() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        step("init") { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        step("setOpenLog") { WCommercialSDK.setOpenLog(true) }
        step("registerSDKCallBack") { WCommercialSDK.registerSDKCallBack(game, callBack) }
        step("initFirebaseMessage") { WCommercialSDK.initFirebaseMessage(game, Intent(game, GameActivity::class.java)) }
        step("showBannerAd") { WCommercialSDK.showBannerAd() }
        step("showBannerAd(1)") { WCommercialSDK.showBannerAd(1) }
        step("hideBannerAd") { WCommercialSDK.hideBannerAd() }
        step("showCardAd") { WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 0, 0, 0, 0, 0f) }
        step("hideCardAd") { WCommercialSDK.hideCardAd() }
        step("showInterAd") { WCommercialSDK.showInterAd() }
        step("showRewardAd") { WCommercialSDK.showRewardAd() }
        step("getGaId") { WCommercialSDK.getGaId() }
        step("onPause") { WCommercialSDK.onPause(game) }
        step("onResume") { WCommercialSDK.onResume(game) }
        step("onActivityResult") { WCommercialSDK.onActivityResult(1, Activity.RESULT_OK, null) }
        // 0 is PackageManager.PERMISSION_GRANTED, so this reports one granted permission for
        // request code 999.
        step("onRequestPermissionsResult") { WCommercialSDK.onRequestPermissionsResult(999, arrayOf("p"), intArrayOf(0)) }
        step("setRemoveAd") { WCommercialSDK.setRemoveAd(true) }
        step("isRemoveAd") { WCommercialSDK.isRemoveAd() }
        step("isNonConsumablePurchased") { WCommercialSDK.isNonConsumablePurchased("coins") }
        step("loginFB") { WCommercialSDK.loginFB() }
        step("getFaceBookInfo") { WCommercialSDK.getFaceBookInfo() }
        step("showMediationDebugger") { WCommercialSDK.showMediationDebugger() }
        step("requestReview") { WCommercialSDK.requestReview(game) }
        step("getUserPropertyCreative") { WCommercialSDK.getUserPropertyCreative() }
        step("getUserPropertyCampaign") { WCommercialSDK.getUserPropertyCampaign() }
        step("getOnlineConfig") { WCommercialSDK.getOnlineConfig() }
        step("getProductList") { WCommercialSDK.getProductList() }
        step("getPurchaseInfoList") { WCommercialSDK.getPurchaseInfoList() }
        step("purchase") { WCommercialSDK.purchase(game, "coins") }
        step("subscribe") { WCommercialSDK.subscribe(game, "vip") }
        step("vibrate") { WCommercialSDK.vibrate(100L) }
        // The pattern alternates off and on times in milliseconds (wait 0, buzz 100, wait 50, buzz
        // 100), and repeat index -1 plays it once.
        step("vibrate(pattern)") { WCommercialSDK.vibrate(longArrayOf(0, 100, 50, 100), -1) }
        step("vibrateCancel") { WCommercialSDK.vibrateCancel() }
        step("onDestroy") { WCommercialSDK.onDestroy() }
    }
}
