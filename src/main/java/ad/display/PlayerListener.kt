/*
 * Calls the activity's dismissAd once ExoPlayer reports STATE_ENDED. Other playback states, such
 * as buffering or ready, do nothing.
 */
package ad.display

import com.example.ad_lib.ad.WCustomAdActivity
import com.google.android.exoplayer2.Player

/**
 * 视频播放结束后切换到广告展示页
 */
class PlayerListener(private val activity: WCustomAdActivity) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            activity.dismissAd()
        }
    }
}
