/*
 * Maps a network name to one of three provider objects. Matches are checked in order, and any
 * other name returns null.
 */
package ad.core

import app.ad.config.AdLauncher
import app.ads.IronSourceAds
import app.ads.nativead.AdsManager

class AdNetworkResolver {
    fun resolve(network: String): AdProvider? = when (network) {
        StringKeys.StringLookup.decode("", "") -> AdsManager
        StringKeys.StringLookup.decode("", "") -> AdLauncher
        StringKeys.StringLookup.decode("", "") -> IronSourceAds
        else -> {
            null
        }
    }
}
