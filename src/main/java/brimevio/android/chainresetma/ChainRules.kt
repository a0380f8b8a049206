/*
 * Groups fixed day-count thresholds as read-only values in one singleton.
 */
package brimevio.android.chainresetma

/**
 * 設定ルール
 */

object ChainRules {
    /**
     * 復帰判定に使う日数
     */
    val DAYS_COMEBACK_LOGIN_BONUS = 60
    val DAYS_COMEBACK_EXP2BAI_TERM = 90

}
