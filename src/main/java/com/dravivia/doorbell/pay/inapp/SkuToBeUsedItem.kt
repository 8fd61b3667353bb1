/*
 * Holds one bought but unused item, drawn with the adapter's second row layout.
 */
package com.dravivia.doorbell.pay.inapp

class SkuToBeUsedItem : InAppItem() {
    var label : String = ""
    var count : Int = 0
    var skuId : String = ""
    var description : String = ""
    var orderId : String = ""
    var days : Int = 0
}
