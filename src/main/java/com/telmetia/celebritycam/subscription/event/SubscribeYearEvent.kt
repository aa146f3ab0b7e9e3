/*
 * An empty class with no state or members; only its type carries meaning.
 */
package com.telmetia.celebritycam.subscription.event

class SubscribeYearEvent
