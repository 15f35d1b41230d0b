// Stand-in for the share SDK (com.umeng.socialize, not served by any registry):
// an image to share, by its web address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
