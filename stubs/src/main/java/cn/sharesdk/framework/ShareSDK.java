// Stand-in replacement of the library cn.sharesdk (ShareSDK): only the members the app calls.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Hands out the sharing platforms by name.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME:
                return new Wechat();
            case WechatMoments.NAME:
                return new WechatMoments();
            case SinaWeibo.NAME:
                return new SinaWeibo();
            case QQ.NAME:
                return new QQ();
            default:
                return null;
        }
    }
}
