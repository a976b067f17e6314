package ad.core

import app.ad.config.AdLauncher
import app.ads.IronSourceAds
import app.ads.nativead.AdsManager
import app.network.StringKeys

class AdNetworkResolver {
    fun resolve(network: String): AdProvider? = when (network) {
        StringKeys.StringLookup.decode("", "") -> AdsManager.instance
        StringKeys.StringLookup.decode("", "") -> AdLauncher
        StringKeys.StringLookup.decode("", "") -> IronSourceAds.getInstance()
        else -> {
            null
        }
    }
}
