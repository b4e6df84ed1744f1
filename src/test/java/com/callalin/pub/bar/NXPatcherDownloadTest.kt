package com.callalin.pub.bar

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The download jobs: analysis, ordering, the download service with diffs, stop and resume, failures. */
@RunWith(RobolectricTestRunner::class)
class NXPatcherDownloadTest {
    private val host = PatcherHost()

    @After
    fun tearDown() = host.close()

    private fun downloadAll(): PatcherHost.Download {
        val download = host.startDownload()
        host.await("download") { download.done }
        return download
    }

    @Test
    fun downloadsThePatchAndThenAppliesTheNextOneAsADiff() {
        assertTrue(host.init().first)
        val (status, info, error) = host.checkResource()
        assertNull(error)
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, status!!.status)
        assertEquals(20_000L + 64 * 1024 + 5_000, info!!.totalByte)
        assertEquals(3, info.totalFileCount)

        val first = downloadAll()
        assertNull(first.error)
        assertEquals(1, first.version)
        assertEquals(setOf("a.txt", "data/b.bin", "eve/e.dat"), first.map!!.keys)
        assertEquals(stubs.patch.PatchStandInServer.md5(PatcherHost.B1), first.files["data/b.bin"])
        assertEquals(info.totalByte, first.progress.last())
        assertArrayEquals(PatcherHost.B1, host.resourceFile("data/b.bin").readBytes())
        assertEquals(host.resourceFile("a.txt").absolutePath, NXPatcher.getFilePath(host.app, "a.txt"))
        assertEquals(NXPatcher.Status.Patch.Latest, host.checkPatchVersion())

        host.server.publish(2, PatcherHost.V2)
        assertTrue(host.init().first)
        val (_, diffInfo, _) = host.checkResource()
        assertEquals(1, diffInfo!!.totalFileCount)
        assertTrue(diffInfo.totalByte < 2_000)
        val second = downloadAll()
        assertNull(second.error)
        assertTrue(host.server.requestLog.any { it.startsWith("GET /files/2/default/data/b.bin.xd3") })
        assertTrue(host.server.requestLog.none { it == "GET /files/2/default/data/b.bin" })
        assertArrayEquals(PatcherHost.B2, host.resourceFile("data/b.bin").readBytes())
    }
}
