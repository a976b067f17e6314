/*
 * Lets the card ad's WebView load http and https links itself and passes any other URL to
 * CardAdManager.launchUrl, reporting it as handled.
 */
package ad.display

import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 卡片广告的 WebView：非网络链接交给外部应用打开
 */
class UrlWebViewClient : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (URLUtil.isNetworkUrl(url)) {
            return false
        }
        CardAdManager.launchUrl(url, "")
        return true
    }
}
