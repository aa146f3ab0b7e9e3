/*
 * Holds the did, app, dtype and version strings, with no further logic.
 */
package com.telmetia.celebritycam.model

data class PushHeader(
        val did: String,
        val app: String,
        val dtype: String,
        val version: String
)
