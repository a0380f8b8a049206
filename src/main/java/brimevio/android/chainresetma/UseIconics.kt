/*
 * Turns Font Awesome glyphs into menu icons through the Iconics library.
 */
package brimevio.android.chainresetma

import android.content.Context
import android.graphics.Color
import android.view.MenuItem
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

object UseIconics {
    /**
     * Replaces whatever icon the item had with the glyph drawn at action-bar size in white.
     */
    fun setMenuIcon(item: MenuItem, context: Context, icon: FontAwesome.Icon) {
        // Action bar size, white on the toolbar
        item.icon = IconicsDrawable(context, icon).actionBar().color(IconicsColor.colorInt(Color.WHITE))
    }
}
