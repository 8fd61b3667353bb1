/*
 * Holds one purchasable row: store SkuDetails if loaded, a fallback price, display text and the
 * selection flag the adapter draws.
 */
package com.dravivia.doorbell.pay.inapp

import com.android.billingclient.api.SkuDetails

class SkuDetailItem : InAppItem() {
    var skuDetails:SkuDetails? = null
    var selected = false
    var description : String = ""
    var duration : Int = 0
    var days: Int = 0
    var skuId : String = ""
    var defaultPrice : String = ""
    var type : Int = 0
    var title : String = ""
}
