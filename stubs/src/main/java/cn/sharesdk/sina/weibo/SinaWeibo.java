// Stand-in replacement of the library cn.sharesdk (ShareSDK): only the members the app calls.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo sharing platform.
 */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }
}
