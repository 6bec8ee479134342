/*
 * These Robolectric tests put three packages (Camera, Notes, Mail) into the shadow PackageManager
 * and register Mail's Compose activity for ACTION_SEND_MULTIPLE of the APK type, then build
 * MainActivity. They must install first, because onCreate reads the packages and receivers only
 * once. Helpers read the rows shown, the count text and the share button, and click a row by its
 * label. The tests cover toggling the selection, searching while keeping the selection, sharing
 * through the dialog, and a receiver removed after the activity started.
 */
package com.cyril.proshare.activities

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyril.proshare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val packageManager = RuntimeEnvironment.getApplication().packageManager
    private val receiver = ComponentName("org.example.mail", "org.example.mail.Compose")
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        for ((name, label) in listOf("org.example.camera" to "Camera", "org.example.notes" to "Notes", receiver.packageName to "Mail")) {
            shadowOf(packageManager).installPackage(PackageInfo().apply {
                packageName = name
                // Each sourceDir follows "/data/app/<package>/base.apk", which the sharing test
                // rebuilds as file URIs.
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label; sourceDir = "/data/app/$name/base.apk" }
            })
        }
        shadowOf(packageManager).addActivityIfNotPresent(receiver)
        // Without this filter queryIntentActivities would return nothing and the dialog would be
        // empty.
        shadowOf(packageManager).addIntentFilterForActivity(receiver,
            IntentFilter(Intent.ACTION_SEND_MULTIPLE, MainActivity.APK_TYPE))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private val list get() = activity.findViewById<ListView>(R.id.installed_app_list)!!
    private val count get() = activity.findViewById<TextView>(R.id.selected_count)!!.text.toString()
    private val share get() = activity.findViewById<Button>(R.id.share)!!

    /** The labels of the rows shown, each with whether its check is on. */
    private fun rows() = (0 until list.adapter.count).associate {
        val row = list.adapter.getView(it, null, list) as CheckedTextView
        row.text.toString() to row.isChecked
    }

    /**
     * The position is looked up in the filtered list because ListView positions index that list. A
     * label that is not shown gives -1.
     */
    private fun click(label: String) =
        list.performItemClick(null, activity.installedAppListAdapter!!.installedApps.indexOfFirst { it.label == label }, 0)

    @Test
    fun listsInstalledAppsAndTogglesTheirSelection() {
        // containsAll is used rather than equality because other packages, such as the test app
        // itself, may also be installed.
        assertTrue(rows().keys.containsAll(listOf("Camera", "Notes", "Mail")))
        // The expected text assumes that R.string.selected_count formats as "<n> selected".
        assertEquals("0 selected", count)
        assertFalse(share.isEnabled)

        click("Camera")
        assertEquals(true, rows()["Camera"])
        assertEquals("1 selected", count)
        assertTrue(share.isEnabled)

        click("Camera")
        assertEquals(false, rows()["Camera"])
        assertEquals("0 selected", count)
        assertFalse(share.isEnabled)
    }

    @Test
    fun searchHidesOtherRowsAndKeepsTheSelection() {
        click("Notes")
        activity.findViewById<EditText>(R.id.search)!!.setText("CAM")
        // "CAM" matches "Camera" ignoring case and hides Notes and Mail. Camera is still
        // unchecked.
        assertEquals(mapOf("Camera" to false), rows())
        click("Camera")
        // The count is 2 because Notes, though hidden, is still selected.
        assertEquals("2 selected", count)

        activity.findViewById<EditText>(R.id.search)!!.setText("")
        // Clearing the search brings Notes back, still checked, because the flag lives on the
        // shared AppInfo.
        assertEquals(true, rows()["Notes"])
        assertEquals(true, rows()["Camera"])
    }

    @Test
    fun sharesSelectedApksThroughTheChosenApp() {
        click("Camera")
        click("Notes")
        share.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Position 0 is Mail, the only registered receiver.
        dialog.findViewById<ListView>(R.id.dialog_app_list)!!.performItemClick(null, 0, 0)

        assertFalse(dialog.isShowing)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.action)
        // The started intent is aimed at the chosen receiver's package.
        assertEquals(receiver.packageName, started.`package`)
        val apks = listOf("org.example.camera", "org.example.notes").map { Uri.parse("file:///data/app/$it/base.apk") }
        // The expected URIs are the file URIs of the selected apps' sourceDir paths.
        assertEquals(apks, started.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // After sharing, the selection is expected to be cleared, the count to return to zero and
        // share to be disabled.
        assertTrue(rows().values.none { it })
        assertEquals("0 selected", count)
        assertFalse(share.isEnabled)
    }

    @Test
    fun receiverUninstalledAfterStartIsDroppedFromTheDialog() {
        click("Camera")
        // The package is removed after onCreate, so the dialog still lists Mail from the earlier
        // query.
        shadowOf(packageManager).removePackage(receiver.packageName)
        share.performClick()
        val dialogList = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_app_list)!!
        dialogList.performItemClick(null, 0, 0)

        // The click is expected to show a toast, drop the row from the dialog and start no
        // activity.
        assertEquals("App not exist", ShadowToast.getTextOfLatestToast())
        assertEquals(0, dialogList.adapter.count)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
