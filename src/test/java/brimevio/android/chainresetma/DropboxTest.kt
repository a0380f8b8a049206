/*
 * Runs the app's Dropbox code over HTTP against AppHost.StandIn, which serves the temporary folder
 * made below, so a test plants a remote file by writing into that folder and checks an upload by
 * reading it back. The service getter builds a new file service and API service on every use, so
 * nothing shares a token unless a test keeps the instance it got. The first three tests work at
 * the service and repository level, while the last drives whole app starts, waits on the server's
 * request log or on remote files, and ends with the server closed.
 */
package brimevio.android.chainresetma

import com.ralvolin.hiro.android.dropboxstore.AppDataRepository
import com.ralvolin.hiro.android.dropboxstore.DropboxApiService
import com.ralvolin.hiro.android.dropboxstore.DropboxFileService
import com.ralvolin.hiro.android.dropboxstore.LocalFileService
import com.ralvolin.hiro.android.dropboxstore.PrivateStore
import java.io.File
import java.nio.file.Files
import java.util.Date
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DropboxTest {
    private val folder = Files.createTempDirectory("dropbox").toFile()
    /**
     * A var, since the token test closes this server and opens a new one on the old port; a page
     * size of 2 makes each folder below with three entries take two list calls.
     */
    private var standIn = AppHost.StandIn(folder, pageSize = 2)
    private val service get() = DropboxFileService(DropboxApiService("id", "secret", "refresh"))

    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    @After
    fun tearDown() {
        standIn.close()
        System.setProperty(DropboxApiService.HOST_PROPERTY, "http://127.0.0.1:9")
    }

    /**
     * Writes a remote file, making its folders, and sets its time; getTimestamp returns that time,
     * so the default is the date the first test expects.
     */
    private fun put(path: String, bytes: ByteArray, time: Long = 1_700_000_000_000) =
        File(folder, path).apply { parentFile.mkdirs(); writeBytes(bytes); setLastModified(time) }

    @Test
    fun fileServiceListsPagedNestedFoldersAndReadsMetadata() = runBlocking {
        // Five MiB of seeded bytes is more than one 4 MiB block, so the content hash must combine
        // two block hashes to equal the local one.
        val big = Random(1).nextBytes(5 * 1024 * 1024)
        put("Share/a.txt", "a".toByteArray())
        put("Share/b.bin", big)
        put("Share/sub/c.txt", "c".toByteArray())
        put("Share/sub/deeper/d.txt", "d".toByteArray())
        put("Share/sub/e.txt", "e".toByteArray())

        // With two entries a page, /Share gives a.txt and b.bin, then sub on a second call, and
        // sub gives c.txt and deeper, then e.txt; listAll follows the cursors and the subfolders
        // and returns just the five files.
        val files = service.listAll("/Share").map { it.pathDisplay }.sorted()
        assertEquals(listOf("/Share/a.txt", "/Share/b.bin", "/Share/sub/c.txt", "/Share/sub/deeper/d.txt", "/Share/sub/e.txt"), files)
        // Folder lookup ignores case, a file is not a folder, and a missing path gives false.
        assertTrue(service.folderExists("/share/SUB"))
        assertFalse(service.folderExists("/Share/a.txt"))
        assertFalse(service.folderExists("/none"))
        assertEquals(Date(1_700_000_000_000), service.getTimestamp("/Share/a.txt"))
        assertNull(service.getTimestamp("/Share/none.txt"))

        val local = File.createTempFile("big", ".bin").apply { writeBytes(big) }
        assertEquals(LocalFileService().calcHash(local.path), service.getHash("/Share/b.bin"))
        val meta = service.getMetadata("/share/b.bin")!!
        assertEquals("/Share/b.bin", meta.pathDisplay)
        assertEquals(big.size.toLong(), meta.size)
        assertEquals(LocalFileService().calcHash(local.path), meta.contentHash)
        assertNull(service.getMetadata("/Share/none.txt"))
    }

    @Test
    fun apiServiceRenewsItsTokenWhenRefused() = runBlocking {
        put("Share/a.txt", "a".toByteArray())
        // One instance, so the call after the restart still carries the token from before it.
        val service = service
        assertTrue(service.folderExists("/Share"))
        // A restarted server knows none of the tokens it gave before: the call answers 401 once.
        val port = standIn.port
        standIn.close()
        standIn = AppHost.StandIn(folder, port = port)
        assertTrue(service.folderExists("/Share"))
    }

    @Test
    fun repositorySyncsOnLaunchAndSavesAndSyncs() = runBlocking {
        // With only the local file present, the launch sync returns its text and copies it to
        // filename.dat at the remote root.
        val repository = AppDataRepository(AppHost.app, service)
        val local = File(AppHost.app.filesDir, "filename.dat")
        local.writeText("local text")
        assertEquals("local text", repository.syncOnLaunch())
        assertEquals("local text", File(folder, "filename.dat").readText())

        local.delete()
        put("filename.dat", "remote text".toByteArray())
        assertEquals("remote text", repository.syncOnLaunch())

        repository.saveAndSync("saved text")
        assertEquals("saved text", local.readText())
        assertEquals("saved text", File(folder, "filename.dat").readText())
    }

    @Test
    fun appUploadsOnBackAndDownloadsANewerCopyAtStart() {
        val remote = File(folder, "Share/AppData/AccountList.json")
        var main = AppHost.launch()
        // The start's sync has found no list there yet, so it does not race the upload below.
        AppHost.waitUntil("the start's sync") { standIn.requests.any { "get_metadata" in it } }
        // Deletes the first account through the confirm callback itself, with no dialog, and going
        // back starts the upload that the next line waits for.
        DeleteConfirmCallback(DataAccountList.getItem(0), main).invoke()
        AppHost.back(main)
        AppHost.waitUntil("the upload") { remote.exists() }
        assertEquals(DataAccountList.toJSONString(DataAccountList.items), remote.readText())

        // Equal content moves nothing.
        var updated = false
        // The sync below finds both copies equal, so it must neither call its update callback nor
        // rewrite the local file, whose time is kept to check this.
        val localTime = File(PrivateStore.toLocalPath(AppHost.app, DataAccountList.FILE_NAME)).lastModified()
        runBlocking { PrivateStore.syncFile(AppHost.app, DataAccountList.FILE_NAME) { updated = true } }
        assertFalse(updated)
        assertEquals(localTime, File(PrivateStore.toLocalPath(AppHost.app, DataAccountList.FILE_NAME)).lastModified())

        // Another phone uploads a newer list: the next start takes it.
        val newer = listOf(DataAccount(0, "DBX00001", "from dropbox\n", Date(1_800_000_000_000)))
        val upload = File.createTempFile("AccountList", ".json").apply { writeText(DataAccountList.toJSONString(newer)) }
        // A client_modified an hour ahead of now makes the remote copy newer than the local file
        // that was just synced.
        runBlocking { service.upload(upload.path, "/Share/AppData/AccountList.json", Date(System.currentTimeMillis() + 3_600_000)) }
        main = AppHost.launch()
        AppHost.waitUntil("the download") { main.binding.lvList.adapter.count == 1 }
        assertEquals(newer, DataAccountList.items)

        // Without the server the app starts and works.
        standIn.close()
        DataAccountList.clearList()
        main = AppHost.launch()
        assertEquals(newer, DataAccountList.items)
        assertEquals(1, main.binding.lvList.adapter.count)
    }
}
