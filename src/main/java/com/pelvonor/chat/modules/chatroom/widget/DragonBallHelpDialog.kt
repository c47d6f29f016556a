/*
 * Dialog that shows the dragon ball rules and prize list, fetched from the server each time it is
 * shown. show sends a Volley request and then displays the dialog, so the content is filled in
 * after it appears. On success, fastjson parses the response into DragonBallHelp. Each entry in
 * `text` becomes one inflated row in rules_layout, and `lists` feeds a single-column RecyclerView
 * through DragonAdapter. Both the success and error paths hide PopLoading, although this class
 * never shows it.
 */
package com.pelvonor.chat.modules.chatroom.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.DragonBallHelp
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.WealthUtil

class DragonBallHelpDialog(context: Context) :
    AppCompatDialog(context, R.style.CommonDialogStyle) {
    init {
        setContentView(R.layout.dialog_dragon_ball_help)
        // The close icon simply dismisses the dialog.
        findViewById<View>(R.id.iv_dismiss)!!.setOnClickListener { dismiss() }
        val window = window!!
        val lp = window.attributes
        // Full width and content height, applied through the window attributes after
        // setContentView.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    override fun show() {
        // The request goes out before super.show; Volley delivers its result later on the main
        // thread, once the views exist.
        getDataFromServer()
        super.show()
    }

    private fun getDataFromServer() {
        val url = ApiUtils.getApiGiftLogLzRule()
        val request = JsonObjectRequest(url, null,
            Response.Listener { response ->
                val rulesLayout = findViewById<LinearLayout>(R.id.rules_layout)!!
                val list = JSON.parseObject(response.toString(), DragonBallHelp::class.java)
                val ruleStrings = list.text
                // Clears earlier rows so calling show repeatedly does not stack duplicate rules.
                rulesLayout.removeAllViews()
                for (ruleString in ruleStrings) {
                    @SuppressLint("InflateParams") val itemLayout = View.inflate(context, R.layout.item_rules, null)
                    val tv_rule = itemLayout.findViewById<TextView>(R.id.tv_rule)
                    tv_rule.text = ruleString
                    rulesLayout.addView(itemLayout)
                }

                val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
                // A span count of 1 lays the prizes out as a vertical list.
                val layoutManager = GridLayoutManager(context, 1)
                mRecyclerView.layoutManager = layoutManager

                // Throws if the response has no `lists` field, which skips the PopLoading hide on
                // this path.
                val dragonBallList = list.lists!!
                mRecyclerView.adapter = DragonAdapter(dragonBallList, context)
                PopLoading.getInstance().hide(context)
            },
            Response.ErrorListener { error ->
                MySingleton.showVolleyError(context, error)
                PopLoading.getInstance().hide(context)
            })
        // 5000 ms timeout with up to 3 retries; a backoff multiplier of 1.0 keeps every retry at
        // 5000 ms.
        request.retryPolicy = DefaultRetryPolicy(5000, 3, 1.0f)
        MySingleton.getInstance()!!.requestQueue!!.add(request)
    }

    /**
     * Binds each prize entry to a row showing its rank, the formatted prize and its image.
     */
    class DragonAdapter(private val mData: List<DragonBallHelp.DragonBallList>, private var context: Context) :
        RecyclerView.Adapter<DragonAdapter.ViewHolder>() {

        class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var sdv_dragon_ball: SimpleDraweeView = view.findViewById(R.id.sdv_dragon_ball)
            var tv_centent: TextView = view.findViewById(R.id.tv_centent)
            var tv_rank: TextView = view.findViewById(R.id.tv_rank)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dragon_ball_help_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.apply {
                val item = mData[position]
                // Rank is 1-based, so position 0 shows "1".
                tv_rank.text = (position + 1).toString()
                // The prize text comes from WealthUtil, which is passed two 20 dp sizes converted
                // to pixels.
                tv_centent.text = WealthUtil.formatWealth(
                    context,
                    item.prize,
                    OtherUtils.dpToPx(20),
                    OtherUtils.dpToPx(20)
                )
                // Image paths from the server are turned into full URLs before being loaded.
                sdv_dragon_ball.setImageURI(OtherUtils.getFileUrl(item.image))
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }
}
