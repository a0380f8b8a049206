package brimevio.android.chainresetma

import android.content.Context
import android.view.MenuItem
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

object UseIconics {
    fun setMenuIcon(item: MenuItem, context: Context, icon: FontAwesome.Icon) {
        item.icon = IconicsDrawable(context, icon)
    }
}
