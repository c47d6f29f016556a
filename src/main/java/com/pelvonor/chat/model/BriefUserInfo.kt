/*
 * Serializable user summary whose defaults allow empty construction; age and both levels are held
 * as strings.
 */
package com.pelvonor.chat.model

import java.io.Serializable

data class BriefUserInfo(
    var id: String = "",
    var nickname: String = "",
    var avatar: String = "",
    var sign: String = "",
    var gender: Int = 0,
    var age: String = "18",
    var liveLevel: String = "1",
    var wealthLevel: String = "1"
): Serializable {
}
