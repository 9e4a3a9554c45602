/*
 * Holds new-channel input; the no-argument constructor gives empty strings, zeros and subcategory
 * -1.
 */
package com.zalrebex.pinngleme.core.model.channel

data class CreateChannelDataItem(
    var name: String,
    var link: String,
    var description: String,
    var categoryId: Int,
    var age: Int,
    var subcategoryId: Int = -1
) {
    constructor() : this("", "", "", 0, 0, -1)
}
