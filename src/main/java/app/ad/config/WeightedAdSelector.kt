/*
 * Picks one custom ad per load by weighted random choice and opens it in a dedicated activity on
 * show. load merges the manager's ad list with the loader's promotion beans, gives each candidate
 * a cumulative [minRam, maxRam) range, draws a number below the total and stores the matching
 * item. show starts the activity only when a live activity and a selection both exist.
 */
package app.ad.config

import ad.config.AdConfigLoader
import ad.core.AdCallback
import ad.core.AdSlot
import ad.display.AdSdkManager
import analytics.AppLog
import app.network.NetworkMonitor
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.bean.CustomAdConfig
import java.util.Random

class WeightedAdSelector : AdSlot() {

    var selectedAd: CustomAdConfig? = null

    override fun load(placementId: String?, callback: AdCallback?) {
        this.slotId = placementId
        this.callback = callback
        this.loadStartTime = System.currentTimeMillis()
        this.callback?.onLoadStarted()

        val list = AdConfigManager.loadAdCustomList()
        val promotionBeans = AdConfigLoader.getPromotionBeans()

        // Offline, with no config loaded, or with an empty list, load reports failure code 999999
        // with the elapsed seconds and leaves selectedAd as it was.
        if (list == null || list.isEmpty()) {
            this.callback?.onLoadFailed(999999, StringKeys.StringLookup.lookup("", ""),toSeconds(System.currentTimeMillis()-loadStartTime))
            return
        }
        val list2 = ArrayList<CustomAdConfig>()
        var totalWeight = 0.0
        // Each candidate gets the range [minRam, maxRam) on a cumulative weight scale;
        // promotion weights replace the configured ones when promotions are present
        for (custom in list) {
            // Example with no promotions: weights 2 and 3 give ranges [0,2) and [2,5) and a total
            // of 5.
            if (promotionBeans.isNullOrEmpty()) {
                custom.minRam = totalWeight
                totalWeight += custom.weight
                custom.maxRam = totalWeight
                list2.add(custom)
            }else{
                // With promotions, only entries whose package matches a bean are kept, and each
                // takes that bean's weight; an entry matching two beans is added twice with two
                // ranges.
                for (promotionBean in promotionBeans) {
                    if (promotionBean.packName == custom.packName) {
                        custom.weight = promotionBean.weight
                        custom.minRam = totalWeight
                        totalWeight += custom.weight
                        custom.maxRam = totalWeight
                        list2.add(custom)
                    }
                }

            }
        }
        // Reached only when no entry matched a bean, so totalWeight is still 0 and the configured
        // weights are used.
        if (list2.isEmpty()){
            for (custom in list) {
                custom.minRam = totalWeight
                totalWeight += custom.weight
                custom.maxRam = totalWeight
                list2.add(custom)
            }
        }

        // This sum equals the last maxRam, so the draw always falls inside the built ranges.
        var totalWeight2 = 0.0
        for (item in list2) {
            totalWeight2+=item.weight
        }
        AppLog.log(StringKeys.StringLookup.lookup("", "")+totalWeight2)
        val rand = Random().nextDouble() * totalWeight2

        AppLog.log(StringKeys.StringLookup.lookup("", "")+rand)
        for (item in list2) {
            // Half-open ranges give each draw exactly one item: with ranges [0,2) and [2,5), a
            // draw of 2.0 picks the second. If every weight is zero, no range matches and load
            // returns without any callback.
            if (rand >= item.minRam && rand < item.maxRam) {
                selectedAd = item
                AppLog.log(StringKeys.StringLookup.lookup("", "")+selectedAd)
                this.callback?.onAdLoaded(this@WeightedAdSelector,toSeconds(System.currentTimeMillis()-loadStartTime))
                return
            }
        }

    }

    override fun isReady(): Boolean {
        return selectedAd != null
    }

    override fun show(placementId: String) {
        // Offline, the reload fails because the manager returns null, so the earlier selection is
        // still shown.
        if (!NetworkMonitor.isConnected()) {
            preload()
        }
        val activity = AdSdkManager.activityRef.get()
        if (activity != null && isReady()) {
            WCustomAdActivity.AdLauncher.start(activity, placementId,this@WeightedAdSelector, selectedAd!!)
        } else {
            callback?.onLoadFailed(999999, StringKeys.StringLookup.lookup("", ""))
        }
    }

    override fun preload() {
        // Reuses the placement id and callback from the last load.
        load(slotId, callback)
    }


}
