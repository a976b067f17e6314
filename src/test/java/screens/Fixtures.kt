/*
 * Shared fixtures for the screen tests. Rec is a callback that records each event as a short
 * string in call order. houseAd builds a house-ad config for a package, and houseAds installs a
 * list of such configs into AdConfigManager with a privacy value.
 */
package screens

import ad.core.AdCallback
import ad.core.AdSlot
import app.ad.config.AdConfigManager
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import support.TestSdk

/**
 * Each event is written with Kotlin string templates, so a null place id appears as "null" and an
 * empty one as nothing, as in "closed(false,null)" and "closed(true,)".
 */
class Rec : AdCallback {
    val events = mutableListOf<String>()
    override fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?) { events += "loaded" }
    override fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float?) { events += "failed($code)" }
    override fun onShowFailed(code: Int?, message: String?, placeId: String?) { events += "showFailed($code)" }
    override fun onLoadStarted() { events += "loadStarted" }
    override fun onShown(placeId: String?) { events += "shown($placeId)" }
    override fun onClicked(placeId: String?) { events += "clicked($placeId)" }
    override fun onVideoEnded(placeId: String?) { events += "videoEnded($placeId)" }
    override fun onClosed(completed: Boolean, placeId: String?) { events += "closed($completed,$placeId)" }
}

/**
 * The headline "App <pack>" is what CardAdTest reads back. The deep link built from the package is
 * what an install click loads.
 */
fun houseAd(pack: String, weight: Double) =
    CustomAdConfig("desc", "title", "", "App $pack", "", "", "https://deep.test/$pack", pack, "", 4f, "v.mp4", weight, 0.0, 0.0)

/** The house-ad list as AdConfigManager receives it from its server. */
fun houseAds(privacy: String, vararg ads: CustomAdConfig) =
    TestSdk.set(AdConfigManager, "customConfig", CustomConfig(privacy, ads.toMutableList()))
