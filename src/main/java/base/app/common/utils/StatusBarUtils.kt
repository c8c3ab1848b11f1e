/*
 * Paints an activity's window status bar in the given colour.
 */
package base.app.common.utils

import android.app.Activity

object StatusBarUtils {
    fun setStatusBar(activity: Activity, color: Int, darkText: Boolean) {
        activity.window.statusBarColor = color
    }
}
