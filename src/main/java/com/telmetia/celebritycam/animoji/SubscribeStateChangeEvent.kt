/*
 * Event value telling whether a subscription state change came from subscribing.
 */
package com.telmetia.celebritycam.animoji

data class SubscribeStateChangeEvent(val isFromSubscribe: Boolean)
