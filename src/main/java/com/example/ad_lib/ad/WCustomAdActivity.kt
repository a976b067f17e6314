/*
 * Shows a full-screen custom ad whose content comes from static companion state that
 * AdLauncher.start fills before it launches the activity. onCreate fills the views from adConfig,
 * sets up the WebView used for click-through, plays adConfig.videoUrl in an ExoPlayer, starts a
 * countdown and reports the shown event through callback. The first close press calls dismissAd,
 * which releases the player and replaces the video area with the static display view. A later
 * press, once finished is set, closes the activity. onDestroy releases whatever remains and
 * reports the close, and the back key is swallowed the whole time.
 */
package com.example.ad_lib.ad

import ad.display.CustomAdCountdownTimer
import ad.display.CustomAdWebViewClient
import ad.display.PlayerListener
import StringKeys.StringLookup
import analytics.SdkTools.AnalyticsHelper
import analytics.ToastUtils
import app.ad.config.AdConfigManager
import app.ad.config.WeightedAdSelector
import app.network.NetworkMonitor
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView

class WCustomAdActivity : Activity() {

    /**
     * Public, unlike the other view fields, so code holding this activity can reach it. It is only
     * assigned in onCreate, so reading it earlier throws.
     */
    lateinit var countdownView: TextView

    lateinit var closeButton: ImageView

    private lateinit var voiceButton: ImageView

    private lateinit var installLayout: ConstraintLayout


    private lateinit var webView: WebView

    private lateinit var displayView: LinearLayout

    /**
     * Set to null after release in dismissAd and onDestroy, so later calls made through ?. do
     * nothing and release runs at most once.
     */
    private var player: ExoPlayer? = null
    private var playerView: StyledPlayerView? = null
    private var playerControlView: PlayerControlView? = null


    // 计时器开始时间
    var startTime: Long = 0

    /**
     * False until dismissAd runs. It decides whether the close button dismisses the ad or finishes
     * the activity.
     */
    private var finished: Boolean = false


    /**
     * Starts false, so the video begins at volume 1. onVoiceClick flips it.
     */
    private var muted = false

    private var countdownTimer: CustomAdCountdownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = System.currentTimeMillis() // 记录计时器启动时间
        // Must come before setContentView, because the window refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val decorView = window.decorView
        // Hides the status and navigation bars. With sticky immersive mode, a swipe shows them
        // only briefly before they hide again.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // 加载广告布局
        this.setContentView(R.layout.wsdk_activity_custom_ad)

        // 初始化视图
        countdownView = findViewById(R.id.tv_countdown)
        closeButton = findViewById(R.id.iv_close)
        voiceButton = findViewById(R.id.iv_voice)
        installLayout = findViewById(R.id.constraint_video_install)
        displayView = findViewById(R.id.ll_display_view)
        webView = findViewById(R.id.webView)
        val appIconImageView = findViewById<ImageView>(R.id.iv_app_icon)
        val adAppIconImageView = findViewById<ImageView>(R.id.ad_app_icon)
        // If the icon value starts with the looked-up prefix, Glide loads it directly. Otherwise
        // it is treated as a resource name in this app's package, and getIdentifier returns 0 when
        // no such resource exists.
        if (adConfig.appIconUrl.startsWith(StringLookup.decode("", ""))) {
            Glide.with(baseContext)
                .load(adConfig.appIconUrl).into(appIconImageView)
            Glide.with(baseContext)
                .load(adConfig.appIconUrl).into(adAppIconImageView)
        } else {
            Glide.with(baseContext)
                .load(
                    resources.getIdentifier(
                        adConfig.appIconUrl,
                        StringLookup.decode("", ""),
                        packageName
                    )
                ).into(appIconImageView)
            Glide.with(baseContext)
                .load(
                    resources.getIdentifier(
                        adConfig.appIconUrl,
                        StringLookup.decode("", ""),
                        packageName
                    )
                ).into(adAppIconImageView)
        }


