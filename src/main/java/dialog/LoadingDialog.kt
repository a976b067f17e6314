/*
 * Shows a centered, half-dimmed modal dialog with a fixed layout that neither an outside tap nor
 * the back key can close, so it goes away only when code calls dismiss.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import com.example.ad_lib.R

/**
 * Loading dialog que no se cancela tocando fuera ni con back.
 */
class LoadingDialog : Dialog {

    constructor(activity: Activity) : this(activity, R.style.loading_dialog)

    constructor(context: Activity, themeResId: Int) : super(context, themeResId) {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.attributes.dimAmount = 0.5f
    }

    override fun dismiss() {
        super.dismiss()
    }
}
