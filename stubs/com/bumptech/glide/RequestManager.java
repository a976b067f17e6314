// Stand-in for Glide's RequestManager: starts a load of a URL or a drawable resource id.
package com.bumptech.glide;

import android.content.Context;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) { this.context = context; }

    public RequestBuilder load(String url) { return new RequestBuilder(context, url, 0); }

    public RequestBuilder load(int resourceId) { return new RequestBuilder(context, null, resourceId); }
}
