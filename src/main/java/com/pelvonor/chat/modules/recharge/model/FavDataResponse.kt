/*
 * Wraps one mutable list of brief user records returned in a response.
 */
package com.pelvonor.chat.modules.recharge.model

import com.pelvonor.chat.model.BriefUserInfo

data class FavDataResponse(var favList: List<BriefUserInfo>)