        findViewById<TextView>(R.id.tv_app_name).text = adConfig.appName
        findViewById<TextView>(R.id.tv_app_desc).text = adConfig.adDescription
        findViewById<TextView>(R.id.ad_headline).text = adConfig.appName
        findViewById<RatingBar>(R.id.ad_stars).rating = adConfig.rating.toFloat()
        findViewById<TextView>(R.id.ad_title).text = adConfig.adTitle
        findViewById<TextView>(R.id.ad_desc).text = adConfig.adDescription
        val bannerImageView = findViewById<ImageView>(R.id.iv_banner)
        // The banner follows the same rule as the icon: a prefix match loads directly, anything
        // else is resolved as a resource name.
        if (adConfig.bannerUrl.startsWith(StringLookup.decode("", ""))) {
            Glide.with(baseContext).load(adConfig.bannerUrl)
                .into(bannerImageView)
        } else {
            Glide.with(baseContext)
                .load(
                    resources.getIdentifier(
                        adConfig.bannerUrl,
                        StringLookup.decode("", ""),
                        packageName
                    )
                ).into(bannerImageView)
        }

        voiceButton.setOnClickListener { v -> onVoiceClick(v) }
        closeButton.setOnClickListener { v -> onCloseClick(v) }
        findViewById<ImageView>(R.id.iv_sponsor)
            .setOnClickListener { v -> onSponsorClick(v) }
        installLayout.setOnClickListener { v -> onInstallLayoutClick(v) }
        findViewById<Button>(R.id.ad_call_to_action)
            .setOnClickListener { v -> onCallToActionClick(v) }

        // These settings serve the page that handleAdClick loads from adConfig.deepLink.
        // CustomAdWebViewClient receives this activity.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = StringLookup.decode("", "")
        webView.webViewClient = CustomAdWebViewClient(this)

        // The listener is attached before prepare, so it receives the state changes that follow
        // from prepare and play.
        player = ExoPlayer.Builder(this).build()

        playerView = findViewById(R.id.playerView)

        // 设置播放器视图
        playerView?.useController = false

        playerControlView = findViewById(R.id.player_control_view)


        player?.addListener(PlayerListener(this))
        playerControlView?.player = player
        playerView?.player = player
        // 设置媒体文件
        val mediaItem = MediaItem.fromUri(adConfig.videoUrl)
        // 将媒体文件设置给播放器
        player?.setMediaItem(mediaItem)
        // 准备播放器
        player?.prepare()
        // 播放视频
        player?.play()

        // 更新声音图标
        updateVoiceIcon()

        // 显示倒计时
        countdownView.visibility = View.VISIBLE

        // The countdown gets duration plus 1000 ms. That is 16000 ms when placementId matches the
        // looked-up key and 6000 ms for any other placement.
        val duration = (if (placementId == StringLookup.decode("", "")) 15000 else 5000).toLong()

        // 初始化并启动倒计时
        countdownTimer = CustomAdCountdownTimer(this, duration + 1000).apply { start() }
        // Reported only after playback and the countdown have started. If callback or its inner
        // callback is null, the report is skipped.
        callback?.callback?.onShown(placementId)

