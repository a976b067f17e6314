/*
 * Lets the custom ad's WebView load http and https links itself and hands any other URL to the
 * activity's openUrlInPackage, along with the package name from WCustomAdActivity.adConfig.
 */
package ad.display

import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.ad_lib.ad.WCustomAdActivity

/**
 * 非网络链接（如应用商店深链）交给外部应用打开，不在 WebView 中加载
 */
class CustomAdWebViewClient(private val activity: WCustomAdActivity) : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning false lets the WebView load the link, while true marks the URL as handled
        // here.
        if (URLUtil.isNetworkUrl(url)) {
            return false
        }
        activity.openUrlInPackage(url, WCustomAdActivity.adConfig.packName)
        return true
    }
}
