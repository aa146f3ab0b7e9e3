/*
 * Pairs an integer type with a version string, with no JSON key renames.
 */
package com.telmetia.celebritycam.model

data class Version(val type: Int, val version: String)
