/*
 * Vibrates the device once or in a pattern, or cancels vibration. Each method takes the default
 * vibrator from VibratorManager on Android 12 and newer, and the Vibrator service on older
 * versions.
 */
package analytics

import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

import StringKeys.StringLookup.lookup

/**
* 手机震动工具类
*/
object VibrationUtils {
fun vibrate(application: Application, milliseconds: Long) {
val vibrator =
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
(application.getSystemService(lookup("",""))!! as VibratorManager).defaultVibrator
} else {
application.getSystemService(lookup("",""))!! as Vibrator
}
vibrator.vibrate(milliseconds)
}

/**
* 震动一个伴随时间间隔的模式
* @param pattern 间隔震动时间
* @param repeat 从第几个开始重复（不循环设置-1）
*/
fun vibratePattern(application: Application, pattern: LongArray, repeat: Int) {
val vibrator =
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
(application.getSystemService(lookup("",""))!! as VibratorManager).defaultVibrator
} else {
application.getSystemService(lookup("",""))!! as Vibrator
}
// The pattern alternates off and on durations in milliseconds, and repeat is the index to loop
// from, with -1 meaning no loop.
vibrator.vibrate(pattern, repeat)
}

fun cancelVibration(application: Application) {
val vibrator =
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
(application.getSystemService(lookup("",""))!! as VibratorManager).defaultVibrator
} else {
application.getSystemService(lookup("",""))!! as Vibrator
}
// Only the cancel call is guarded, so a failure there is printed and never reaches the caller.
try {
vibrator.cancel()
} catch (e: Exception) {
e.printStackTrace()
}
}
}
