// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (Umeng social share service): the platforms
// the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QZONE,
    WEIXIN,
    QQ,
    WEIXIN_CIRCLE
}
