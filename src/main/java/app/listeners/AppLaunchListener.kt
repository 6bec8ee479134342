/*
 * Handles a tap in the add-app dialog's list by first closing the dialog, then checking whether
 * the tapped package is still installed. If it is, the activity's launch intent is pointed at that
 * package, every installed app's selection is cleared, and the app is started. If it is not, a
 * toast is shown and the entry is removed from the dialog's list.
 */
package app.listeners

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import app.adapters.AppListAdapter
import app.utils.PackageUtils
import com.cyril.proshare.activities.MainActivity

class AppLaunchListener(
    val activity: MainActivity,
    val mAddAppDialog: AlertDialog,
    val mAddAppAdapter: AppListAdapter) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mAddAppDialog.dismiss()
        val app = mAddAppAdapter.apps[position]
        val packageName = app.packageName
        // The activity's own launch intent is retargeted by setPackage below rather than a fresh
        // one being built.
        val mainIntent = activity.launchIntent
        if (PackageUtils.isInstalled(activity.applicationContext, packageName)) {
            if (mainIntent != null) {
                mainIntent.setPackage(packageName)
                val installedAdapter = activity.installedAppListAdapter!!
                // Clear the selection on every installed app, not only the visible ones
                for (installedApp in installedAdapter.allInstalledApps) {
                    installedApp.isSelected = false
                }
                installedAdapter.notifyDataSetChanged()
                // Called after the clearing loop so the displayed count matches the cleared
                // selections.
                activity.updateSelectedAppCount()
                activity.startActivity(mainIntent)
            } else {
                throw NullPointerException()
            }
        } else {
            Toast.makeText(activity.applicationContext, "App not exist", Toast.LENGTH_SHORT).show()
            // Removing by the tapped position assumes the adapter's apps order matches the rows
            // shown.
            mAddAppAdapter.apps.removeAt(position)
            mAddAppAdapter.notifyDataSetChanged()
        }
    }
}
