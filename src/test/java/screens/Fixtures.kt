package screens

import ad.core.AdCallback
import ad.core.AdSlot
import app.ad.config.AdConfigManager
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import support.TestSdk

class Rec : AdCallback {
    val ev = mutableListOf<String>()
    override fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?) { ev += "loaded" }
    override fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float?) { ev += "failed($code)" }
    override fun onShowFailed(code: Int?, message: String?, placeId: String?) { ev += "showFailed($code)" }
    override fun onLoadStarted() { ev += "loadStarted" }
    override fun onShown(placeId: String?) { ev += "shown($placeId)" }
    override fun onClicked(placeId: String?) { ev += "clicked($placeId)" }
    override fun onVideoEnded(placeId: String?) { ev += "videoEnded($placeId)" }
    override fun onClosed(completed: Boolean, placeId: String?) { ev += "closed($completed,$placeId)" }
}

fun houseAd(pack: String, weight: Double) =
    CustomAdConfig("desc", "title", "", "App $pack", "", "", "https://deep.test/$pack", pack, "", 4f, "v.mp4", weight, 0.0, 0.0)

/** The house-ad list as AdConfigManager receives it from its server. */
fun houseAds(privacy: String, vararg ads: CustomAdConfig) =
    TestSdk.set(AdConfigManager, "customConfig", CustomConfig(privacy, ads.toMutableList()))
