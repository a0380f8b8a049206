/*
 * Shows one row per DataAccount. Each row's four TextViews are held in a ViewHolder stored in the
 * row's tag, so recycled rows skip the findViewById lookups. For every bind it counts the days
 * since the account's stored time. It colors the icon cell by comparing that count with
 * ChainRules.DAYS_COMEBACK_LOGIN_BONUS, then fills in the account ID, a shortened one-line memo
 * and the formatted time with the day count.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date

class ListAdapter(context: Context, textViewResourceId: Int, private val items: MutableList<DataAccount>) :
    ArrayAdapter<DataAccount>(context, textViewResourceId, items) {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The same resource ID given to ArrayAdapter is inflated for each new row; an ID missing from
     * that layout leaves its holder field null, and the ?. calls then skip it.
     */
    private val layoutID: Int = textViewResourceId

    class ViewHolder {
        var tvIcon: TextView? = null
        var tvName: TextView? = null
        var tvInfo: TextView? = null
        var tvOther: TextView? = null
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private val colorEnable = context.resources.getColor(R.color.teal_200)
    private val colorDisable = context.resources.getColor(R.color.teal_700)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutID, null)
            holder = ViewHolder()
            holder.tvIcon = view.findViewById<TextView>(R.id.tvIcon)
            holder.tvName = view.findViewById<TextView>(R.id.tvName)
            holder.tvInfo = view.findViewById<TextView>(R.id.tvInfo)
            holder.tvOther = view.findViewById<TextView>(R.id.tvOthers)
            view.tag = holder
        } else {
            view = convertView
            // A recycled view always carries a ViewHolder, because every view inflated above gets
            // its tag before it is returned.
            holder = convertView.tag as ViewHolder
        }

        val item = items[position]
        // Counted against the current time on every bind, so a row's color and count can change
        // while the list stays open.
        val days = item.calcPastDays(Date())

        //icon
        holder.tvIcon?.gravity = Gravity.CENTER
        // Strictly greater: a count equal to the threshold still gets colorDisable.
        if (days > ChainRules.DAYS_COMEBACK_LOGIN_BONUS) {
            holder.tvIcon?.setBackgroundColor(colorEnable)
        } else {
            holder.tvIcon?.setBackgroundColor(colorDisable)
        }

        //name
        holder.tvName?.setTypeface(Typeface.DEFAULT_BOLD)
        holder.tvName?.setText(item.accountID)

        //memo
        val text = item.memo.replace("\n", "／")
        // Example: memo "abc\ndef" shows as "abc／def"; text over 50 characters is cut to its first
        // 50.
        holder.tvInfo?.text = if(text.length > 50) text.substring(0,50) else text
        holder.tvInfo?.setSingleLine(true)

        //日付
        holder.tvOther?.text = dateFormat.format(item.datetime) + " (" + days + ")"

        return view
    }
}
