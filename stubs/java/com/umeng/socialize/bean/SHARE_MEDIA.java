// Stand-in for the Umeng social SDK (com.umeng.socialize), which no reachable registry serves.
// Sign-in is not rebuilt: only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
