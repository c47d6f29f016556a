/*
 * Shows the cities of one province, chosen by the integer "code" extra, and returns the picked
 * city name to the caller. onCreate wires the title bar, tap-to-retry on the status view and the
 * list adapter, then calls loadData. loadData fetches the full city list. onLoadCityList takes the
 * array stored under the province code's key and hands it to the adapter. Tapping an entry puts
 * its name in the "city" extra, sets RESULT_OK and finishes.
 */
package com.pelvonor.chat.modules.userinfo

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.dating.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.userinfo.adapter.ProvinceAdapter
import com.pelvonor.chat.modules.userinfo.model.Province
import com.pelvonor.chat.utils.ApiUtils

import kotlinx.android.synthetic.main.activity_edit_city_province.*

import org.json.JSONObject

class UserInfoEditCitySelectCityActivity: BaseActivity() {

    /**
     * Read lazily from the launching intent; it is 0 when the extra is absent, so the lookup then
     * uses the key "0".
     */
    private val provinceCode by lazy { intent.getIntExtra("code", 0) }

    private lateinit var adapter: ProvinceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_city_province)

        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(R.string.select_city)

        statusView.setOnStatusViewClickListener { loadData() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ProvinceAdapter()
        recyclerView.adapter = adapter

        // Only the name goes back to the caller; the id the listener receives is ignored.
        adapter.setOnProvinceListener { _, name ->
            Intent().let {
                it.putExtra("city", name)
                setResult(RESULT_OK, it)
                finish()
            }
        }

        loadData()
    }

    private fun loadData() {
        statusView.showLoading()
        val url = ApiUtils.getApiUserInfo("city_list")
        val request = JsonObjectRequest(url, null, { response -> onLoadCityList(response) }, { onLoadError(it) })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun onLoadCityList(response: JSONObject) {
        statusView.hide()
        // The list is filled only when showErrorCode returns false; otherwise the error status is
        // shown, and tapping it calls loadData again.
        if (!MySingleton.showErrorCode(this, response)) {
            val data = response.optJSONObject("city_list")
            if (data != null) {
                // Cities are grouped by province code written as text, so code 11 reads the array
                // under key "11" and parses it into Province items.
                val province = JSON.parseArray(data.optString(provinceCode.toString()), Province::class.java)
                adapter.refresh(province)
            }
            data?.optString(provinceCode.toString())
        } else {
            statusView.showErrorStatus()
        }
    }

    /**
     * On a network failure the error is shown and the status view offers a retry.
     */
    private fun onLoadError(error: VolleyError) {
        MySingleton.showVolleyError(this, error)
        statusView.showErrorStatus()
    }
}
