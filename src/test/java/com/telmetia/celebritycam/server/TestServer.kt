package com.telmetia.celebritycam.server

import java.io.File
import java.nio.file.Files

/**
 * The stand-in server for the tests, started once on a copy of its data that tests may change. It
 * lives outside Robolectric's sandbox (AppTestRunner), so every test sees the same one.
 */
object TestServer {
    val data: File = Files.createTempDirectory("stand-in-server").toFile().also {
        File("stubs/server/data").copyRecursively(it)
    }
    val server = StandInServer(data.toPath()).also { System.setProperty("celebritycam.server", it.start(0)) }
}
