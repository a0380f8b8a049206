/*
 * Holds the floating window's position separately for portrait and landscape, each coordinate
 * defaulting to 2. Values live in memory; loadDatas reads them from private shared preferences and
 * saveDatas writes them back, so positions given to setOverViewPosition persist only after
 * saveDatas.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.graphics.Point

object FloatWindowData {
    var positionPortX = 2
    var positionPortY = 2
    var positionLandX = 2
    var positionLandY = 2
    val PREF_NAME = "FloatWindowData"

    fun loadDatas(context: Context) {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A missing key keeps the current in-memory value as its fallback.
        positionPortX = pref.getInt("positionPortX", positionPortX)
        positionPortY = pref.getInt("positionPortY", positionPortY)
        positionLandX = pref.getInt("positionLandX", positionLandX)
        positionLandY = pref.getInt("positionLandY", positionLandY)
    }

    fun saveDatas(context: Context) {
        val editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
        editor.putInt("positionPortX", positionPortX)
        editor.putInt("positionPortY", positionPortY)
        editor.putInt("positionLandX", positionLandX)
        editor.putInt("positionLandY", positionLandY)
        // apply writes asynchronously, so this returns before the values reach storage.
        editor.apply()
    }

    fun setOverViewPosition(isPortrait: Boolean, position: Point) {
        if (isPortrait) {
            positionPortX = position.x
            positionPortY = position.y
        } else {
            positionLandX = position.x
            positionLandY = position.y
        }
        DebugLog.d("setOverViewPosition: " + isPortrait + " " + position.x + " " + position.y)
    }

    /**
     * Returns a new Point on each call, so changing it does not move the stored position.
     */
    fun getOverViewPosition(isPortrait: Boolean): Point {
        if (isPortrait) {
            return Point(positionPortX, positionPortY)
        } else {
            return Point(positionLandX, positionLandY)
        }
    }
}
