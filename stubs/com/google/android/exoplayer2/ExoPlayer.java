// Stand-in for ExoPlayer: a player with no renderer. It decodes and shows nothing, so it cannot know when a video
// would end and never reports STATE_ENDED by itself; play()/pause() change nothing observable. prepare() (from IDLE)
// reports BUFFERING then READY when the media item has a non-empty uri, or BUFFERING then back to IDLE (as after a
// source error) when there is no item or its uri is empty. States reach listeners posted on the main looper;
// release() drops the listeners and stops all reporting, including reports already posted.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer implements Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private boolean released;

    private ExoPlayer() {}

    public static final class Builder {
        public Builder(Context context) {}

        public ExoPlayer build() { return new ExoPlayer(); }
    }

    public void addListener(Listener listener) { if (!released) listeners.add(listener); }

    public void setMediaItem(MediaItem item) { mediaItem = item; }

    public void prepare() {
        if (released || state != STATE_IDLE) return;
        report(STATE_BUFFERING);
        report(mediaItem == null || TextUtils.isEmpty(mediaItem.uri) ? STATE_IDLE : STATE_READY);
    }

    public void play() {}

    public void pause() {}

    public void release() {
        released = true;
        listeners.clear();
        state = STATE_IDLE;
    }

    public float getVolume() { return volume; }

    public void setVolume(float volume) { this.volume = Math.max(0f, Math.min(1f, volume)); }

    private void report(int newState) {
        state = newState;
        main.post(() -> {
            for (Listener l : listeners) if (!released) l.onPlaybackStateChanged(newState);
        });
    }
}
