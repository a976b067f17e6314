/*
 * Returns the default display's width in pixels for the given activity.
 */
package analytics

import android.app.Activity

object ScreenUtils {
fun getScreenWidth(activity: Activity): Int {
return activity.windowManager.defaultDisplay.width
}
}
