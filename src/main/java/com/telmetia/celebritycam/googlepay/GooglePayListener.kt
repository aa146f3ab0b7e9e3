/*
 * Callbacks through which GooglePay reports sku lookup, purchase, restore and cancel outcomes.
 */
package com.telmetia.celebritycam.googlepay

import com.android.billingclient.api.SkuDetails

interface GooglePayListener {
    fun onSkuGet(skuDetails: List<SkuDetails>?)
    fun onPurchaseSuccess()
    fun onPurchaseFailure()
    fun onRestoreSuccess(isPurchased: Boolean)
    fun onRestoreFailure()
    fun onCancel()
}
