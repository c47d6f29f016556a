/*
 * Holds a province's numeric code and display name, both mutable, defaulting to zero and empty.
 */
package com.pelvonor.chat.modules.userinfo.model

data class Province(
    var code: Int = 0,
    var name: String = "",
)
