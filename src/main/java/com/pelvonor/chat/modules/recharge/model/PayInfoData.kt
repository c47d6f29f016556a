/*
 * Serializable bundle of recharge data: a coin string, lists of goods and payment types, and an
 * optional recipient user. Every nested type also implements Serializable, so the nested objects
 * can be serialized along with it.
 */
package com.pelvonor.chat.modules.recharge.model

import com.pelvonor.chat.model.BriefUserInfo
import java.io.Serializable

/**
 * coins defaults to an empty string but still accepts null, and payToUserInfo stays null unless a
 * recipient is supplied.
 */
data class PayInfoData(var coins: String? = "", var payIndex: PayIndex, var payToUserInfo: BriefUserInfo? = null):Serializable {


    data class PayIndex( var goodsList: List<GoodsItem>, var payList: List<PayTypeItem>) : Serializable{

        /**
         * Amounts are stored as strings, so callers must parse them before doing arithmetic.
         * isSelected is an Int flag rather than a Boolean.
         */
        data class GoodsItem(var id: String,
                             var money: String,
                             var price: String,
                             var giveMoney: String,
                             var isSelected:Int,
                             var name: String
        ) : Serializable {
        }
        data class PayTypeItem(var id: String,
                               var name: String,
                               var appId: String,
                               var mchId: String,
                               var key: String,
                               var type: Int,
                               var isSelected: Int

        ) : Serializable


    }


}
