/*
 * First step of a province-then-city picker that also saves the choice to the user profile. It
 * loads the province list. A tap stores the province name and id, then opens the city screen with
 * the id as "code" under request code 100. When that screen returns a city with RESULT_OK,
 * saveCity posts province and city to the update-user-info endpoint behind a loading popup. On
 * success it returns the city to its own caller and finishes. The tap listener must run before the
 * result arrives, because saveCity sends the stored province name.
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
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.userinfo.adapter.ProvinceAdapter
import com.pelvonor.chat.modules.userinfo.model.Province
import com.pelvonor.chat.utils.ApiUtils

import kotlinx.android.synthetic.main.activity_edit_city_province.*

import org.json.JSONObject

class UserInfoEditCitySelectProvinceActivity: BaseActivity() {

    /**
     * Request code that onActivityResult matches to recognise the city screen's answer.
     */
    private val reqCityCode = 100

    private lateinit var adapter: ProvinceAdapter

    /**
     * Set by the tap listener before the city screen opens; saveCity sends this value as
     * "province".
     */
    private var selectProvinceName = ""
    private var selectProvinceCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_city_province)

        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(R.string.select_province)

        statusView.setOnStatusViewClickListener { loadData() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ProvinceAdapter()
        recyclerView.adapter = adapter

        adapter.setOnProvinceListener { id, name ->
            selectProvinceName = name
            selectProvinceCode = id
            startActivityForResult(Intent(this, UserInfoEditCitySelectCityActivity::class.java).putExtra("code", id), reqCityCode)
        }

        loadData()
    }

    private fun loadData() {
        statusView.showLoading()
        val url = ApiUtils.getApiUserInfo("province_list")
        val request = JsonObjectRequest(url, null, { response -> onLoadProvinceList(response) }, { onLoadError(it) })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun onLoadProvinceList(response: JSONObject) {
        statusView.hide()
        // The list is filled only when no error code is reported; otherwise the error status
        // allows a retry.
        if (!MySingleton.showErrorCode(this, response)) {
            val data = JSON.parseArray(response.optString("province_list"), Province::class.java)
            adapter.refresh(data)
        } else {
            statusView.showErrorStatus()
        }
    }

    private fun onLoadError(error: VolleyError) {
        MySingleton.showVolleyError(this, error)
        statusView.showErrorStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must pass; a back press on the city screen yields RESULT_CANCELED, so
        // nothing is saved.
        if (data != null && resultCode == RESULT_OK && requestCode == reqCityCode) {
            val city = data.getStringExtra("city")
            if (city != null) {
                saveCity(city)
            }
        }
    }

    private fun saveCity(city: String) {
        // Form fields for the update request, pairing the stored province name with the returned
        // city.
        val map = mapOf("province" to selectProvinceName, "city" to city)
        PopLoading.getInstance().show(this)
        val url = ApiUtils.getUpdateUserInfo()
        // The loading popup is hidden in both the success and the failure callback, so it never
        // stays on screen.
        val request = NormalPostRequest(url, { response ->
            PopLoading.getInstance().hide(this)
            // If the server reports an error code, the activity stays open so the user can pick
            // again.
            if (!MySingleton.showErrorCode(this, response)) {
                Intent().let {
                    it.putExtra("city", city)
                    setResult(RESULT_OK, it)
                    finish()
                }
            }
        }, { error ->
            PopLoading.getInstance().hide(this)
            MySingleton.showVolleyError(this, error)
        }, map)
        MySingleton.getInstance().sendRequest(request)
    }
}
