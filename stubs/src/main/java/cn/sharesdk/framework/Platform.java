// Stand-in replacement of the library cn.sharesdk (ShareSDK): only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * A sharing platform. share(params) hands the content over and reports the outcome to the
 * listener on the main thread: onComplete (with the shared fields) when the params hold a title or
 * a text, else onError, as a platform refuses an empty share.
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    /** Action code passed to the listener for a share. */
    private static final int ACTION_SHARE = 9;

    private final String mName;
    /** Package of the platform's own client app. */
    private final String mClientPackage;
    private PlatformActionListener mListener;

    protected Platform(String name, String clientPackage) {
        mName = name;
        mClientPackage = clientPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Whether the platform's client app is installed. */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(mClientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Unlike ShareSDK, which opens the platform's client or web page and reports what the user
     * did, this stub only logs the fields and posts onComplete or onError, so onCancel is never
     * called and nothing is sent anywhere.
     */
    public void share(ShareParams params) {
        final boolean hasContent = !isEmpty(params.title) || !isEmpty(params.text);
        final HashMap<String, Object> result = new HashMap<>();
        result.put("shareType", params.shareType);
        result.put("title", params.title);
        result.put("text", params.text);
        result.put("imageUrl", params.imageUrl);
        result.put("url", params.url);
        result.put("titleUrl", params.titleUrl);
        Log.i("ShareSDK", mName + " share " + result);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            if (hasContent) {
                mListener.onComplete(this, ACTION_SHARE, result);
            } else {
                mListener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share: no title or text"));
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class ShareParams {
        String title;
        String text;
        String imageUrl;
        String url;
        String titleUrl;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** The link QQ opens from the title. */
        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
