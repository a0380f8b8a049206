/*
 * Builds small modal dialogs around plain Kotlin callbacks: a yes/no confirmation, a one-line text
 * prompt and two single-choice lists. Each function creates, wires and shows its dialog in one
 * call and returns nothing. The user's answer reaches the caller only through the callback passed
 * in.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object Dialogs {
    fun showDialogYesNo(context: Context, title: String, message: String, onYes: () -> Unit) {
        @Suppress("INLINE_FROM_HIGHER_PLATFORM") val builder = AlertDialog.Builder(
            context,
            android.R.style.ThemeOverlay_Material_Dialog
        )

        // The dialog is not cancelable, so back presses and outside taps cannot close it. onYes
        // runs before the dialog is dismissed, and the No button only dismisses.
        builder.setTitle(title).setCancelable(false).setMessage(message)
            .setPositiveButton("はい") { dialog, _ ->
                onYes()
                dialog?.dismiss()
            }.setNegativeButton("いいえ") { dialog, _ ->
                dialog?.dismiss()
            }.setIcon(R.mipmap.ic_launcher_round).create().show()
    }

    /**
     * onEnter can fire from the confirm button or from the keyboard Enter key, and each time it
     * receives the field's current text.
     */
    fun InputBox(context : Context,title : String,message : String,defaultText : String = "",onEnter : (String)->Unit){
        val input = EditText(context)
        input.apply {
            setSingleLine(true) //インラインで入力
            setText(defaultText) //デフォルト文字列をセット
            setSelectAllOnFocus(true) //選択状態にする
        }

        val alert = AlertDialog.Builder(context).setTitle(title)//ダイアログのタイトルを設定
            .setMessage(message)//メッセージを設定
            .setView(input)//EditTextを設定
            .setPositiveButton("確定"){ dialog,which->
                onEnter(input.text.toString())
            }.setNegativeButton("キャンセル"){dialog,which->
            }.create() //表示するためのビルド

        input.setOnEditorActionListener(fun(view: TextView,actionId : Int,event : KeyEvent?):Boolean{
            // Only an action that carries an Enter key event submits and closes the dialog.
            // Returning true consumes every editor action, so IME actions that arrive with a null
            // event do nothing.
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER){
                onEnter(input.text.toString())
                alert.dismiss()

            }
            return true
        })

        // Focus is requested before show so that the field opens as the active input, with its
        // default text selected by the setting above.
        input.requestFocus()
        alert.show()
    }

    //単一リスト表示
    fun SelectBoxLV(activity:Context,title: String,message:String,list:List<String>,onSelected :(pos :Int)->Unit){

        //リスト項目
        val adapter = object : ArrayAdapter<String>(
            activity,
            android.R.layout.simple_list_item_1,list) {
            // Restyles every row as 12sp bold black text. The cast holds because
            // simple_list_item_1 has a TextView as its root view.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // View を TextView にキャストして取り出す。
                val view = super.getView(position, convertView, parent)
                val item = view as TextView

                item.setTextSize(12f)
                item.setTypeface(Typeface.DEFAULT_BOLD)
                item.setTextColor(Color.BLACK)

                item.setBackgroundColor(0x0fffffff)

                // 変更を加えた TextView を返す。
                return item
            }
        }

        //リスト作成
        val lv = ListView(activity)
        lv.adapter = adapter
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(lv)
        // The dialog is created before the click listener is set so that the listener can dismiss
        // it after reporting the tapped position.
        val dialog = builder.create()
        lv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onSelected(position)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun SelectBox(activity: Context,title: String,list:Array<String>,onSelected :(pos :Int)->Unit){
        val builder = AlertDialog.Builder(activity)

        // setItems closes the dialog by itself after a tap, so this handler only passes on the
        // index of the chosen entry.
        builder.setTitle(title).setItems(list){ dialog, which ->
                onSelected(which)
        }

        builder.create().show()
    }
}
