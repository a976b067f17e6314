/*
 * Shows one card ad docked at the bottom of the current activity's content view, filled either
 * from a local CustomAdConfig picked by weighted random draw or from a loaded native ad. showCard
 * and showNativeCard inflate the same layout, keep it in cardView and pass it to attachToActivity,
 * which posts layoutCard. layoutCard sizes the card from cardSize, the margins and the rotation,
 * records the show and calls hideAfterDelay. The countdown that follows hides the card and asks
 * AdRegistry for another one, so cards cycle until the flag in the splash ids turns the countdown
 * off. hideCard removes the view and frees state according to adKey.
 */
package ad.display

import ad.config.AdConfigLoader
import ad.core.AdCallback
import ad.core.AdSlot
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import analytics.ScreenUtils
import analytics.ToastUtils
import app.ad.config.AdConfigManager
import app.ads.nativead.NativeAdLoader
import app.network.NetworkMonitor
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.SoftReference
import java.util.Random

/**
 * 管理卡片广告的加载与展示
 */
object CardAdManager {

    /**
     * Passed straight to setMargins in layoutCard, so these are pixel values; they are read on
     * every layout, so a setter only affects cards laid out after it runs.
     */
    private var marginLeft = 0
    private var marginRight = 0
    private var marginTop = 0
    private var marginBottom = 0
    private var rotation = 0f
    /**
     * Used only for its aspect ratio: the card always fills the screen width, and its height is
     * derived from this width and height.
     */
    private var cardSize: WCardAdSize = WCardAdSize.SIZE640X360

    /** 卡片广告容器的软引用 */
    private var container = SoftReference<ViewGroup?>(null)

    /** 当前选中的广告配置项 */
    private var currentConfig: CustomAdConfig? = null

    /** 卡片广告自动隐藏定时器 */
    private var timer: CountdownTimer? = null

    /**
     * Set true as soon as either show method starts, and set false only at the end of hideCard.
     */
    var isShowing = false

    /** 卡片广告容器视图的软引用 */
    private var cardView = SoftReference<View?>(null)

    /**
     * showCard and showNativeCard each assign their own lookup key here; hideCard compares it with
     * two keys to choose the cleanup branch, and CodeMap turns it into the analytics codes.
     */
    private var adKey: String = StringKeys.StringLookup.lookup("", "") // 用于日志埋点的广告标识

    /**
     * The loader given to showNativeCard, kept so hideCard can release its native ad and report
     * the close.
     */
    private var callback: NativeAdLoader? = null



    /**
     * Like the other setters below, this only stores the value; layoutCard applies it the next
     * time a card is placed.
     */
    fun setCardSize(size: WCardAdSize) {
        cardSize = size
    }

    fun setMarginBottom(bottom: Int) {
        marginBottom = bottom
    }

    fun setMarginLeft(left: Int) {
        marginLeft = left
    }

    fun setMarginRight(right: Int) {
        marginRight = right
    }

    fun setMarginTop(top: Int) {
        marginTop = top
    }

    /**
     * Applied with View.setRotation, so the value is in degrees around the view's pivot.
     */
    fun setRotation(angle: Float) {
        rotation = angle
    }


    /**
     * 检查当前是否有可展示的广告
     * - 若无当前配置，会自动重新挑选；
     * - 若依然无法匹配，则返回 false，是否静默忽略由调用方决定。
     */
    fun isAdAvailable(): Boolean {
        // Draws a config lazily; pickRandomConfig leaves currentConfig null when the local list is
        // missing or empty, so the result can still be false.
        if (currentConfig == null) {
            pickRandomConfig()
        }
        return (currentConfig != null)
    }

    /**
     * 延迟隐藏广告逻辑。
     */
    fun hideAfterDelay() {
        val ids = AdConfigLoader.getSplashIds()
        // Index 5 holds the auto-hide flag and index 6 the seconds to show, so at least seven
        // entries are needed before either is read.
        if (ids == null || ids.size < 7) {
            val msg = StringKeys.StringLookup.lookup(
                "",
                ""
            )
            AppLog.log(AppLog.defaultTag,msg)
            return
        }
        val killAdFlag = ids[5].toInt()
        val showSec = ids[6].toInt()
        // A flag of 0 leaves the card on screen until something else calls hideCard.
        if (killAdFlag == 0) {
            // 为 0 时不启动倒计时
            val msg = StringKeys.StringLookup.lookup("", "")
            AppLog.log(AppLog.defaultTag, msg)
            return
        }
        // 投递到 Handler 中启动倒计时
        HandlerHolder.post {
            // Goes through HandlerHolder, so the timer is created and started on that handler's
            // thread rather than the caller's.
            startCountdown(showSec)
        }
    }