        AnalyticsHelper.trackEventWithProps2(adConfig.packName, adConfig.videoUrl)
    }

    override fun onDestroy() {
        // The countdown is cancelled before the rest of teardown, so it stops running once the
        // activity is gone.
        countdownTimer?.cancel()
        // 停止并释放播放器资源
        player?.apply {
            // Runs only if the player still exists. After dismissAd it is already null.
            release()
        }
        player = null

        playerView?.player = null
        playerView?.visibility = View.GONE

        playerControlView?.player = null
        playerControlView?.visibility = View.GONE
        // Clears the selection on the shared selector. onClosed(true, ...) is sent on every
        // destroy, whether or not dismissAd ran.
        callback?.selectedAd = null
        callback?.callback?.onClosed(true, placementId)
        super.onDestroy()
    }


    /**
     * 返回键拦截
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the close button is the only way out shown here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses while the activity is not in front. Once dismissAd has run, player is
        // null and only playerView is affected.
        playerView?.onPause()
        player?.pause()
    }


    override fun onResume() {
        super.onResume()
        playerView?.onResume()
        player?.play()
    }


    fun onVoiceClick(view: View?) {
        muted = !muted
        updateVoiceIcon()
    }

    /**
     * 点击关闭广告
     */
    fun onCloseClick(view: View?) {
        // The first press shows the end view through dismissAd. The activity finishes only once
        // finished is true.
        if (finished) {
            finish()
        } else {
            dismissAd()
        }

    }

    /**
     * 用指定的应用包打开链接
     */
    fun openUrlInPackage(url: String, targetPackage: String?) {
        // An empty url does nothing. setPackage limits which app can resolve the intent. If no
        // activity matches, the exception is only printed.
        if (url.isNotEmpty()) {
            val intent = Intent(StringLookup.decode("", ""))
            intent.data = Uri.parse(url)
            intent.setPackage(targetPackage)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun handleAdClick() {
        // When offline, the click is neither tracked nor reported, and only a toast is shown. When
        // online, the event is tracked, the deep link loads in the WebView, and onClicked fires.
        if (NetworkMonitor.isConnected()) {
            AnalyticsHelper.trackEventWithProps(adConfig.packName, adConfig.videoUrl)
            webView.loadUrl(adConfig.deepLink)
            callback?.callback?.onClicked(placementId)
        } else {
            ToastUtils.showToast(StringLookup.decode("", ""))
        }
    }

    /**
     * 点击安装
     */
    fun onInstallLayoutClick(view: View?) {
        handleAdClick()
    }

    /**
     * 点击立即安装
     */
    fun onCallToActionClick(view: View?) {
        handleAdClick()
    }

    /**
     * 点击赞助商
     */
    fun onSponsorClick(view: View?) {
        val privacyUrl = AdConfigManager.adPrivacy
        // TextUtils.isEmpty is true for both null and empty, so a missing privacy URL makes the
        // click do nothing.
        if (!TextUtils.isEmpty(privacyUrl)) {
            val intent =
                Intent(StringLookup.decode("", ""))
            intent.data = Uri.parse(privacyUrl)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    fun dismissAd() {
        // Setting finished first makes the next close press finish the activity. dismissAd is
        // public, so other callers can trigger the same switch.
        finished = true
        player?.apply {
            release()
        }
        player = null

        playerView?.player = null
        playerView?.visibility = View.GONE

        playerControlView?.player = null
        playerControlView?.visibility = View.GONE
        // Reported when the ad is dismissed, whether or not the video played to its end.
        callback?.callback?.onVideoEnded(placementId)
        voiceButton.visibility = View.GONE
        installLayout.visibility = View.GONE
        displayView.visibility = View.VISIBLE
    }

    private fun updateVoiceIcon() {
        // 根据静音状态更新图标
        if (muted) {
            player?.volume = 0f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice_mute)
        } else {
            player?.volume = 1f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice)
        }
    }

    companion object {
        /**
         * Companion fields are shared by all instances. Each AdLauncher.start overwrites them, so
         * the activity shows whatever config was set last.
         */
        private var placementId: String = StringLookup.decode("", "")
        lateinit var adConfig: CustomAdConfig

        fun setPlacementId(placementId: String) {
            Companion.placementId = placementId
        }

        var callback: WeightedAdSelector? = null
    }

    object AdLauncher {
        /**
         * The companion state must be set before startActivity, because onCreate reads adConfig,
         * and reading it before it is assigned throws.
         */
        fun start(
            activity: Activity,
            placementId: String,
            callbackMap: WeightedAdSelector?,
            cfg: CustomAdConfig,
        ) {
            setPlacementId(placementId)
            callback = callbackMap
            adConfig = cfg
            activity.startActivity(
                Intent(activity, WCustomAdActivity::class.java)
            )

        }

        /**
         * Throws if called before any start has assigned adConfig.
         */
        fun getAdConfig(): CustomAdConfig {
            return adConfig
        }
    }
}
