// Stand-in for the share SDK (com.umeng.socialize, not served by any registry):
// with no share service, open() lists the offered places; the one picked gets the text (and the
// image's address) through the platform's send chooser, and the listener hears the outcome:
// onResult when a sender app exists, onError when none does.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String text;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA target) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String body = text == null ? "" : text;
        if (media != null) {
            body = body + " " + media.getUrl();
        }
        send.putExtra(Intent.EXTRA_TEXT, body.trim());
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(target, new ActivityNotFoundException("No app can send the share."));
            }
            return;
        }
        activity.startActivity(Intent.createChooser(send, null));
        if (callback != null) {
            callback.onResult(target);
        }
    }
}
