/*
 * Lets the user add one account by hand. Get-ID fills the ID field from the text pasted into the
 * memo box. OK stores the account, puts the normalized memo at the top of the report and returns
 * RESULT_OK to the caller. An empty ID keeps the screen open with a toast. Cancel finishes without
 * calling setResult, so the caller sees RESULT_CANCELED.
 */
package brimevio.android.chainresetma

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.Date
import brimevio.android.chainresetma.databinding.ActivityAddBinding

class AddActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAddBinding
    private val thisActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initializeViews()
    }

    private fun initializeViews() {
        this.title = "アカウント追加"
        // ガチャ結果レポートの「引き継ぎID：」から ID を取得
        binding.btnGetID.setOnClickListener {
            val id = FuncAccount.getIDFromMemoText(binding.etMemo.text.toString()).trim()
            binding.etAccountID.setText(id)
        }

        binding.btnOK.setOnClickListener {
            val accountID = binding.etAccountID.text.toString()
            if( accountID.isEmpty() ) {
                Toast.makeText(thisActivity, "引き継ぎIDが空です", Toast.LENGTH_LONG).show()
            } else {
                // FlowActivity の OK と同じくリスト更新とレポート追加
                val memo = UtilsText.normalizeGachaResult(binding.etMemo.text.toString())
                // The account keeps the normalized memo rather than the raw text, and Date()
                // stamps it with the current time.
                DataAccountList.setItem(DataAccount(accountID = accountID, memo = memo, datetime = Date()))
                ListReport.addTextFirstLine(memo)
                ListReport.listAccountIDAdd(accountID)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        binding.btnCancel.setOnClickListener {
            finish()
        }
    }
}
