// Stand-in for androidx.constraintlayout's ConstraintLayout: a plain FrameLayout usable from XML layouts,
// no constraint solver (layout_constraint* attributes are ignored; children stack as in a FrameLayout).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
