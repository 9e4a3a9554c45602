/*
 * Lists five purchase tiers as plain enum constants that carry no data.
 */
package me.lordedex.core_utils.data.models.ui

enum class PurchaseSkuDetails() {
    ONE, FIVE, TEN, TWENTY, FIFTY
}
