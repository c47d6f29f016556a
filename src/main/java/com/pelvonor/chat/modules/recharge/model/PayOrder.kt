/*
 * Payment order result holding an order id, an Alipay string and optional WeChat parameters.
 */
package com.pelvonor.chat.modules.recharge.model

import com.alibaba.fastjson.annotation.JSONField

data class PayOrder(
    var orderId: String,
    var alipay: String,
    var wechat: WechatOrder?
) {
    data class WechatOrder(
        var appId: String?,
        var partnerId: String?,
        var prepayId: String?,
        var timestamp: String?,
        var nonceStr: String?,
        @JSONField(name = "package")
        var package_: String?,
        var sign: String?
    )
}
