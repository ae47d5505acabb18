// Stand-in replacement of the library q.rorbin.badgeview (BadgeView): only the members the app calls.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A number badge drawn over a target view.
 */
public interface Badge {

    Badge bindTarget(View view);

    /** 0 hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /** Where in the target the badge sits, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    /** Distance from the target's edges named by the gravity. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
