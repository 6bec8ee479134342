/*
 * Narrows the installed-app rows to those whose label contains the search text, and shows each
 * row's check from the app's own isSelected flag. [apps] holds the same AppInfo objects as
 * [allInstalledApps], so a check made while filtered stays when the filter changes.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import app.model.AppInfo

/** Every installed app in [allInstalledApps]; the rows shown, [installedApps], are those that match the search. */
class InstalledAppListAdapter(context: Context, val allInstalledApps: List<AppInfo>) :
    AppListAdapter(context, allInstalledApps.toMutableList(), android.R.layout.simple_list_item_multiple_choice) {

    /**
     * This is the same list object as apps, not a copy, so its indexes match the positions of the
     * rows shown.
     */
    val installedApps get() = apps

    fun filter(text: CharSequence) {
        apps.clear()
        // An empty text matches every label, because contains("") is true, so clearing the search
        // restores the full list.
        allInstalledApps.filterTo(apps) { it.label.contains(text, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = super.getView(position, convertView, parent) as CheckedTextView
        // The check is set on every call so that a recycled row never keeps the state of another
        // app.
        row.isChecked = apps[position].isSelected
        return row
    }
}
