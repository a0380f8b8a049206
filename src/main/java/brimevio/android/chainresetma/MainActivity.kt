/*
 * Main screen of the app: onCreate loads settings and the account list through DataStore and
 * DataAccountList, fills a ListView with one card per account and starts a background sync, and
 * the menu, list and FAB handlers then edit, export, sync or open child screens for those
 * accounts. AddActivity and FlowActivity are both started through one result launcher, and each
 * RESULT_OK refreshes the list, bumps DataStore.countWork and redraws the progress line. State
 * lives in those shared objects, not in the activity, so the adapter, the progress text and the
 * exit save all read the same data. Pressing back runs actionFinish, which saves changed data and
 * writes a session report before the activity closes.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.ui.AppBarConfiguration
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import brimevio.android.chainresetma.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private var appBarConfiguration: AppBarConfiguration? = null
    /**
     * Set in onCreate before any view is touched; because it is lateinit, reading it before that
     * throws.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * The activity itself, passed as Activity or Context to dialogs, toasts and helpers from
     * inside lambdas.
     */
    private val thisActivity = this

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        DebugLog.d("launcher.ResultCallback")
        // Only a confirmed result counts; a cancelled child screen leaves the list, the counter
        // and the progress line untouched.
        if (result.resultCode == RESULT_OK) {
            // The adapter wraps DataAccountList.items itself, so this notification is enough to
            // show rows the child screen added or changed.
            val adapter = binding.lvList.adapter as ListAdapter
            adapter.notifyDataSetChanged()

            // countWork feeds the progress line and actionFinish, which writes a report only while
            // it is above zero; e.g. two successful flows pass 2 to ListReport.setTitleChain.
            DataStore.countWork++
            showProgress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setLogo(R.mipmap.ic_launcher)
        // The toolbar is recolored only in night mode; in day mode the theme's action bar color
        // stays.
        if (isDarkModeOn()) {
            // dark mode
            val cd = ColorDrawable(getColor(R.color.user_fourth))
            supportActionBar?.setBackgroundDrawable(cd)
        }
        supportActionBar?.setElevation(4f)

        // Settings come first because everything below, from the default comment to the toast in
        // initializeViews, reads DataStore; resetCounter runs after loadSetting, so loaded
        // settings cannot overwrite what it resets.
        DataStore.initialize()
        DataStore.loadSetting(applicationContext)
        DataStore.resetCounter()

        FloatWindowData.loadDatas(applicationContext)
        // defaultコメント対応
        if(DataStore.comment.isEmpty()) {
            // A stored empty comment is replaced here, so the title and the reports never start
            // from an empty comment.
            DataStore.comment = "新世界フェス： 無し、アリス、リディア"
        }

        DataAccountList.loadPrivate(applicationContext)
        // With no private data, the list is seeded from loadOriginalData, saved privately, and a
        // copy named AccountList.dat is also written to Downloads.
        if (DataAccountList.items.isEmpty()) {
            DataAccountList.loadOriginalData(applicationContext)
            DataAccountList.savePrivate(applicationContext)
            // ダウンロードフォルダへ名前付きでバックアップ
            MediaStoreIO.writeFileTextMediaStoreDownload(applicationContext, "AccountList.dat", DataAccountList.toTextFromList())
        }
        // Counted once from the local list, before the background sync starts; nothing in this
        // class recounts it later.
        DataStore.countComebackAccount = FuncAccount.countComebackLoginBonusAccount(DataAccountList.items)

        // Runs on an IO coroutine, so onCreate continues without waiting and the list shown below
        // is the local one.
        this.syncDropboxAccountList(applicationContext)

        PermissionManager.checkPermissions(thisActivity)
        // The report list starts empty on each create, so a report written on exit covers only
        // this session's work.
        ListReport.clearList()
        initializeViews()
        showListView()

        // Called on every create, after the views and the adapter are ready.
        TestUnit.testAction(applicationContext)
    }

    //*****************************************************
    // Overrides
    //*****************************************************
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        // toggle疑似
        val item = menu.findItem(R.id.menu_floatwindow)
        // The icon shows whether the floating window service is running when the menu is built,
        // which makes the item act like a toggle.
        setMenuIcon(item)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each handled id yields true; any other id falls back to the superclass result.
        val bDone = when (item.itemId) {

            R.id.menu_launch_app -> {
                actionLaunchApp()
                true
            }

            R.id.menu_floatwindow -> {
                // The icon is read again from the service state right after toggling, so it shows
                // the state the toggle actually reached.
                FloatWindowUtils.toggleShowWindow(thisActivity)
                setMenuIcon(item)
                true
            }

            R.id.menu_export -> {
                actionExportList()
                true
            }

            R.id.menu_synclist -> {
             this.actionCheckSyncAccountList()
                true
            }

            R.id.action_comment -> {
                // Empty input is ignored, so the comment cannot be cleared from this dialog; the
                // title and the saved settings change only on a non-empty entry.
                Dialogs.InputBox(thisActivity, "入力", "メモ追加コメント入力", DataStore.comment){ key ->
                    if (key.isNotEmpty()) {
                        // コロンは全角に置き換える
                        DataStore.comment = key.replace(":", "：")
                        binding.tvAppTitle.text = DataStore.comment
                        DataStore.saveSetting(applicationContext)
                    }
                }
                true
            }

            R.id.action_link -> {
                // The link is stored as entered and saved at once; an empty entry keeps the old
                // link.
                Dialogs.InputBox(thisActivity, "入力","プレゼントリンク入力 com.sega.chronicle.fatom", DataStore.presentLink) { key ->
                    if (key.isNotEmpty()) {
                        DataStore.presentLink = key
                        DataStore.saveSetting(applicationContext)
                    }
                }
                true
            }

            R.id.menu_call_link -> {
                // The text in this dialog only decides whether to go on; the URL passed on is the
                // stored DataStore.presentLink.
                Dialogs.InputBox(thisActivity, "プレゼント受取り", "下記リンクで受け取り申請する", DataStore.presentLink) {
                        key ->
                    if (key.isNotEmpty()) {
                        val url = DataStore.presentLink
                        DebugLog.d("intentLaunchAppFromURL url:${url}")
                        Utils.callPresentLink(thisActivity, url)
                    }
                }
                true
            }

            R.id.action_settings -> {
                startActivity(Intent(applicationContext, SettingsActivity::class.java))
                true
            }

            R.id.menu_about -> {
                val scriptName = "ChainResetMa"
                // Shows the total accounts and, in parentheses, the comeback count from onCreate;
                // e.g. 40 accounts with 12 comebacks reads 総数(復帰) 40(12)件.
                val dispText = scriptName + "\n\n総数(復帰) " + DataAccountList.items.size + "(" + DataStore.countComebackAccount + ")件"
                Utils.showDialog(thisActivity,"About...", dispText)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
        return bDone
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // スタック残しリセット
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saving runs before finish(), and returning true keeps the default back handling from
            // also running.
            actionFinish()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Forwarded so the overlay permission request for the floating window can react to its
        // result.
        FloatWindowPermission.onActivityResultForOverlayPermission(thisActivity, requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionManager.actionPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //*****************************************************
    // Inner funcs.
    //*****************************************************
    private fun isDarkModeOn(): Boolean {
        // uiMode packs several flags; masking keeps only the night bits, so the comparison ignores
        // the rest.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        DebugLog.d(resources.configuration.uiMode.toString())
        DebugLog.d(Configuration.UI_MODE_NIGHT_MASK.toString())
        DebugLog.d(Configuration.UI_MODE_NIGHT_YES.toString())
        DebugLog.d(nightModeFlags.toString())
        // Check UI_MODE_NIGHT_YES as Workaround
        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
    }

    private fun actionFinish() {
        // Save and upload happen only when the list is flagged as changed; clearing the flag after
        // saving stops a second call from saving again.
        if (DataAccountList.isUpdated()) {
            // 変更保存
            DataAccountList.savePrivate(applicationContext)
            DataAccountList.clrUpdated()
            // Dropbox之アップロード
            this.uploadDropboxAccountList(applicationContext)
        }

        // With no successful child result in this session nothing is written, e.g. opening and
        // closing the app leaves no empty report.
        if (DataStore.countWork > 0) {
            // 実行した分のレポートだけ内部フォルダにセーブ
            ListReport.setFooterTotalInfo()
            ListReport.setTitleChain(DataStore.startTime, Date(), DataStore.countWork, DataStore.comment)
            ListReport.writeFileReport(applicationContext)
        }

        // Settings are saved on every exit, changed or not.
        DataStore.saveSetting(applicationContext)
    }

    private fun initializeViews() {

        // for bottom navigator
        binding.navView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    binding.tvAppTitle.setText(R.string.title_home)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_dashboard -> {
                    binding.tvAppTitle.setText(R.string.title_dashboard)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_notifications -> {
                    binding.tvAppTitle.setText(R.string.title_notifications)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            false
        }
        binding.navView.visibility = View.GONE

        // for fab
        binding.fab.setOnClickListener {
            // Started through launcher, so a RESULT_OK from AddActivity refreshes the list and
            // counts as work.
            val intent = Intent(thisActivity, AddActivity::class.java)
            launcher.launch(intent)
        }

        // for tvAppTitle
        binding.tvAppTitle.text = if (DataStore.comment.isNotEmpty())  {DataStore.comment} else {"チェインクロニクル リセットマラソン補助"}
        // SINGLELINEにしておかないとtextView並びにbutton押下で次行への移動が発生する
        binding.tvAppTitle.isSingleLine = true

        // イベントハンドラ設定
        binding.lvList.setOnItemClickListener { parent, view, position, id ->
            showActionList(position)       // showAction
        }

        // Returning true consumes the long press, so the short-click action menu does not open as
        // well.
        binding.lvList.setOnItemLongClickListener { parent, view, position, id ->
            val it = binding.lvList.adapter.getItem(position) as DataAccount
            actionCheckTermStartFlow(it)
            // ret false : action行う
            // ret true : action行わず
            true
        }

        // 全てのオブジェクトがtouchにかかる
        binding.lvList.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP ->  {
                }
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_MOVE -> {
                }
            }
            // Every branch is empty and the listener returns false, so touches still reach the
            // list's own scrolling and click handling.
            false
        }

        binding.btnAction.setOnClickListener() {
        }
        // initial
        binding.btnAction.visibility = View.GONE
        // The progress line stays empty and hidden until showProgress runs after the first
        // successful result.
        binding.tvCurrent.text = ""
        binding.tvCurrent.visibility = View.GONE

        // 全体列数表示
        Toast.makeText(thisActivity, "総数(復帰) " + DataAccountList.items.size + "(" + DataStore.countComebackAccount + ")件" , Toast.LENGTH_LONG).show()
    }

    /**
     * Public, so code holding this activity can rebuild the adapter from whatever
     * DataAccountList.items holds at that moment.
     */
    public fun showListView() {
        // The cast keeps the same list object, not a copy, so changes to DataAccountList.items
        // show after notifyDataSetChanged.
        val list = DataAccountList.items as MutableList<DataAccount>
        val adapter = ListAdapter(this, R.layout.list_row_card, list)
        binding.lvList.adapter = adapter
    }

    private fun showActionList(position: Int) {
        // The row object is taken here, so the dialog acts on the tapped account whatever the user
        // chooses later.
        val it = binding.lvList.adapter.getItem(position) as DataAccount
        val menuItems = arrayOf<CharSequence>(
            "何もしない",
            "引き継ぎIDコピー",
            "編集",
            "削除"
        )
        val dia = AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("アクション選択")
            .setItems(menuItems
            ) { dialog, which ->
                when(which){
                    // which is the index into menuItems: 0 does nothing, 1 copies the ID, 2 edits
                    // the memo, 3 deletes.
                    0 -> {
                        //do nothing
                    }

                    1 -> {
                        // The ID goes to the clipboard and into tvCurrent with the time, so the
                        // last copied ID stays on screen.
                        Utils.setClipText(applicationContext, it.accountID)
                        val sdf = SimpleDateFormat("HH:mm")
                        binding.tvCurrent.text = "Current: ${it.accountID} (${sdf.format(Date())})"
                        Toast.makeText(thisActivity, "「${it.accountID}」to Clipboard", Toast.LENGTH_LONG).show()
                    }

                    2 -> {
                        // The current DataStore.comment is put on the clipboard before the memo
                        // dialog opens; MemoEditCallback receives the edited text.
                        Utils.setClipText(applicationContext, DataStore.comment)
                        Dialogs.InputBox(thisActivity, "編集", "メモ内容編集します", it.memo, MemoEditCallback(it, this))
                    }

                    // DeleteConfirmCallback gets the account and this activity and handles the Yes
                    // answer.
                    3 -> Dialogs.showDialogYesNo(thisActivity,"確認", "選択項目「${it.accountID}」を削除しますか？", DeleteConfirmCallback(it, this))
                }
            }
            .show()
    }

    private fun setMenuIcon(item: MenuItem) {
        val bShow = FloatWindowUtils.isServiceWorking(applicationContext)
        UseIconics.setMenuIcon(
            item,
            thisActivity,
            if (bShow) FontAwesome.Icon.faw_toggle_on else FontAwesome.Icon.faw_toggle_off
        )
    }

    //============================================================
    // event from UI以降
    //============================================================
    private fun actionLaunchApp() {
        // The toast follows the call without checking its outcome.
        IntentApp.launchApplication(thisActivity,"com.sega.chainchronicle")
        Toast.makeText(thisActivity, "Lauch", Toast.LENGTH_SHORT).show()
    }

    private fun actionExportList() {
        // Both writes happen only after Yes; the first file holds the full text from
        // toTextFromList.
        Dialogs.showDialogYesNo(thisActivity,"保存", "リセマラアカウントリストを Download フォルダに出力しますか？") {
            // 原始 LIST手動文字Jsonファイルで出力
            val filename = "AccountList"
            val content = DataAccountList.toTextFromList()
            MediaStoreIO.writeFileTextMediaStoreDownload(applicationContext, filename, content)

            // From API 29 a second file in the simple list format is written too; older versions
            // get only the first.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                // Android10 workaround
                val filename10 = "reset_marathon_accounts"
                val content10 = DataAccountList.extractSimpleListText(DataAccountList.items)
                MediaStoreIO.writeFileTextMediaStoreDownload(applicationContext, filename10, content10)
            }
        }
    }

    /**
     * Called after each successful child result; it recomputes everything from ListReport and
     * DataStore instead of keeping its own totals.
     */
    fun showProgress() {
        val sdf = SimpleDateFormat("MM/dd HH:mm")
        val base = ListReport.countChainSSRHaisyutsu()
        val total = ListReport.getGachaCount()
        // per is the rate ListReport derives from base and total, printed with two decimals, e.g.
        // 2.0 becomes 2.00.
        val per = ListReport.calcHaisyutsuRitsu(base, total)
        // After 3 runs with 12 comebacks out of 40 accounts, the middle part reads 実施 3回／12(40).
        binding.tvCurrent.text  = sdf.format(DataStore.startTime) + "  実施 " + DataStore.countWork + "回／" + DataStore.countComebackAccount + "(${DataAccountList.items.size})  排出率 ${"%.2f".format(per)}%(${base}／${total})"
        binding.tvCurrent.visibility = View.VISIBLE
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Comment: GoogleDriveストレージ共有ファイル上所在JsonListのデータ同期およびバックアップ
    private fun actionCheckSyncAccountList() {
        // 原始共有文書 共有ファイルリンク
        val link = DataStore.gDriveLinkAccountList

        // 初期チェック: 共有リンク未入力ケース
        if (link.isEmpty()) {
            Toast.makeText(applicationContext, "GDrive共有リンクが空です！", Toast.LENGTH_SHORT).show()
            return
        }
        // 以下、共有ファイル上のデータと同期
        // 共有ファイルからテキスト取得
        val rawText = GDriveProvider.readText(applicationContext, link)
        // 初期チェック: 共有リンクからの取得テキスト確認
        if (rawText.isEmpty()) {
            Toast.makeText(applicationContext, "共有テキスト取得失敗！権限確認 query", Toast.LENGTH_SHORT).show()
            return
        }
        // 最新のリモートリスト取得 for [a]
        val remoteList = DataAccountList.parseSimpleListText(rawText)
        // Text that parses to no entries also counts as failure, so an empty remote list never
        // reaches the comparison below.
        if (remoteList.isEmpty()) {
            Toast.makeText(applicationContext, "共有テキストのリスト展開失敗！", Toast.LENGTH_SHORT).show()
            return
        }
        // リモートリストの最終ファイル更新日時取得 for [a]
        val dateRemote = DataAccountList.getLatestModified(remoteList)
        DebugLog.d(dateRemote.toString())
        // ローカルリストの最終ファイル更新日時取得 for [a]
        // remoteを保管するリスト型とDataAccountListとは別
        val dateLocal = DataAccountList.getLatestModified(DataAccountList.items)
        DebugLog.d(dateLocal.toString())
        // 2日付の比較
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val textDateVS ="Local(${sdf.format(dateLocal)}) vs Remote(${sdf.format(dateRemote)})"

        // Only the exact results -1 (local older) and 1 (local newer) pick a branch; any other
        // result, 0 included, falls to the no-update toast.
        when (dateLocal.compareTo(dateRemote)) {

            -1 -> {
                DebugLog.d("リモートが最新")
                // RemoteDownloadCallback gets the list parsed above, so the link is not read a
                // second time.
                Dialogs.showDialogYesNo(
                    thisActivity,
                    "更新ダウンロード",
                    "リモートが最新です。ダウンロード更新しますか？\n${textDateVS}",
                    RemoteDownloadCallback(remoteList, this)
                )
            }
            1 -> {
                DebugLog.d("ローカルが最新")
                Dialogs.showDialogYesNo(
                    thisActivity,
                    "更新アップロード",
                    "ローカルが最新です。アップロード更新しますか？\n${textDateVS}",
                    {
                        // The upload sends the current local list text; empty text is skipped, so
                        // this path never empties the shared file.
                        val content = DataAccountList.toTextFromList()
                        if (content.isNotEmpty()) {
                            GDriveProvider.writeText(applicationContext, link, content)
                            Toast.makeText(applicationContext, "リストをアップロード更新しました", Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
            else -> {
                Toast.makeText(applicationContext, "最終更新日時が同じで更新無し", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //==========================================================================
    // Comment: ReceiveLoginBonusFlowAccountをdetectしStart時Action FlowActivity呼ぶ
    // ListViewのLongClickではFlowActivityをCallする
    //==========================================================================
    private fun actionCheckTermStartFlow(it: DataAccount) {

        // FlowActivity learns which account to work on only through the AccountID extra.
        val intent = Intent(thisActivity, FlowActivity::class.java)
        // ReceiveLoginBonusFlowAccount = 復帰者
        intent.putExtra("AccountID", it.accountID)

        // ・ReceiveLoginBonusFlowAccountかのcheck：最終更新から特権授与期間内か
        val termDates = it.calcPastDays(Date())
        // A value at or below the limit, including exactly on it, asks for confirmation first;
        // above it the flow starts at once.
        if (termDates <= ChainRules.DAYS_COMEBACK_LOGIN_BONUS) {
            Dialogs.showDialogYesNo(thisActivity, "注意", "復帰ログイン特権回復前（" + termDates + "）\n復帰ログイン手順実行しますか？") {
                // Both paths use launcher, so a completed flow is counted in countWork and shown
                // by showProgress.
                launcher.launch(intent)
            }
        } else {
            // 直接startも
            launcher.launch(intent)
        }
    }

    //=============================================
    // ReceiveLoginBonusFlowAccountのDropboxデータ同期／バックアップ
    //=============================================
    // for dropbox acess
    private fun syncDropboxAccountList(context: Context) {
        // Each call makes a fresh IO scope that is not tied to the activity lifecycle, so the job
        // can outlive the screen; the block also gets the activity.
        CoroutineScope(Dispatchers.IO).launch(block = SyncDropboxAccountListBlock(context, thisActivity))
    }

    // for dropbox acess
    private fun uploadDropboxAccountList(context: Context) {
        // Called from actionFinish just before finish(); the upload runs in its own IO scope and
        // is not awaited.
        CoroutineScope(Dispatchers.IO).launch(block = UploadDropboxAccountListBlock(context))
    }
}
