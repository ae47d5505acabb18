// Stand-in replacement of the library pub.devrel.easypermissions (EasyPermissions): only the members the app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * A dialog telling the user to grant a permission in the system settings; its positive button
 * opens this app's details page there.
 */
public class AppSettingsDialog {

    private final Builder mBuilder;

    private AppSettingsDialog(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        final Activity activity = mBuilder.mActivity;
        new AlertDialog.Builder(activity)
                .setTitle(mBuilder.mTitle)
                .setMessage(mBuilder.mRationale)
                .setCancelable(false)
                .setPositiveButton(mBuilder.mPositive, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // This stub starts settings without a request code, so returning from there
                    // brings no onActivityResult. The library starts this screen for a result, so
                    // the caller learns of the return.
                    activity.startActivity(intent);
                })
                .setNegativeButton(mBuilder.mNegative, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private String mRationale;
        private String mPositive;
        private String mNegative;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(int title) {
            mTitle = mActivity.getString(title);
            return this;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setPositiveButton(String text) {
            mPositive = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            mNegative = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