    fun startCountdown(second: Int) {
        // Cancelling first keeps only one countdown alive when a new card is laid out before the
        // old timer finishes.
        timer?.cancel()
        // Seconds become milliseconds, e.g. 15 gives 15000 ms, with a tick every 1000 ms.
        timer = CountdownTimer(second.toLong() * 1000)
        timer?.start()
    }

    /**
     * Nested but not inner, so it reaches hideCard through the enclosing object rather than
     * through an instance.
     */
    class CountdownTimer(mills: Long) : CountDownTimer(mills, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // 每秒回调，可更新 UI 等
        }

        /**
         * Finishing hides the card and immediately requests the next card ad, which is what makes
         * cards rotate.
         */
        override fun onFinish() {
            val msg = StringKeys.StringLookup.lookup("", "")
            AppLog.log(AppLog.defaultTag,msg);
            // 1. 隐藏当前卡片
            hideCard()
            // 2. 重新展示广告
            AdRegistry.showCardAd()
        }
    }

    /**
     * 显示自定义卡片广告，加载图片与文案，并配置 WebView 与点击事件。
     */
    fun showCard() {
        adKey = StringKeys.StringLookup.lookup("", "")
        isShowing = true

        // 当前是无网环境
        if(!NetworkMonitor.isConnected()){
            // 随机选择一个本地广告
            pickRandomConfig()
        }

        // 获取当前 Activity（弱引用），如果未设置则放弃渲染
        val activityRef = AdSdkManager.activityRef.get()
        // The activity comes from a reference held by AdSdkManager; if it is gone, nothing is
        // inflated.
        val activity = activityRef ?: return

        // 当前没有广告配置时不展示
        if (currentConfig == null)
            return

        val view: View =
            LayoutInflater.from(activityRef).inflate(R.layout.wsdk_ad_admob_native_card, null)// 从 layout 中构造广告卡片视图
        cardView = SoftReference(view)

        // 初始化 UI 控件引用
        val ivBanner: ImageView = view.findViewById<ImageView>(R.id.ad_content)
        val ivIcon: ImageView = view.findViewById<ImageView>(R.id.ad_app_icon)
        val tvTitle: TextView = view.findViewById<TextView>(R.id.ad_headline)
        val tvDesc: TextView = view.findViewById<TextView>(R.id.ad_body)
        val btnCta: Button = view.findViewById<Button>(R.id.ad_call_to_action)
        val ivAdTag: ImageView = view.findViewById<ImageView>(R.id.iv_sponsor)

        // 根据 bannerUrl 或 appIconUrl 判断资源来源：
        // 匹配前缀时由 Glide 直接加载该地址，否则按名称查找资源 ID 后加载
        if (currentConfig!!.bannerUrl
                .startsWith(StringKeys.StringLookup.lookup("", ""))
        ) {
            // 使用 Glide 框架异步加载图片
            Glide.with(view)
                .load(currentConfig!!.bannerUrl)
                .into(ivBanner)
        } else {

            // getIdentifier looks the name up as a resource of the lookup-named type in the app's
            // package and returns 0 when no such resource exists.
            val resId = activityRef.resources.getIdentifier(
                currentConfig!!.bannerUrl,
                StringKeys.StringLookup.lookup("", ""),
                activityRef.packageName
            )

            Glide.with(view)
                .load(resId)
                .into(ivBanner)

        }
        if (currentConfig!!.appIconUrl
                .startsWith(StringKeys.StringLookup.lookup("", ""))
        ) {
            // 使用 Glide 框架异步加载图片
            Glide.with(view)
                .load(currentConfig!!.appIconUrl)
                .into(ivIcon)
        } else {

            val iconResId = activityRef.resources.getIdentifier(
                currentConfig!!.appIconUrl,
                StringKeys.StringLookup.lookup("", ""),
                activityRef.packageName
            )

            Glide.with(view)
                .load(iconResId)
                .into(ivIcon)

        }

        // Headline and body come from the config, while the button label below is a fixed lookup
        // string.
        tvTitle.text = currentConfig!!.appName
        tvDesc.text = currentConfig!!.adDescription
        btnCta.text = StringKeys.StringLookup.lookup("", "")

        // 初始化 WebView
        val webView: WebView = view.findViewById<WebView>(R.id.webView)

        // WebView 默认文本编码
        val webEncoding =
            StringKeys.StringLookup.lookup("", "")

        // 配置 WebView
        val settings = webView.getSettings()
        settings.javaScriptEnabled = true // 支持 JavaScript
        settings.domStorageEnabled = true
        settings.useWideViewPort = true // 全图显示


        settings.loadWithOverviewMode = true // 显示全图
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true // 允许访问文件系统
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true // 自动加载图片
        settings.defaultTextEncodingName = webEncoding // 设置默认的字符编码格式

        // Both the card and its button load the config's deepLink into this embedded WebView
        // rather than an external app.
        webView.setWebViewClient(UrlWebViewClient())
        view.setOnClickListener({ v -> onWebClick(webView, v) })
        btnCta.setOnClickListener({ v -> onDeepLinkClick(webView, v) })

        // 设置角标事件（跳转隐私页面）
        ivAdTag.setVisibility(View.VISIBLE)
        // The badge ignores currentConfig and opens the privacy link from AdConfigManager instead.
        ivAdTag.setOnClickListener({ v -> onSponsorClick(v) })

        // 将卡片视图添加到容器并布局
        attachToActivity(view, activity)
    }

    /**
     * 用于填充Admob Native Ad模板
     */
    fun showNativeCard(activity: Activity, nativeUnit: NativeAdLoader) {
        // Unlike showCard, this does not check the network or currentConfig; storing nativeUnit in
        // callback lets hideCard release it later.
        isShowing = true
        adKey = StringKeys.StringLookup.lookup("", "")
        callback = nativeUnit
        // 初始化广告布局
        val view =
            LayoutInflater.from(activity).inflate(R.layout.wsdk_ad_admob_native_card, null)
        cardView = SoftReference(view)

        //Admob Native Ad初始化
        val adView = view.findViewById<NativeAdView>(R.id.native_ad_view)
        val mediaView = view.findViewById<MediaView>(R.id.ad_media)
        val appIcon = view.findViewById<ImageView>(R.id.ad_app_icon)
        val appTitle = view.findViewById<TextView>(R.id.ad_headline)
        val appDesc = view.findViewById<TextView>(R.id.ad_body)
        val btnCta = view.findViewById<Button>(R.id.ad_call_to_action)

        // Registering the asset views on the NativeAdView lets the Mobile Ads SDK tie clicks and
        // impressions to them.
        adView.mediaView = mediaView
        adView.iconView = appIcon
        adView.headlineView = appTitle
        adView.bodyView = appDesc
        adView.callToActionView = btnCta

        // 设置各个控件中要展示的数据。
        val nativeAd = nativeUnit.nativeAd
        // When the loader has no ad, the views stay unbound and empty, but the card is still
        // attached below.
        if (nativeAd != null) {
            appTitle.text = nativeAd.headline
            mediaView.mediaContent = nativeAd.mediaContent
            mediaView.imageScaleType = ImageView.ScaleType.CENTER_CROP
            // INVISIBLE keeps the body and button space in the layout, whereas a missing icon uses
            // GONE and gives its space up.
            if (nativeAd.body == null) {
                appDesc.visibility = View.INVISIBLE
            } else {
                appDesc.visibility = View.VISIBLE
                appDesc.text = nativeAd.body
            }
            if (nativeAd.callToAction == null) {
                btnCta.visibility = View.INVISIBLE
            } else {
                btnCta.visibility = View.VISIBLE
                btnCta.text = nativeAd.callToAction
            }
            if (nativeAd.getIcon() == null) {
                appIcon.visibility = View.GONE
            } else {
                appIcon.setImageDrawable(nativeAd.getIcon()?.getDrawable())
                appIcon.visibility = View.VISIBLE
            }

            // 在 NativeAdView 中注册原生广告。
            adView.setNativeAd(nativeAd)

            // 获取并检查媒体内容中的视频控制器。如果媒体内容不包含视频内容，则不执行任何操作。
            val mediaContent = nativeAd.mediaContent
            val vc = mediaContent?.videoController

            // 设置视频生命周期回调。
            if (vc != null && mediaContent!!.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                    }
                })
            }
        }


        // 把广告视图添加到布局父容器
        attachToActivity(view, activity)
    }


    fun hideCard() {
        // Cancelling stops a pending countdown from calling hideCard again and requesting another
        // card.
        if (timer != null) {
            timer!!.cancel()
        }

        // 1) 清理我们自己的卡片视图容器
        val group = container.get()
        val view = cardView.get()
        // Either soft reference may already be cleared; then no view is removed, but the state
        // below is still reset.
        if (view != null && group != null) {
            group.removeView(view)
        }


        // 2) 针对不同广告类型做资源回收
        if (adKey == StringKeys.StringLookup.lookup("", "")) {
            // 清掉当前选中的配置
            currentConfig = null
        } else if (adKey == StringKeys.StringLookup.lookup("", "")) {
            // 释放原生广告并回调
            callback?.release()
            callback?.apply {
                clearNativeAd()

                // 通知广告位回调
                val ad = this as? AdSlot
                // The close is reported only when the loader is also an AdSlot.
                ad?.callback?.onClosed(true, null)
            }
        }

        // 3) 对外回调
        AdSdkManager.callBack?.onCardAdRemoved()

        // Set last, after the removal callback to AdSdkManager.
        isShowing = false
    }


    /**
     * 点击卡片时，有网络则在 WebView 中打开深链并记录事件，否则提示。
     */
    fun onWebClick(mWebView: WebView, view: View?) {
        // Analytics are counted only when the URL is actually loaded; offline the user gets a
        // toast and nothing is tracked.
        if (currentConfig != null) {
            if (NetworkMonitor.isConnected()) {
                mWebView.loadUrl(currentConfig!!.deepLink)
                AnalyticsHelper.trackCount2(CodeMap.codeOf(adKey))
            } else {
                ToastUtils.showToast(
                    StringKeys.StringLookup.lookup("", "")
                )
            }
        }
    }

    /**
     * 按钮点击事件，与 onWebClick 相同。
     */
    fun onDeepLinkClick(mWebView: WebView, view: View?) {
        // Same steps as onWebClick, so a change to one should be mirrored in the other.
        if (currentConfig != null) {
            if (NetworkMonitor.isConnected()) {
                mWebView.loadUrl(currentConfig!!.deepLink)
                AnalyticsHelper.trackCount2(CodeMap.codeOf(adKey))
            } else {
                ToastUtils.showToast(
                    StringKeys.StringLookup.lookup("", "")
                )
            }
        }
    }

    /**
     * 点击广告角标，打开隐私链接
     */
    fun onSponsorClick(view: View?) {
        val link = AdConfigManager.adPrivacy
        if (link != null) {
            // An empty package string makes openUrlAndReport skip setPackage, so the system picks
            // the app that opens the link.
            openUrlAndReport(link, "")
        }
    }


    /**
     * 将视图添加到其父容器，并根据屏幕尺寸与配置计算最终的布局参数。
     * 支持边距和按比例缩放。
     */
    fun attachToActivity(view: View, activity: Activity) {
        // The content frame is stored as the container even when it is null, so hideCard later
        // finds nothing to remove from.
        val decorView = activity.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        container = SoftReference(decorView)
        if (decorView != null) {
            // Posting defers layout until the content view processes its queue, so the screen
            // width and parent are ready.
            decorView.post {
                layoutCard(activity, view, decorView)
            }
        }
    }

    fun layoutCard(activity: Activity, view: View, decorView: ViewGroup) {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        params.setMargins(marginLeft, marginTop, marginRight, marginBottom)

        // 按卡片宽高比计算高度：屏幕宽 * 卡片高 / 卡片宽
        val cardHeight = ScreenUtils.getScreenWidth(activity) * cardSize.height / cardSize.width
        params.height = cardHeight
        // Bottom gravity with the margins above keeps the card pinned to the bottom edge of the
        // content frame.
        params.gravity = Gravity.BOTTOM

        //设置旋转角度
        view.layoutParams = params
        view.setRotation(rotation)

        // A view that already has a parent is not added again; the show analytics, counter and
        // countdown below still run.
        if (view.parent == null) {
            decorView.addView(view)
        } else {
            AppLog.log(StringKeys.StringLookup.lookup("", ""))
        }
        AnalyticsHelper.trackCount(CodeMap.codeOf(adKey))
        AdSdkManager.callBack?.onCardAdShow()

        // The lifetime show count is read, incremented and written back on every layout, e.g. 4
        // stored becomes 5.
        val showCount = PreferenceStore.getInstance().getInt(PreferenceStore.CARD_SHOWN_KEY) + 1
        PreferenceStore.getInstance().putInt(showCount, PreferenceStore.CARD_SHOWN_KEY)
        AppLog.log(StringKeys.StringLookup.lookup("", "") + showCount)
        hideAfterDelay()
    }

    /**
     * 通用跳转实现，与 openUrlAndReport 等效。
     */
    fun launchUrl(url: String, pkg: String) {
        openUrlAndReport(url, pkg)

    }

    /**
     * 打开链接（可指定包名），配置开启时随后关闭卡片广告。
     */
    fun openUrlAndReport(url: String, pkg: String?) {
        // An empty URL skips launching, but the hide check below still runs.
        if (url.isNotEmpty()) {
            val intent = Intent(StringKeys.StringLookup.lookup("", ""))
            intent.data = Uri.parse(url)
            if (!pkg.isNullOrEmpty()) {
                intent.setPackage(pkg)
            }
            try {
                val activity = AdSdkManager.activityRef.get()
                // With no activity the intent is dropped silently; a missing handler app is caught
                // and only printed.
                activity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        val ids = AdConfigLoader.getSplashIds()
        // When index 4 equals 1, opening a link also closes the card, and AdRegistry shows the ad
        // it still has pending.
        if (ids != null && ids.size >= 5 && ids[4].toInt() == 1) {
            hideCard()
            if (AdRegistry.isActive() && AdRegistry.pendingShow) {
                AdRegistry.showAd(AdRegistry.getLastAdId())
            }
        }
    }

    /**
     * 从本地配置集合中随机挑选一个广告配置。
     * 采用权重区间映射：在同一包名下若存在后端覆盖权重，则优先使用覆盖值。
     */
    fun pickRandomConfig() {
        // Gives each chosen config a half-open range [minRam, maxRam) laid end to end, e.g.
        // weights 2, 3 and 5 give [0,2), [2,5) and [5,10) with total 10.
        val localList = AdConfigManager.loadAdCustomList()
        val override = AdConfigLoader.getPromotionBeans()
        var totalWeight = 0.0
        var rangeEnd = 0.0
        val items: MutableList<CustomAdConfig?> =
            ArrayList<CustomAdConfig?>()
        if (localList == null || localList.isEmpty()) {
            return
        }

        for (local in localList) {
            // With no overrides, every local config keeps its own weight.
            if (override == null || override.size == 0) {
                // 没有后端覆盖，则直接使用本地配置 ,即本地配置不用改变权重
                local.minRam = rangeEnd
                rangeEnd += local.weight
                local.maxRam = rangeEnd
                items.add(local)
                continue
            }
            // 有后端广告位配置，二者交集，找出广告位配置中的权重
            for (lockData in override) {
                // Only local configs whose package matches an override are kept, and each takes
                // the override's weight; unmatched ones are dropped.
                if (lockData.packName == local.packName) {
                    // 使用后端权重覆盖本地权重
                    local.weight = lockData.weight
                    local.minRam = rangeEnd
                    rangeEnd += local.weight
                    local.maxRam = rangeEnd
                    items.add(local)
                    // 不可break，可能需要添加多个相同包名的
                }
            }
        }

        // 没有匹配项时直接使用本地配置
        if (items.isEmpty()) {
            // When no package matched, all local configs are used with their own weights,
            // continuing from the current rangeEnd.
            for (local in localList) {
                local.minRam = rangeEnd
                rangeEnd += local.weight
                local.maxRam = rangeEnd
                items.add(local)
            }
        }

        // 计算总权重
        for (item in items) {
            totalWeight += item!!.weight
        }

        // 使用随机数映射权重区间，找到对应的广告。
        val rand = Random().nextDouble() * totalWeight
        for (item in items) {
            if (rand >= item!!.minRam && rand < item.maxRam) {
                // When no range contains the draw, such as when every weight is 0, currentConfig
                // keeps its previous value.
                currentConfig = item
                AppLog.log(StringKeys.StringLookup.lookup("", "") + currentConfig)
                return
            }
        }
    }
}
