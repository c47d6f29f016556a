/*
 * Encrypts request parameters and decrypts responses with AesEncryptionUtil.
 * getRequestEncryptParams merges query-string pairs with POST parameters, turns them into JSON and
 * encrypts it. decodeResponse reads the encrypted "code" field from a JSON response.
 */
package com.pelvonor.chat.http

import com.alibaba.fastjson.JSON
import com.pelvonor.common.log.Log

object HttpParamsUtil {

    private val TAG = "HttpParamsUtil"

    fun decodeResponse(resp: String): String {
        val code = JSON.parseObject(resp)?.getString("code")
        // A response with no "code" field, or an empty one, is returned unchanged and not
        // decrypted.
        if (code.isNullOrEmpty()) return resp
        val result = AesEncryptionUtil.decrypt(
            code,
            "YOUR_AES_KEY",
            "YOUR_AES_IV"
        )
        return result
    }

    private fun queryToMap(query: String?): MutableMap<String, String> {
        val result = mutableMapOf<String, String>()
        if (query.isNullOrEmpty()) return result
        val list = query.split("&")
        list.forEach {
            // Skips empty segments, such as those made by "a=1&&b=2" or a trailing '&'.
            if (it.isEmpty()) return@forEach
            val item = it.split("=", limit = 2)
            // A pair without '=' gets an empty value. With "a=b=c", "b=c" is kept, and
            // a repeated key keeps its last value.
            result[item[0]] = item.getOrElse(1) { "" }
        }
        return result
    }

    fun getRequestEncryptParams(query: String?, postParams: Map<String, String>?): String {
        val queryMap = queryToMap(query)
        // POST values replace query values with the same key: query "a=1&b=2" with post {b=3}
        // gives {a=1, b=3}.
        postParams?.let { queryMap.putAll(it) }
        // With no parameters at all, nothing is encrypted and an empty string is returned.
        if (queryMap.isEmpty()) return ""
        Log.i(TAG, "参数 --> ${JSON.toJSON(queryMap)}")
        val result = AesEncryptionUtil.encrypt(
            JSON.toJSON(queryMap).toString(),
            "YOUR_AES_KEY",
            "YOUR_AES_IV"
        )
        Log.i(TAG, "加密之后 --> $result")
        return result
    }

    /**
     * Builds JSON by replacing text, e.g. "a=1&b=2" becomes {"a":"1","b":"2"}.
     */
    private fun coverQueryToJson(query: String): String {
        val json =
            "{\"" + query.replace("=", "\":\"").replace("&", "\",\"") + "\"}"
        return json
    }

}
