// Stand-in for Glide's entry point: with(view|context) gives a RequestManager whose load(url|resId).into(imageView)
// sets the image (see RequestBuilder). No caching, transformations or lifecycle tracking.
package com.bumptech.glide;

import android.content.Context;
import android.view.View;

public final class Glide {
    private Glide() {}

    public static RequestManager with(View view) { return new RequestManager(view.getContext()); }

    public static RequestManager with(Context context) { return new RequestManager(context); }
}
