/*
 * Hosts the app's preference screen and reports back when the user leaves by the up arrow. The
 * activity adds SettingsFragment only on first creation. The fragment loads root_preferences.xml,
 * fills the account-list field from DataStore, and while resumed listens for changes so that edits
 * to that field are copied back into DataStore. Two entries open confirmation dialogs. The import
 * dialog reads append_accounts.txt from assets, adds entries not already in DataAccountList, sorts
 * the list by date descending and saves it to private storage.
 */
package brimevio.android.chainresetma

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import android.widget.Toast

/**
 * 設定画面のアクティビティの画面。
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // When the activity is recreated, for example after rotation, the fragment manager
        // restores the existing fragment, so adding it again would put a second copy on top.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        // Shows the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow sets RESULT_OK; leaving with the system back button finishes without
        // setResult, so the caller sees the default result instead.
        return if (item.itemId == android.R.id.home) {
            //-- RESULT_OK で設定画面が終わったことを呼び出し元に通知する。
            setResult(RESULT_OK)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * 設定ダイアログのフラグメント。
     */
    class SettingsFragment :
        PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Set in onCreatePreferences and assumed non-null by onResume and onPause, which run later
         * in the fragment lifecycle.
         */
        private var preferences: SharedPreferences? = null

        companion object {
            // root_preferences.xml でのキー文字列。
            private const val KEY_EDIT = "signature"
            private const val KEY_GDRIVE_LIST = "gdrive_list"
            private const val KEY_DIALOG = "dialog_show"
            private const val KEY_INTERACT = "sync"
            private const val KEY_IMPORT = "list_import"
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

            initializePrefs()
        }

        override fun onResume() {
            super.onResume()
            // Registering here and removing the listener in onPause means change callbacks arrive
            // only while the fragment is in the foreground.
            val preferences = this.preferences!!
            preferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            val preferences = this.preferences!!
            preferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        /**
         * Called after a value has been stored; key names the entry that changed, and keys other
         * than the two checked here are ignored.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            DebugLog.d("step: $key")
            if (KEY_EDIT == key) {
                val etpref = preferenceScreen.findPreference<EditTextPreference>(key)
            } else if (KEY_GDRIVE_LIST == key) {
                val etpref = preferenceScreen.findPreference<EditTextPreference>(key)
                // A missing preference or null text is stored as an empty string, so DataStore
                // never receives null from here.
                DataStore.gDriveLinkAccountList = etpref?.text ?: ""
            }
        }

        /**
         * 設定ダイアログボックスの各項目の初期値を設定する。
         */
        private fun initializePrefs() {
            val prf = findPreference<EditTextPreference>(KEY_GDRIVE_LIST)
            // This runs from onCreatePreferences, before onResume registers the listener, so
            // setting the field here does not call onSharedPreferenceChanged.
            prf?.text = DataStore.gDriveLinkAccountList

            var item: Preference? = findPreference(KEY_DIALOG)
            item?.summary = "連絡先を sdcard から読み込みする"
            item?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.apply {
                        setIcon(android.R.drawable.ic_dialog_alert)
                        setTitle("確認")
                        setMessage("動作確認できましたか？")
                        setPositiveButton("はい") { _, _ ->
                            // 何もしない
                        }
                        setNegativeButton("いいえ") { _, _ ->
                            // 何もしない
                        }
                    }
                    builder.create().show()
                    // Returning true marks the click as handled.
                    true
                }

            item = findPreference(KEY_IMPORT)
            item?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val builder = AlertDialog.Builder(requireContext())
                    builder.apply {
                        setIcon(android.R.drawable.ic_dialog_alert)
                        setTitle("Import")
                        setMessage("assets/append_accounts.txt を追加インポートしますか？")
                        setPositiveButton("はい") { _, _ ->
                            // assets 内のファイルからテキストを読み込む。
                            val context = requireContext()
                            val text = DataAccountList.loadAssetsTextFile(context,"append_accounts.txt")
                            // The whole asset text is parsed into items before any of them is
                            // compared with the existing list.
                            val importList = DataAccountList.parseSimpleListText(text)
                            DebugLog.d("ListSize: ${importList.size}")
                            if (!importList.isNullOrEmpty()) {
                                var numAdded = 0
                                for (importItem in importList) {
                                    // A negative index means no matching item is in the list yet,
                                    // so only new items are added and counted.
                                    val idx = DataAccountList.indexOfList(importItem)
                                    if (idx < 0) {
                                        DataAccountList.addItem(importItem)
                                        numAdded += 1
                                    }
                                }
                                // 追加したリストは日付降順にする。
                                if (numAdded > 0) {
                                    DataAccountList.sortListDateDesc()
                                    DataAccountList.savePrivate(context)
                                    Toast.makeText(
                                        context,
                                        "リスト追加しました(${numAdded}(${importList.size})件)",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        setNegativeButton("いいえ") { _, _ ->
                            // 何もしない
                        }
                    }
                    builder.create().show()
                    true
                }
        }
    }
}
