/*
 * Backs a ListView with a mutable list of AppInfo and shows one label per row. getView reads
 * [apps] on every call, so any caller that changes that list must then call notifyDataSetChanged
 * for the rows to match.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.model.AppInfo

/** One row per app, showing its label in [rowLayout], a framework layout whose root is a TextView. */
open class AppListAdapter(
    val context: Context,
    val apps: MutableList<AppInfo>,
    private val rowLayout: Int = android.R.layout.simple_list_item_1) : BaseAdapter() {

    override fun getCount() = apps.size

    override fun getItem(position: Int) = apps[position]

    /**
     * The id is only the position, so it changes whenever the list is changed or filtered.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is reused as it is. The cast throws ClassCastException if
        // [rowLayout]'s root is not a TextView.
        val row = (convertView ?: LayoutInflater.from(context).inflate(rowLayout, parent, false)) as TextView
        row.text = apps[position].label
        return row
    }
}
