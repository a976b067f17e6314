/*
 * Keeps a process-wide connected flag in step with Android's connectivity callbacks and fetches
 * the ad configuration again whenever a network appears. registerNetworkCallback sets the flag
 * from the active network, then tracks each internet-capable Wi-Fi or cellular network in a set.
 * The flag drops only when that set empties. AdSdkManager.application must be set before
 * registration.
 */
package app.network

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import analytics.AppLog
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.ad.config.AdConfigManager

object NetworkMonitor {

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Starts true, so isConnected reports connected until registration or a loss says otherwise.
     */
    private var connected = true
    private val networks = HashSet<Network>()

    /**
     * Runs for every network that becomes available, not just the first, so both configs are
     * fetched again each time another network joins.
     */
    fun onNetworkAvailable() {
        AppLog.log(AppLog.defaultTag, "${StringKeys.StringLookup.decode("","")}")
        connected = true
        AdConfigManager.fetchConfig()
        AdConfigLoader.fetchConfig()
    }

    fun onNetworkLost() {
        AppLog.log(AppLog.defaultTag, "${StringKeys.StringLookup.decode("","")}")
        connected = false
    }

    fun isConnected() = connected

    fun registerNetworkCallback() {
        val cm =
            AdSdkManager.application.getSystemService(StringKeys.StringLookup.decode("", ""))
                    as ConnectivityManager
        connectivityManager = cm
        val netInfo = cm.activeNetworkInfo
        if (netInfo == null || !netInfo.isConnected || !netInfo.isAvailable) {
            AppLog.log(AppLog.defaultTag, "${StringKeys.StringLookup.decode("","")}")
            connected = false
        }
        // Any one of the listed transports satisfies the request, combined with the internet
        // capability.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networks.add(network)
                onNetworkAvailable()
            }
            // Connected while any matching network (Wi-Fi or cellular) remains
            override fun onLost(network: Network) {
                networks.remove(network)
                if (networks.isEmpty()) onNetworkLost()
            }
            // Capability changes are ignored, so the flag moves only on availability and loss.
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {}
        }
        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
    }

    fun unregisterNetworkCallback() {
        networkCallback?.let {
            connectivityManager?.unregisterNetworkCallback(it)
        }
    }
}
