/*
 * Rewrites an empty or "無" value after "：" on a text's first line to "無し" and leaves the rest of
 * the text as it was.
 */
package brimevio.android.chainresetma

internal object UtilsText {
    
    fun getFirstLine(text: String): String {
        return text.substringBefore("\n")
    }

    //adjust text of "目前：　"
    fun normalizeGachaResult(text: String): String {

        val strSub = getFirstLine(text)

        if (strSub.length == 0) {
            return text
        }

        val strAfter = strSub.substringAfter("：").trim()
        val strTarget: String

        if (strAfter.length == 0 || strAfter.equals("無")) {
            strTarget = strSub.substringBefore("：") + "： 無し"
        } else {
            strTarget = strSub
        }

        if (strTarget != strSub) {
            return text.replaceFirst(strSub, strTarget)
        }

        return text
    }
}
