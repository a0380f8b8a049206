/*
 * Helpers over account data: they pull an account ID out of a report text and count the accounts
 * whose elapsed days exceed ChainRules.DAYS_COMEBACK_LOGIN_BONUS.
 */
package brimevio.android.chainresetma

import java.util.Date

object FuncAccount {

    //【ガチャ結果レポートからアカウントID検索処理】
    //「引き継ぎID：」の後ろから行末までをアカウントIDとして取得
    fun getIDFromMemoText( text: String ): String {
        val posStart = text.indexOf("引き継ぎID：")
        if( posStart < 0 ) {
            return ""
        }
        val posEnd = text.indexOf("\n", posStart)
        if( posEnd >= posStart ) {
            // The marker is seven characters, so "引き継ぎID：AB\nx" yields "AB"; without a newline,
            // the rest of the text is taken.
            return text.substring(posStart + 7, posEnd)
        } else {
            return text.substring(posStart + 7)
        }
    }

    // 期限経過によるの復帰ログボ対象数算出（カウンタ）
    fun countComebackLoginBonusAccount( list: List<DataAccount> ): Int {
        var count = 0
        val now = Date()
        for( item in list ) {
            val daysFrom = item.calcPastDays(now)
            if (daysFrom > ChainRules.DAYS_COMEBACK_LOGIN_BONUS) {
                count++
            }
        }
        return count
    }
}
