// Stand-in for ExoPlayer's StyledPlayerView: an empty FrameLayout holding its player and a controller flag;
// there is no video surface, so onPause()/onResume() have nothing to pause or resume.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;

    public StyledPlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Player getPlayer() { return player; }

    public void setPlayer(Player player) { this.player = player; }

    public boolean getUseController() { return useController; }

    public void setUseController(boolean useController) { this.useController = useController; }

    public void onPause() {}

    public void onResume() {}
}
