/*
 * Common base type letting SkuAdapter hold purchasable and to-be-used rows together.
 */
package com.dravivia.doorbell.pay.inapp

open class InAppItem {
}
