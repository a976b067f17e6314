/*
 * Checks that CardAdManager shows a house-ad card as the last child of the activity content. The
 * card's margins and size come from the manager's setters, it sits at the bottom, and its height
 * follows the size's aspect ratio. Each show adds to CARD_SHOWN_KEY, and hideCard removes the
 * card. The card's WebView keeps network links inside and sends other schemes to an outside
 * activity. The @After hook restores the default size and margins because the manager keeps them
 * between tests.
 */
package screens

import ad.config.AdConfigLoader
import ad.display.CardAdManager
import analytics.PreferenceStore
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.WCardAdSize
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class CardAdTest {
    private lateinit var host: Activity

    /**
     * Installs one house ad, requires isAdAvailable, shows the card, and runs the queued
     * main-looper work. The card is then the last child added to the content view.
     */
    private fun showCard(configJson: String): View {
        host = TestSdk.start()
        AdConfigLoader.configJson = configJson
        houseAds("", houseAd("com.other.a", 1.0))
        assertTrue(CardAdManager.isAdAvailable())
        CardAdManager.showCard()
        shadowOf(Looper.getMainLooper()).idle()
        val content = host.findViewById<ViewGroup>(android.R.id.content)
        return content.getChildAt(content.childCount - 1)
    }

    private fun layout(size: WCardAdSize, l: Int, t: Int, r: Int, b: Int) = CardAdManager.run {
        setCardSize(size); setMarginLeft(l); setMarginTop(t); setMarginRight(r); setMarginBottom(b)
    }

    @After fun defaultLayout() = layout(WCardAdSize.SIZE640X360, 0, 0, 0, 0)

    @Test fun showCardAttachesHouseAdAtBottom_hideCardRemovesIt() {
        layout(WCardAdSize.SIZE300X250, 1, 2, 3, 4)
        val card = showCard("{}")
        assertEquals("App com.other.a", card.findViewById<TextView>(R.id.ad_headline).text.toString())
        val lp = card.layoutParams as FrameLayout.LayoutParams
        // For SIZE300X250 the height is the display width times 250 / 300. For example, a
        // 480-pixel-wide display gives 400.
        assertEquals(listOf(1, 2, 3, 4, Gravity.BOTTOM, host.windowManager.defaultDisplay.width * 250 / 300),
            listOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin, lp.gravity, lp.height))
        assertEquals("onCardAdShow()", TestSdk.calls.last())
        // One show leaves the shown count at 1.
        assertEquals(1, PreferenceStore.getInstance().getInt(PreferenceStore.CARD_SHOWN_KEY))

        CardAdManager.hideCard()
        assertNull(card.parent)
        assertFalse(CardAdManager.isShowing)
        assertEquals("onCardAdRemoved()", TestSdk.calls.last())
    }

    @Test fun cardWebViewSendsNonNetworkLinkOut_andClosesCardWhenConfigured() {
        // This config list makes the card close after it sends a link out.
        val card = showCard("""{"":[1,0,0,0,1]}""")
        val web = card.findViewById<WebView>(R.id.webView)
        val client = shadowOf(web).webViewClient
        // An https link stays in the WebView. Nothing is started and the card stays attached.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://x.test/"))
        assertNull(shadowOf(host).nextStartedActivity)
        assertSame(host.findViewById(android.R.id.content), card.parent)
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.other.a"))
        val out = shadowOf(host).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.other.a"), out.data)
        // The outgoing intent names no package, unlike the house-ad screen, which targets the ad's
        // package.
        assertNull(out.`package`)
        // The card has closed itself and reported the removal.
        assertNull(card.parent)
        assertEquals("onCardAdRemoved()", TestSdk.calls.last())
    }
}
