/*
 * Holds an app's label, package and APK path, plus a mutable selection flag.
 */
package app.model

/** One installed app; [sourceDir] is the path of its APK. */
class AppInfo(val label: String, val packageName: String, val sourceDir: String) {
    var isSelected = false
}
