/*
 * Checks what a bare app start does with no screen opened. The filter table is seeded with seven
 * names in strip order, the first two of them free. The device's messaging token and a description
 * of the app reach TestServer.
 */
package com.telmetia.celebritycam

import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.FilterEntity
import com.telmetia.celebritycam.server.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun startSeedsTheFiltersAndUploadsTokenAndDevice() {
        val filters = ObjectBox.boxStore.boxFor(FilterEntity::class.java).all
        assertEquals(listOf("Original", "Cartoon", "Oil", "Sketch", "Comic", "Sand", "Cyberpunk"), filters.map { it.name })
        assertEquals(listOf(false, false, true, true, true, true, true), filters.map { it.isVip })
        // The uploads run in the background, so the test waits until the server has recorded both
        // of them.
        waitUntil { TestServer.server.tokens.isNotEmpty() && TestServer.server.devices.isNotEmpty() }
        assertTrue(TestServer.server.tokens.last().contains("\"fcm_token\":\""))
        // The device record contains the package name, platform and app version.
        assertTrue(TestServer.server.devices.last().contains("com.telmetia.celebritycam android 1.1.0"))
    }
}
