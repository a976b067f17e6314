package screens

import ad.core.AdCallback
import ad.core.AdSlot
import app.ad.config.AdConfigManager
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import support.TestSdk

class Rec : AdCallback {
    val ev = mutableListOf<String>()
    override fun onBidReceived(slot: AdSlot?, price: Float?) { ev += "bid" }
    override fun onLoadFailed(integer: Int?, message: String?, price: Float?) { ev += "failed($integer)" }
    override fun onAdError(integer: Int?, message: String?, placeId: String?) { ev += "error($integer)" }
    override fun onLoaded() { ev += "loaded" }
    override fun onShown(message: String?) { ev += "shown($message)" }
    override fun onClicked(message: String?) { ev += "clicked($message)" }
    override fun onStarted(message: String?) { ev += "started($message)" }
    override fun onClosed(b: Boolean, message: String?) { ev += "closed($b,$message)" }
}

fun houseAd(pack: String, weight: Double) =
    CustomAdConfig("desc", "title", "", "App $pack", "", "", "https://deep.test/$pack", pack, "", 4f, "v.mp4", weight, 0.0, 0.0)

/** The house-ad list as AdConfigManager receives it from its server. */
fun houseAds(privacy: String, vararg ads: CustomAdConfig) =
    TestSdk.set(AdConfigManager, "customConfig", CustomConfig(privacy, ads.toMutableList()))
