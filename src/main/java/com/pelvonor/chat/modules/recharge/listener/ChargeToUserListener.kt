/*
 * Callback contract for reacting when a recharge is aimed at a particular user.
 */
package com.pelvonor.chat.modules.recharge.listener

import com.pelvonor.chat.model.BriefUserInfo

/**
 * 给某人充值监听器
 *
 */

interface ChargeToUserListener{
    fun onChargeToUser(toUser: BriefUserInfo)
}
