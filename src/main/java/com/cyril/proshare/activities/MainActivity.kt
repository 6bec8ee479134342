/*
 * Lists installed apps with a search box and multiple selection, shows how many are selected, and
 * offers a share dialog of activities that accept ACTION_SEND_MULTIPLE for the APK type. onCreate
 * must run first. It builds both adapters and hands this activity to the item-click listeners.
 * updateSelectedAppCount refreshes the label and button from the selection flags, and launchIntent
 * builds the send intent from those same flags.
 */
package com.cyril.proshare.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.adapters.AppListAdapter
import app.adapters.InstalledAppListAdapter
import app.listeners.AppLaunchListener
import app.listeners.AppSelectListener
import app.model.AppInfo
import app.resources.LayoutRes
import com.cyril.proshare.R
import java.io.File

class MainActivity : Activity() {

    /**
     * This is null until onCreate, and every use goes through !!, so calling launchIntent or
     * updateSelectedAppCount earlier throws NullPointerException.
     */
    var installedAppListAdapter: InstalledAppListAdapter? = null
    private lateinit var selectedCount: TextView
    private lateinit var shareButton: Button

    /** Sends the APKs of the selected apps; null while none is selected. */
    val launchIntent: Intent?
        get() {
            // Selection is read from allInstalledApps and not from the filtered rows. For example,
            // with Notes selected and the search at "CAM", Notes is still shared.
            val uris = installedAppListAdapter!!.allInstalledApps.filter { it.isSelected }
                .mapTo(ArrayList()) { Uri.fromFile(File(it.sourceDir)) }
            // The null lets callers tell that no app is selected.
            if (uris.isEmpty()) return null
            return Intent(Intent.ACTION_SEND_MULTIPLE).setType(APK_TYPE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        selectedCount = findViewById<TextView>(R.id.selected_count)!!
        shareButton = findViewById<Button>(R.id.share)!!

        // The app list is read once here, so apps installed later do not appear until the activity
        // is created again.
        val installedApps = packageManager.getInstalledApplications(0)
            .map { AppInfo(it.loadLabel(packageManager).toString(), it.packageName, it.sourceDir) }
        installedAppListAdapter = InstalledAppListAdapter(this, installedApps)
        val installedList = findViewById<ListView>(R.id.installed_app_list)!!
        installedList.adapter = installedAppListAdapter
        installedList.onItemClickListener = AppSelectListener(this)
        // Each edit filters again on the whole current text, not on the change alone.
        findViewById<EditText>(R.id.search)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = installedAppListAdapter!!.filter(s)
        })

        // The receivers are queried only once, with the same MIME type as the intent sent, so the
        // dialog lists only activities matching that intent, as they were at creation.
        val receivers = packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND_MULTIPLE).setType(APK_TYPE), 0)
            .map { AppInfo(it.loadLabel(packageManager).toString(), it.activityInfo.packageName, it.activityInfo.applicationInfo.sourceDir) }
        // There is no parent because the view becomes the dialog's content.
        val dialogView = layoutInflater.inflate(LayoutRes.custom_dialog, null)
        val addAppDialog = AlertDialog.Builder(this).setView(dialogView).create()
        val addAppAdapter = AppListAdapter(this, receivers.toMutableList())
        val dialogList = dialogView.findViewById<ListView>(R.id.dialog_app_list)!!
        dialogList.adapter = addAppAdapter
        dialogList.onItemClickListener = AppLaunchListener(this, addAppDialog, addAppAdapter)
        // The same dialog and adapter are shown on every click.
        shareButton.setOnClickListener { addAppDialog.show() }
        // This is called at start so the label shows zero and share is disabled before any click.
        updateSelectedAppCount()
    }

    fun updateSelectedAppCount() {
        // The count is over all apps, so selections hidden by the search still count.
        val count = installedAppListAdapter!!.allInstalledApps.count { it.isSelected }
        selectedCount.text = getString(R.string.selected_count, count)
        // Share is disabled at zero, so the dialog cannot open with nothing selected.
        shareButton.isEnabled = count > 0
    }

    companion object {
        /**
         * The standard APK MIME type is used both to find receivers and to type the intent.
         */
        const val APK_TYPE = "application/vnd.android.package-archive"
    }
}
