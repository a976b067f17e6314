/*
 * Shows a long toast centered on screen, using a custom layout inflated with the SDK's application
 * context.
 */
package analytics

import ad.display.AdSdkManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.ad_lib.R

object ToastUtils {
fun showToast(content: String) {
val application = AdSdkManager.application
val toast = Toast.makeText(application, content, Toast.LENGTH_LONG)
val view = LayoutInflater.from(application).inflate(
    R.layout.wsdk_layout_toast_custom, null, false
)
val tvToast = view.findViewById<View>(R.id.tv_toast) as TextView
tvToast.text = content
// The custom view replaces the default one, so only the text set on tvToast is shown.
toast.view = view
toast.setGravity(Gravity.CENTER, 0, 0)
toast.show()
}
}
