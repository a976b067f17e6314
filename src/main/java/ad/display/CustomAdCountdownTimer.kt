/*
 * Drives a WCustomAdActivity's countdown view and close button from a timer that ticks once per
 * second.
 */
package ad.display

import android.os.CountDownTimer
import android.view.View
import com.example.ad_lib.ad.WCustomAdActivity

/**
 * 自定义广告倒计时：每秒显示剩余秒数，结束后隐藏倒计时并显示关闭按钮
 */
class CustomAdCountdownTimer(private val activity: WCustomAdActivity, millis: Long) :
    CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Shows whole seconds, truncated: 2999 ms left shows 2.
        activity.countdownView.text = (millisUntilFinished / 1000).toString()
    }

    override fun onFinish() {
        activity.countdownView.visibility = View.GONE
        activity.closeButton.visibility = View.VISIBLE
    }
}
