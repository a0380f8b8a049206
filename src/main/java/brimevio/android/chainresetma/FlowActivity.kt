/*
 * Edits one account record from DataAccountList. onCreate reads the "AccountID" extra into a copy,
 * clears the views, then fills them from that copy, so checkOperationParams must run before
 * setDataToView. The launch button copies the ID to the clipboard, starts another app through
 * IntentApp, stamps the current time and redraws the views. OK validates the memo's first line,
 * writes the view values back into the copy, stores it with DataAccountList.setItem and records
 * the memo and ID in ListReport. Cancel asks before discarding only after a launch has set
 * isEdited.
 */
package brimevio.android.chainresetma

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import brimevio.android.chainresetma.databinding.ActivityFlowBinding

class FlowActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFlowBinding
    /**
     * Only the launch button sets this, so typing in the fields alone does not make Cancel ask for
     * confirmation.
     */
    private var isEdited = false
    private val thisActivity = this
    /**
     * Stays a blank DataAccount when the extra is missing or matches no item; otherwise it holds a
     * copy, so the list entry changes only when OK calls setItem.
     */
    private var account = DataAccount()
    /**
     * The same pattern both shows and parses etDateTime, so edited text must keep this pattern to
     * be saved.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        checkOperationParams()
        initializeViews()
        setDataToView(account)
    }

    // 各種パラメータ引数から データ取得
    private fun checkOperationParams() {
        val paramText = intent.getStringExtra("AccountID") ?: ""
        if( paramText.isNotEmpty() ) {
            val acc = DataAccountList.findItemFromID(paramText)
            if( acc != null ) {
                account = acc.copy()
            }
        }
    }

    private fun initializeViews() {
        // Shows DataStore.countWork + 1, so a count of 3 is shown as 4.
        this.title = "復帰ガチャ ${DataStore.countWork + 1} 件目"
        binding.txtID.text = ""
        binding.btnClipCopy.setOnClickListener {
            Utils.setClipText( applicationContext, account.accountID)
            Toast.makeText(thisActivity, "「${account.accountID}」to Clipboard", Toast.LENGTH_LONG).show()
            binding.btnLaunchApp.isEnabled = true
        }
        binding.btnLaunchApp.setOnClickListener {
            Utils.setClipText( applicationContext, account.accountID)
            IntentApp.launchApplication(thisActivity, "com.sega.chainchronicle")
            Toast.makeText(thisActivity, "Lauch+「${account.accountID}」", Toast.LENGTH_SHORT).show()
            // The redraw rebuilds etMemo from account.memo with a fresh time header, so anything
            // typed into the memo before launching is replaced. It runs even when IntentApp only
            // opened the usage access settings.
            updateDatetime( Date())
            setDataToView(account)
            isEdited = true
        }
        binding.txtDateMsg.text = "前回更新日時"
        binding.etDateTime.setText("")

        binding.etMemo.setText("")

        binding.btnOK.setOnClickListener {
            if( checkGachaReportText() ) {
                // The memo must be normalized into account.memo before ListReport reads it, so
                // this call has to come first.
                updateDataFromView()
                ListReport.addTextFirstLine(account.memo)
                ListReport.listAccountIDAdd(account.accountID)
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(thisActivity, "ガチャ結果レポートに矛盾が存在します", Toast.LENGTH_LONG).show()
            }

        }

        binding.btnCancel.setOnClickListener {
            if( isEdited == false ) {
                finish()
            } else {
                AlertDialog.Builder(thisActivity)
                    .setTitle("確認")
                    .setMessage("変更・編集内容を破棄しますか？")
                    .setPositiveButton("破棄") { dialog, which ->
                        dialog.dismiss()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                    .setNegativeButton("キャンセル") { dialog, which ->
                        dialog.dismiss()
                    }
                    .setIcon(R.mipmap.ic_launcher)
                    .show()
            }
        }
    }

    // アイテム情報（復帰ガチャアカウント）を View にセット
    private fun setDataToView( item: DataAccount ) {
        binding.txtID.text = "引き継ぎID： ${item.accountID}"
        binding.etDateTime.setText( sdf.format(item.datetime))

        val sdfHM = SimpleDateFormat("HH:mm")
        val weekDays = arrayOf( "日", "月", "火", "水", "木", "金", "土")
        // The header is stamped two minutes ahead. Monday 13:58 gives "14:00(月) " plus the stored
        // comment, then the saved memo on the next line. Date.day is 0 for Sunday, matching
        // weekDays.
        val timeGacha = Date(  Date().getTime() + 2 * 60 * 1000 )
        val text:String = buildString {
            append(sdfHM.format(timeGacha))
            append("(")
            append(weekDays[ timeGacha.day ])
            append(") ")
            append(DataStore.comment)
            append("\n")
            append(item.memo)
        }
        binding.etMemo.setText(text)
    }

    // 更新日時の更新・反映を行う
    private fun updateDatetime( date: Date) {
        binding.txtDateMsg.text = "今回更新日時"
        account.datetime = date
        binding.etDateTime.setText(sdf.format(date))
    }

    // ViewからのアカウントDataを反映
    // → AccountListの反映
    private fun updateDataFromView() {
        DataAccountList.indexOfList(account)
        val memoText = binding.etMemo.text.toString()
        // An empty memo keeps the previous account.memo instead of clearing it.
        if( memoText.length > 0 ) {
            account.memo = UtilsText.normalizeGachaResult(memoText)  // 正規化ガチャ結果
        }
        try {
            // Text that does not match the pattern leaves the datetime that the launch set or that
            // came from the list.
            val updateTime:Date = sdf.parse( binding.etDateTime.text.toString() )
            account.datetime = updateTime
        } catch ( ex: Exception ) {
            // ignore invalid Date input.
        }
        DataAccountList.setItem(account)  // リストのデータを更新：ガチャ結果、更新日時
    }

    /**
     * Checks only the first line: if "無し" appears, it must end that line, so "14:00(月) 無し" passes
     * while "無し 2" fails; empty text passes.
     */
    private fun checkGachaReportText(): Boolean {
        val text = binding.etMemo.text.toString()
        if( text.isNullOrEmpty()) {
            return true
        }
        val firstLine = text.substringBefore("\n")
        val gachaPos = firstLine.indexOf("無し")
        if( gachaPos >= 0 ) {
            if( gachaPos+2 < firstLine.length ) {
                return false
            }
        }
        return true
    }
}
