/*
 * Five purchase option constants; their ordinals follow declaration order, with ONE at 0.
 */
package me.lordedex.core.utils.data.models.ui

enum class PurchaseSkuDetails {
    ONE,
    FIVE,
    TEN,
    TWENTY,
    FIFTY,
}
