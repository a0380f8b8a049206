/*
 * Keeps one shared report built from account memos and writes it as a text file to the Downloads
 * collection. Callers mark accounts with listAccountIDAdd and listAccountIDRemove;
 * listupReportListFromAccountID then copies each active account's first memo line into the items,
 * and addLine, addTextFirstLine and removeReportLine edit them directly. setTitleChain or
 * setHeader sets the top line. setFooterTotalInfo must run after the items are final, since it
 * counts over them. writeFileReport joins header, items and footer, and clearList resets all four
 * pieces of state.
 */
package brimevio.android.chainresetma

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object ListReport{
    private val mItemList = mutableListOf<String>()
    private var headerText = ""
    private var footerText = ""

    private val mActiveIDList = mutableListOf<String>()//有効化されたアカウントのID

    /**
     * Returns the live list itself, so changes made through it show up in the report and in the
     * counts.
     */
    val items get() = mItemList

    fun clearList() {
        mItemList.clear()
        headerText = ""
        footerText = ""
        mActiveIDList.clear()
    }
    //report header line
    fun setHeader (title :String) {
        headerText = title
    }

    /*
    title =
    [日付]～[日付]　｜　[件数]　｜　[コメント]
     */
    fun setTitleChain(start: Date, end: Date, count:Int, comment:String) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val title =
            "${sdf.format(start)} ～ ${sdf.format(end)} ｜ $count 件 ｜ $comment"

        setHeader(title)
    }

    fun addLine(text: String) {
        mItemList.add(text)
    }
    fun addTextFirstLine(text: String) {
        val firstLine = text.substringBefore("\n")
        if(firstLine.isNotEmpty()){
            addLine(firstLine)
        }
    }

    fun removeReportLine(text: String) {
        // Removes only the first line equal to text; any duplicates stay.
        mItemList.remove(text)
    }

    fun setFooterTotalInfo() {
        val countSSR = countChainSSRHaisyutsu()
        val totalGacha = getGachaCount()
        val ratio = calcHaisyutsuRitsu(countSSR, totalGacha)
        val df = DecimalFormat("#.##")

        footerText = "統計｜ ${countSSR}SSR ／ ${totalGacha}回 ｜ 排出率 ${df.format(ratio)}% ｜"
    }

    fun getGachaCount(): Int {
        val GACHA11REN = 11
        // Each report line counts as one 11-pull, so three lines give 33.
        return mItemList.size * GACHA11REN
    }

    fun countChainSSRHaisyutsu(): Int {
        var countSSR = 0
        for (item in mItemList) {
            // The fullwidth colon is looked for first, so in a line holding both marks counting
            // starts after the colon; a line with neither mark adds nothing.
            var pos = item.indexOf("：", 0, false)
            if( pos < 0){
                pos = item.indexOf("＠", 0, false)
            }

            if (pos >= 0) {
                val parts = item.substring(pos + 1).trim().split("、")
                for (part in parts) {
                    val word = part.trim()
                    if (word.isEmpty()) {
                        continue
                    }
                    if (word.startsWith( "SSR")) {
                        // A word starting with SSR adds its last character as a number, or 1 if
                        // that character is not a digit: "SSR2" adds 2, "SSR" adds 1.
                        countSSR += ("" + word.last()).toIntOrNull() ?: 1
                    } else if (word == "無し"){
                        continue
                    } else {
                        // Any other non-empty word except 無し counts the same way: "abc3" adds 3,
                        // and a word ending in a non-digit adds 1.
                        countSSR += word.last().digitToIntOrNull() ?: 1
                    }
                }
            }
        }
        return countSSR
    }

    fun calcHaisyutsuRitsu(countSSR: Int, totalGacha: Int): Float {
        return if (totalGacha > 0) {
            // Example: 2 SSR over 33 pulls gives about 6.0606, which the footer's #.## pattern
            // prints as 6.06; zero pulls return 0 instead of dividing.
            countSSR.toFloat() * 100 / totalGacha
        } else {
            0f
        }
    }

    fun writeFileReport (context :Context) {
        // With no items nothing is written, even when a header or footer is set.
        if (mItemList.isEmpty()) {
            return
        }

        //file name
        val sdf = SimpleDateFormat("yyyyMMddHHmm")
        // The name has minute resolution, so two reports made within one minute ask for the same
        // display name.
        val fileName = sdf.format(Date()) + "_report"
        
        val list = mutableListOf<String>()
        if (headerText.isNotEmpty()) {
            list.add(0, headerText) //先頭に追加
        }
        list.addAll(mItemList) //結合

        // add footer
        if (footerText.isNotEmpty()) {
            list.add(footerText) //末尾に追加
        }

        // Lines are joined with newlines, and the content ends with one blank line.
        val content =  list.joinToString("\n") + "\n\n"

        writeFileTextMediaStoreDownload(context, fileName, content)

        DebugLog.d("ファイル出力： $fileName")
    }
    
    private fun writeFileTextMediaStoreDownload(context: Context, fileName: String, content: String) {
        
        // Only API 29 and above write. Below that the call returns without output, and a null
        // insert URI or stream also writes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                )
            }
            val uri = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                contentValues
            )
            uri?.let {
                resolver.openOutputStream(it)?.use { outputStream ->
                    outputStream.write(content.toByteArray())
                }
            }
        }
    }

    /*
    ＠#20：SSR⑤、フレンドキャラＳＳＲ①を限定交換、無し
        出力内容を取り出して返す
     */
    fun parseGachaReportLine(line :String): MutableList<String> {
        val result = mutableListOf<String>()
        // For the line in the comment above, splitting starts after the colon, so "＠#20" is
        // dropped and three parts come back, each untrimmed; a line with neither mark gives an
        // empty list.
        var pos = line.indexOf("：", 0, false)
        if( pos < 0){
            pos = line.indexOf("＠", 0, false)
        }

        if (pos < 0) {
            return result
        }

        val parts = line.substring(pos + 1).trim().split("、")
        result.addAll(parts)

        return result
    }

    fun listAccountIDAdd(id: String) {
        // Duplicates are ignored and insertion order is kept, so report lines follow the order in
        // which accounts were activated.
        if (mActiveIDList.contains(id)) {
            return
        }
        mActiveIDList.add(id)
    }
    fun listAccountIDRemove(id: String) {
        if (mActiveIDList.contains(id) == false) {
            return
        }
        mActiveIDList.remove(id)
    }

    /*
    有効化されたIDのリストからアカウントのメッセージを1行目だけ取り出してリストに追加
     */
    fun listupReportListFromAccountID(accountList: MutableList<DataAccount>) {
        // Rebuilds the items from scratch, dropping lines added through addLine. IDs not found in
        // accountList are skipped, as are accounts whose memo has an empty first line. The first
        // account with a matching ID is used.
        mItemList.clear()
        for (id in mActiveIDList) {
            val item = accountList.firstOrNull { it.accountID == id }
            if (item != null){
                val firstLine = item.memo.substringBefore("\n")
                if(firstLine.isNotEmpty()){
                    mItemList.add(firstLine)
                }
            }
        }
    }
}
