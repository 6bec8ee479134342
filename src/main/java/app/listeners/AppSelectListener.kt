/*
 * Toggles the selection of the tapped installed app, then redraws the list and refreshes the
 * activity's selected-app count.
 */
package app.listeners

import android.view.View
import android.widget.AdapterView
import com.cyril.proshare.activities.MainActivity

class AppSelectListener(val activity: MainActivity) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Indexes installedApps rather than allInstalledApps, so position must match the displayed
        // list.
        val app = activity.installedAppListAdapter!!.installedApps[position]
        app.isSelected = !app.isSelected
        activity.installedAppListAdapter!!.notifyDataSetChanged()
        activity.updateSelectedAppCount()
    }
}
