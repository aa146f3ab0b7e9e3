/*
 * Value type holding an avatar name that defaults to an empty string.
 */
package com.telmetia.celebritycam.animoji

data class EmptyAvatar(val name: String = "")
