/*
 * Shows the slot that AdHostHelper.launch stored in the companion, so launch must run before the
 * activity starts, and only one slot is held at a time. onCreate binds the slot's nativeAd into a
 * full-screen NativeAdView. onDestroy releases the slot, reports it closed with the stored scene
 * and clears the static reference.
 */
package com.example.ad_lib.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.ads.nativead.NativeAdLoader
import com.example.ad_lib.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * 全屏展示已加载的原生广告（展示由广告自身的曝光回调），关闭时回调给广告位
 */
class NativeAdHostActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wsdk_activity_ad_host)
        // With no slot or no loaded ad, the activity finishes at once. onDestroy still runs and
        // releases any slot that was set.
        val nativeAd = adSlot?.nativeAd
        if (nativeAd == null) {
            finish()
            return
        }
        val container = findViewById<ViewGroup>(R.id.fl_ad_contain)
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search inside it.
        val view = LayoutInflater.from(this).inflate(R.layout.wsdk_ad_admob_native_full, container, true)
        val adView = view.findViewById<NativeAdView>(R.id.native_ad_view)
        val mediaView = view.findViewById<MediaView>(R.id.ad_media)
        val appIcon = view.findViewById<ImageView>(R.id.ad_app_icon)
        // Each asset view is registered on the NativeAdView before setNativeAd, so the ad can
        // track them.
        adView.mediaView = mediaView
        adView.iconView = appIcon
        adView.headlineView = view.findViewById(R.id.ad_headline)
        adView.bodyView = view.findViewById(R.id.ad_body)
        adView.callToActionView = view.findViewById(R.id.ad_call_to_action)
        adView.advertiserView = view.findViewById(R.id.ad_advertiser)
        adView.priceView = view.findViewById(R.id.ad_price)
        adView.storeView = view.findViewById(R.id.ad_store)
        adView.starRatingView = view.findViewById(R.id.ad_stars)

        mediaView.mediaContent = nativeAd.mediaContent
        (adView.headlineView as TextView).text = nativeAd.headline
        showText(adView.bodyView as TextView, nativeAd.body)
        showText(adView.advertiserView as TextView, nativeAd.advertiser)
        showText(adView.priceView as TextView, nativeAd.price)
        showText(adView.storeView as TextView, nativeAd.store)
        val cta = adView.callToActionView as Button
        // A missing call to action stays INVISIBLE and keeps its space, while missing stars and
        // icon use GONE and collapse.
        cta.visibility = if (nativeAd.callToAction == null) View.INVISIBLE else View.VISIBLE
        cta.text = nativeAd.callToAction
        val stars = adView.starRatingView as RatingBar
        stars.visibility = if (nativeAd.starRating == null) View.GONE else View.VISIBLE
        // A null rating shows 0, but the bar is hidden in that case.
        stars.rating = nativeAd.starRating?.toFloat() ?: 0f
        appIcon.visibility = if (nativeAd.getIcon() == null) View.GONE else View.VISIBLE
        appIcon.setImageDrawable(nativeAd.getIcon()?.getDrawable())
        // setNativeAd comes after every view is registered and filled.
        adView.setNativeAd(nativeAd)

        // The close button only finishes the activity. Closing is reported from onDestroy, so a
        // back press reports it the same way.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
    }

    /**
     * A null text leaves the view INVISIBLE, so the layout keeps its spacing.
     */
    private fun showText(view: TextView, text: String?) {
        view.visibility = if (text == null) View.INVISIBLE else View.VISIBLE
        view.text = text
    }

    override fun onDestroy() {
        // onClosed always passes completed=true.
        adSlot?.apply {
            release()
            callback?.onClosed(true, scene)
        }
        adSlot = null
        super.onDestroy()
    }

    /**
     * These static fields carry the slot from launch into the new activity and survive until
     * onDestroy clears the slot.
     */
    companion object {
        private var adSlot: NativeAdLoader? = null
        private var scene = ""
    }

    object AdHostHelper {
        fun launch(activity: Activity, slot: NativeAdLoader, scene: String) {
            adSlot = slot
            Companion.scene = scene
            activity.startActivity(Intent(activity, NativeAdHostActivity::class.java))
        }
    }
}
