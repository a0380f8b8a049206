package brimevio.android.chainresetma

import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The start (mvn -q test -Dtest=AppStart): opens the app under Robolectric from its launch intent,
 * as Android does, with the Dropbox stand-in of stubs/ running (files in target/start-dropbox),
 * and prints what the main screen shows. The app's private data stays in target/start-data from
 * one start to the next, as a phone keeps it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val saved = File("target/start-data")
        if (saved.exists()) saved.copyRecursively(AppHost.app.dataDir, overwrite = true)
        AppHost.installDownloads()
        AppHost.StandIn(File("target/start-dropbox"), echo = true).use {
            val main = AppHost.launch()
            // Time for the Dropbox sync that runs in the background.
            repeat(40) { Thread.sleep(50); AppHost.idle() }

            println("title: ${main.supportActionBar?.title} ｜ ${main.binding.tvAppTitle.text}")
            val list = main.binding.lvList
            for (i in 0 until list.adapter.count) {
                val row = list.adapter.getView(i, null, list)
                val text = { id: Int -> row.findViewById<TextView>(id).text }
                println("row: ${text(R.id.tvName)} ｜ ${text(R.id.tvInfo)} ｜ ${text(R.id.tvOthers)}")
            }
            println("progress: ${main.binding.tvCurrent.text}")
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        saved.deleteRecursively()
        AppHost.app.dataDir.copyRecursively(saved, overwrite = true)
    }
}
