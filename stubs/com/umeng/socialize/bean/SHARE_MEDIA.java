// Stand-in for the share SDK (com.umeng.socialize, not served by any registry):
// the places a share can go.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
