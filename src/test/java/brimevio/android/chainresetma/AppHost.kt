package brimevio.android.chainresetma

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.android.controller.ServiceController
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.ralvolin.hiro.android.dropboxstore.DropboxApiService
import java.io.Closeable
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The phone's part, for the tests and the start: opening the app from its launch intent, running
 * the activities it starts and handing their results back, tapping dialogs, a Downloads store
 * for MediaStore, and the Dropbox stand-in of stubs/ as a process on this machine.
 */
object AppHost {
    val app get() = RuntimeEnvironment.getApplication()
    private val firstPresentLink = DataStore.presentLink

    /** The app's objects as a new process has them, on a phone with MediaStore: each test starts the app anew. */
    fun freshProcess() {
        installDownloads()
        DataStore.comment = ""
        DataStore.presentLink = firstPresentLink
        DataStore.gDriveLinkAccountList = ""
        FloatWindowData.positionPortX = 2
        FloatWindowData.positionPortY = 2
    }

    fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            idle()
        }
    }

    /** Runs the activity that [from] started for a result, as Android would. */
    fun <T : Activity> startedForResult(from: Activity, type: Class<T>): Pair<Intent, T> {
        val request = shadowOf(from).peekNextStartedActivityForResult().intent
        assertEquals(type.name, request.component!!.className)
        return request to Robolectric.buildActivity(type, request).setup().get()
    }

    fun returnResult(to: Activity, request: Intent, child: Activity) {
        shadowOf(to).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun latestDialog() = ShadowDialog.getLatestDialog()

    fun dialogText(): String = (latestDialog().findViewById<TextView>(android.R.id.message)).text.toString()

    fun tapDialog(button: Int = DialogInterface.BUTTON_POSITIVE) {
        when (val dialog = latestDialog()) {
            is AlertDialog -> dialog.getButton(button).performClick()
            else -> (dialog as android.app.AlertDialog).getButton(button).performClick()
        }
        idle()
    }

    /** Types into the input box that Dialogs.InputBox shows, then taps its 確定. */
    fun enterInput(text: String) {
        val dialog = latestDialog() as AlertDialog
        fun find(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(text)
        tapDialog()
    }

    fun pick(item: Int) {
        val list = (latestDialog() as AlertDialog).listView
        list.performItemClick(null, item, 0)
        idle()
    }

    fun back(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
    }

    /** Runs the service that [from] asked for, keeping ActivityManager's list of running services. */
    fun runStartedService(from: Activity): ServiceController<FloatWindowService> {
        val intent = shadowOf(from).nextStartedService
        assertEquals(FloatWindowService::class.java.name, intent.component!!.className)
        setRunning(true)
        return Robolectric.buildService(FloatWindowService::class.java, intent).create().startCommand(0, 1)
    }

    fun stopStoppedService(from: Activity, controller: ServiceController<FloatWindowService>) {
        assertEquals(FloatWindowService::class.java.name, shadowOf(from).nextStoppedService.component!!.className)
        setRunning(false)
        controller.destroy()
    }

    private fun setRunning(running: Boolean) {
        val info = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, FloatWindowService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(if (running) listOf(info) else emptyList())
    }

    fun menu(activity: MainActivity, id: Int) {
        activity.binding.toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    fun installDownloads() = Robolectric.setupContentProvider(Downloads::class.java, MediaStore.AUTHORITY)

    /**
     * MediaStore's Downloads, as the phone keeps it: each insert a new entry, numbered where its
     * name is taken; an entry's id is its place, and a deleted one keeps its place with no name.
     */
    class Downloads : ContentProvider() {
        companion object {
            val entries = mutableListOf<Pair<String, File>>()

            fun text(name: String) = entries.lastOrNull { it.first == name }?.second?.readText()
        }

        override fun onCreate() = true.also { entries.clear() }

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val file = File.createTempFile("download", ".txt")
            val name = values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
            val taken = entries.count { it.first == name || it.first.startsWith("$name (") }
            entries.add((if (taken == 0) name else "$name ($taken)") to file)
            return ContentUris.withAppendedId(uri, entries.size - 1L)
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(entries[ContentUris.parseId(uri).toInt()].second, ParcelFileDescriptor.parseMode(mode))

        /** The app asks for its entries by display name only. */
        private fun named(a: Array<out String>?) = entries.indices.filter { entries[it].first == a!![0] }

        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Downloads._ID)).apply { named(a).forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) =
            named(a).onEach { entries[it] = "" to entries[it].second }.size
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** The Dropbox stand-in of stubs/ as its own process, with the app's setting pointed at it. */
    class StandIn(val folder: File, port: Int = 0, pageSize: Int = 100, echo: Boolean = false) : Closeable {
        private val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/DropboxStandIn.java",
            "$port", folder.path, "$pageSize"
        ).redirectErrorStream(true).start()
        val port: Int
        /** The requests it has taken, each logged as it comes in. */
        val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

        init {
            val output = process.inputStream.bufferedReader()
            val first = generateSequence { output.readLine() }.first { "listening" in it }
            this.port = Regex("127.0.0.1:(\\d+)").find(first)!!.groupValues[1].toInt()
            if (echo) println(first)
            Thread { output.lines().forEach { requests.add(it); if (echo) println("  stand-in: $it") } }.apply { isDaemon = true }.start()
            System.setProperty(DropboxApiService.HOST_PROPERTY, "http://127.0.0.1:${this.port}")
        }

        override fun close() {
            process.destroy()
            process.waitFor()
        }
    }
}
