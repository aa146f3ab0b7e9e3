/*
 * Checks the catalogue download and the per-bundle download against TestServer, reading the
 * results back from the ObjectBox store, KeyValueUtil and EventBus. Each test first runs
 * loadCatalogue. It then either inspects what AnimojiRepository returns, or downloads one stored
 * entity through SuperCamUtil and waits for the AnimojiChangedEvent that names it. Failures come
 * from a code-500 body, a stopped server or a rewritten zip, and each is undone in a finally block
 * so the next test finds the server as before.
 */
package com.telmetia.celebritycam

import com.telmetia.celebritycam.animoji.AnimojiChangedEvent
import com.telmetia.celebritycam.app.AnimojiDataManager
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.server.TestServer
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.SuperCamUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URI
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class NetworkTest : AppTest() {
    class ChangedBundles {
        /**
         * Synchronized, since the test thread reads it in waitUntil while events add names from
         * whichever thread posts them.
         */
        val names: MutableList<String> = Collections.synchronizedList(mutableListOf())

        @Subscribe
        fun onChanged(event: AnimojiChangedEvent) {
            names += event.bundleName
        }
    }

    /**
     * Finds an entity by bundle name in the store, and the !! turns a missing entity into an
     * immediate failure rather than a null.
     */
    private fun stored(name: String): AnimojiEntity =
        ObjectBox.boxStore.boxFor(AnimojiEntity::class.java).query().equal(AnimojiEntity_.bundleName, name).build().findFirst()!!

    @Test
    fun loadDataStoresTheCatalogueAndThenItsVersion() {
        loadCatalogue()
        val repository = AnimojiRepository()
        assertEquals(listOf("Avatar", "LivePhoto", "AnimojiBg"), repository.getAnimojiCategories().map { it.categoryName })
        assertEquals(listOf("facemoji_tom_Animoji", "facemoji_king_Animoji", "facemoji_lisa_Animoji"),
            repository.getAnimojiEntities("1").map { it.bundleName })
        assertEquals(1, KeyValueUtil.getInt("pass_type"))
    }

    @Test
    fun aFailedCatalogueLeavesStoredDataAndVersionAlone() {
        loadCatalogue()
        KeyValueUtil.put("new_last_update_version", 2)
        withServerFile("catalogue.json", "{\"code\":500,\"data\":[]}") {
            AnimojiDataManager.loadData()
            // A failed load gives the test nothing to wait on, so it pauses a fixed 1.5 s before
            // checking that the version is unchanged.
            Thread.sleep(1500)
            waitUntil { true }
        }
        assertEquals(2, KeyValueUtil.getInt("new_last_update_version"))
        val port = URI(TestServer.server.url()).port
        // Stopping the server makes the second load fail to connect, which is a different failure
        // from the code-500 answer above. The port is kept so that the restart in finally brings
        // the server back at the same URL.
        TestServer.server.stop()
        try {
            AnimojiDataManager.loadData()
            Thread.sleep(1500)
            waitUntil { true }
        } finally {
            TestServer.server.start(port)
        }
        assertEquals(2, KeyValueUtil.getInt("new_last_update_version"))
        assertEquals(3, AnimojiRepository().getAnimojiCategories().size)
    }

    @Test
    fun downloadUnzipsTheBundleAndUpdatesTheEntity() {
        loadCatalogue()
        val changed = ChangedBundles().also { EventBus.getDefault().register(it) }
        SuperCamUtil().downloadAnimojis(listOf(stored("facemoji_tom_Animoji")))
        waitUntil { "facemoji_tom_Animoji" in changed.names }
        val entity = stored("facemoji_tom_Animoji")
        // The bundle lands under bundlePath with the bundle name used both as the folder and as
        // the file stem, here facemoji_tom_Animoji/facemoji_tom_Animoji.bundle.
        assertEquals(Constants.bundlePath + "facemoji_tom_Animoji/facemoji_tom_Animoji.bundle", entity.localBundlePath)
        assertTrue(File(entity.localBundlePath!!).exists())
        assertTrue(File(entity.jsonPath!!).readText().contains("smile"))
        assertTrue(entity.hasBeauty)
        assertFalse(entity.multiFace)
    }

    @Test
    fun aZipEntryThatEscapesTheBundleFolderIsSkipped() {
        loadCatalogue()
        val zip = File(TestServer.data, "files/bg_city.zip")
        val original = zip.readBytes()
        // Replaces the served archive with one entry that climbs out of the bundle folder and one
        // ordinary entry, keeping the original bytes so finally can restore them.
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("../escaped.txt")); it.write("out".toByteArray())
            it.putNextEntry(ZipEntry("bg_city.bundle")); it.write("in".toByteArray())
        }
        try {
            val changed = ChangedBundles().also { EventBus.getDefault().register(it) }
            SuperCamUtil().downloadAnimojis(listOf(stored("bg_city")))
            waitUntil { "bg_city" in changed.names }
        } finally {
            zip.writeBytes(original)
        }
        // Resolved against bundlePath + "bg_city/", "../escaped.txt" would land directly in
        // bundlePath, so its absence shows the entry was skipped while the ordinary entry was
        // still written.
        assertFalse(File(Constants.bundlePath + "escaped.txt").exists())
        assertTrue(File(Constants.bundlePath + "bg_city/bg_city.bundle").exists())
    }
}
