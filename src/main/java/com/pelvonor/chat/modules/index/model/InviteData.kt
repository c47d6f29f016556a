/*
 * Holds a list of invite entries, each with an id and nickname.
 */
package com.pelvonor.chat.modules.index.model

data class InviteData(
    var list: List<Item>
) {
    data class Item (
        var id: String,
        var nickname: String
    )
}
