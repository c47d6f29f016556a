/*
 * Lets the user buy a coin package for themself or for another user, paying through WeChat or
 * Alipay. newInstance packs a "recharge me" flag and a PayInfoData into the arguments;
 * onViewCreated fills the package grid and the pay-method list from that data. In friend mode it
 * then either shows a preset recipient or loads a paged favourites list, and picking a friend sets
 * payToUser. The view switches between the friend list (refreshView) and the purchase form
 * (scrollView) by toggling which one is visible. buy() checks the selection, posts an order, and
 * hands the returned order to the WeChat SDK or to Alipay's PayTask.
 */
package com.pelvonor.chat.modules.recharge

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.dating.R
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.config.AppConstants
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.customview.StatusView
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.ktx.loadString
import com.pelvonor.chat.model.BriefUserInfo
import com.pelvonor.chat.modules.recharge.adapter.PayMethodAdapter
import com.pelvonor.chat.modules.recharge.adapter.RechargeToFriendAdapter
import com.pelvonor.chat.modules.recharge.adapter.SkuAdapter
import com.pelvonor.chat.modules.recharge.model.FavDataResponse
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.modules.recharge.model.PayOrder
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.LinkedHashMap

class AppRechargeCoinsFragment : BaseFragment() {
    /**
     * Cached inflated view: onCreateView returns the same instance when the fragment's view is
     * recreated, so onViewCreated may bind onto a view it has already set up.
     */
    private var rootView: View? = null
    /**
     * One-based page of the favourites list. It is reset to 1 on pull-to-refresh, incremented
     * before load-more, and decremented again when a later page fails, so a retry asks for the
     * same page.
     */
    private var friendListPage = 1
    private val skuAdapter = SkuAdapter()
    private val payMethodAdapter = PayMethodAdapter()
    private val friendAdapter =  RechargeToFriendAdapter()
    /**
     * Falls back to true only when there is no arguments bundle; a bundle without "is_me" yields
     * false from getBoolean.
     */
    private val isRechargeMe by lazy { arguments?.getBoolean("is_me")?:true }
    /**
     * Requires the "data" argument set by newInstance; a missing or wrongly typed value makes the
     * cast throw on first access.
     */
    private val payInfoData by lazy { arguments?.getSerializable("data") as PayInfoData }
    /**
     * Recipient for a friend recharge, assigned only in the friend-mode branch (preset or picked
     * from the list); null until then.
     */
    private var payToUser:BriefUserInfo? = null

    companion object {
        @JvmStatic
        fun newInstance(me:Boolean,data:PayInfoData): AppRechargeCoinsFragment {
            // These keys must match the ones read by the lazy isRechargeMe and payInfoData
            // properties.
            val args = bundleOf("is_me" to me)
            args.putSerializable("data",data)
            val fragment = AppRechargeCoinsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if(rootView == null) rootView = inflater.inflate(R.layout.fragment_app_recharge_coins, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Self recharge needs no recipient, so the friend list is hidden and the purchase form
        // shown at once, with no friend listeners attached.
        if (isRechargeMe){
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).visibility = View.GONE
            rootView!!.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
        }else{
            // Listeners go in before deciding which panel shows, so changing the recipient works
            // in both the preset and the list case.
            initListener()
            // 设置下拉刷新样式
            OtherUtils.setupRefreshLayout(rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView))
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener { // 调用下拉刷新
                friendListPage = 1
                loadFriends()
            }

            // 设置好友列表 recyclerView
            rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).layoutManager = LinearLayoutManager(context)
            rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).adapter = friendAdapter
            rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).setOnLoaMoreListener { // 调用上拉加载更多
                ++friendListPage
                loadFriends()
            }

            // 是否从指定对象跳进来的
            if (payInfoData.payToUserInfo!=null &&!TextUtils.isEmpty(payInfoData.payToUserInfo?.id)){
                this.payToUser = payInfoData.payToUserInfo
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).visibility = View.GONE
                rootView!!.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                setUpPayToUserUI()
            }else{
                 initLoadFriends()
            }
        }
        rootView!!.findViewById<RecyclerView>(R.id.rvSku).layoutManager = GridLayoutManager(context,3)
        // Guard against stacking another spacing decoration each time onViewCreated runs over the
        // cached rootView, which would add the spacing twice.
        if (rootView!!.findViewById<RecyclerView>(R.id.rvSku).itemDecorationCount == 0) rootView!!.findViewById<RecyclerView>(R.id.rvSku).addItemDecoration(GridSpaceItemDecoration(3,
            OtherUtils.dpToPx(8),OtherUtils.dpToPx(12)) )
        rootView!!.findViewById<RecyclerView>(R.id.rvSku).adapter = skuAdapter

        rootView!!.findViewById<RecyclerView>(R.id.rvPayMethod).layoutManager = LinearLayoutManager(context)
        rootView!!.findViewById<RecyclerView>(R.id.rvPayMethod).adapter = payMethodAdapter
        // Both lists come from the argument data only; no request is made for them.
        bindSkus()
        bayPayMethod()
    }

    private fun initListener() {
        // "Change recipient" hides the form and reuses the friend list when it already has items;
        // otherwise it fetches, and loadFriends makes the list visible itself.
        rootView!!.findViewById<TextView>(R.id.tvChangePayTo).setOnClickListener {
            rootView!!.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
            if (friendAdapter.itemCount>0){
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).visibility = View.VISIBLE
            }else{
                loadFriends()
            }
        }
        // Picking a friend stores them as the recipient, redraws the recipient card and switches
        // back to the purchase form.
        friendAdapter.setListener { briefUserInfo ->
            this.payToUser = briefUserInfo
            setUpPayToUserUI()
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).visibility = View.GONE
            rootView!!.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
        }
    }

    private fun setUpPayToUserUI(){
        rootView!!.findViewById<ConstraintLayout>(R.id.clPayToUser).visibility = View.VISIBLE
        rootView!!.findViewById<SimpleDraweeView>(R.id.sdvAvatarPayTo).setImageURI(OtherUtils.getFileUrl(payToUser?.avatar))
        rootView!!.findViewById<TextView>(R.id.tvNamePayTo).text = payToUser?.nickname
        // gender 2 shows liveLevel and any other gender, null included, shows wealthLevel. The
        // view becomes INVISIBLE when the chosen level is null, even if the other level is set.
        // For example, gender 2 with liveLevel null hides it whatever wealthLevel holds.
        rootView!!.findViewById<LevelView>(R.id.lvPayTo).visibility = if ((if (payToUser?.gender != 2) payToUser?.wealthLevel else payToUser?.liveLevel) == null) View.INVISIBLE else View.VISIBLE
        if (payToUser?.gender!=2){
            payToUser?.wealthLevel?.let { rootView!!.findViewById<LevelView>(R.id.lvPayTo).setWealthLevel(it.toInt()) }
        }else{
            payToUser?.liveLevel?.let { rootView!!.findViewById<LevelView>(R.id.lvPayTo).setLiveLevel(it.toInt()) }
        }

    }

    private fun initLoadFriends() {
        rootView!!.findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
        loadFriends()
    }

    private fun loadFriends() {
        // Query fragment passed to getApiUserInfo; page 3 gives "fav_list&page=3".
        val url = "fav_list&page=$friendListPage"

        // The full-screen loading state appears only while the list is empty; later pages rely on
        // the list's own load-more footer.
        if (friendAdapter.itemCount==0){
            rootView!!.findViewById<StatusView>(R.id.statusView).showLoading()
        }
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).visibility = View.VISIBLE
        val request: JsonObjectRequest =
            JsonObjectRequest(ApiUtils.getApiUserInfo(url), null,
                Response.Listener { jsonObject ->
                    if (isRemoving() || getActivity() == null || isDetached() || getView() == null) {
                        return@Listener
                    }
                    rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
                    rootView!!.findViewById<StatusView>(R.id.statusView).hide()
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        val result: FavDataResponse =
                            JSON.parseObject(jsonObject.toString(), FavDataResponse::class.java)
                        val count: Int = result.favList.size
                        // The first argument is true only for page 1; that flag is the only
                        // difference between a first load and an appended page.
                        friendAdapter.refresh(friendListPage==1,result.favList)
                        if (friendAdapter.itemCount==0) rootView!!.findViewById<StatusView>(R.id.statusView).showEmptyStatus()
                        // A page with fewer than 10 entries is taken as the last one. For example,
                        // 7 entries stops load-more, while exactly 10 keeps it enabled.
                        if (count < 10){
                            rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
                        }else{
                            rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
                        }
                        rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).loadingComplete()
                    } else {
                        rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
                        rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).loadingComplete()
                        // When the server returns an error code, the page counter is rolled back
                        // so the next load-more repeats this page; page 1 is never decremented.
                        if (friendListPage > 1) {
                            friendListPage--
                        }
                    }
                }, Response.ErrorListener { volleyError: VolleyError ->
                    rootView!!.findViewById<StatusView>(R.id.statusView).hide()
                    rootView!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
                    MySingleton.showVolleyError(context, volleyError)
                    rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED)
                    rootView!!.findViewById<LoadMoreRecyclerView>(R.id.rvFriend).loadingComplete()
                    if (friendListPage > 1) {
                        friendListPage--
                    }
                })
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Public and argument-driven: both lists simply refill from payInfoData.payIndex.
     */
    public fun bindSkus(){
        skuAdapter.refresh(payInfoData.payIndex.goodsList)
    }
    public fun bayPayMethod(){
        payMethodAdapter.refresh(payInfoData.payIndex.payList)
    }

    /**
     * Checks in order: lists non-empty, recipient with an id in friend mode, WeChat installed for
     * type 1. Only then does it post pay_id, goods_id and an optional to_uid to createOrder and
     * dispatch on the pay type.
     */
    public fun buy(){
        // With no pay method or goods item listed there is nothing to buy.
        if (payMethodAdapter.itemCount == 0 || skuAdapter.itemCount == 0) return
        // The selected method is read before the recipient checks, so it is fixed for the whole
        // order and the later dispatch.
        val payMethod = payMethodAdapter.getSelectedType()
        if (!isRechargeMe&&payToUser==null){
            ToastUtils.getInstance().showToast(loadString(R.string.select_someone_to_recharge))
            return
        }
        // Reached in friend mode only after the null check above, so the non-null assertion holds
        // here.
        if (!isRechargeMe&& TextUtils.isEmpty(payToUser!!.id)){
            ToastUtils.getInstance().showToast(loadString(R.string.select_someone_to_recharge))
            return
        }
        // Type 1 is the WeChat branch in the dispatch below; checking the install first means no
        // order is created when WeChat is missing.
        if (payMethod.type == 1) if (!isWechatInstalled()) return
        val item: PayInfoData.PayIndex.GoodsItem = skuAdapter.getSelected()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["pay_id"] = payMethod.type.toString()
        // The goods id sent to the server is the selected item's name field.
        params["goods_id"] = item.name

        // payToUser is assigned only in friend mode, so to_uid is added only there.
        if (payToUser!=null&&!TextUtils.isEmpty(payToUser!!.id)){
            params["to_uid"] = payToUser!!.id
        }

        val request =
            NormalPostRequest(ApiUtils.createOrder(),
                Response.Listener { jsonObject ->
                    LogUtil.log("order --> $jsonObject")
                    // Error codes are shown against the application's top activity rather than
                    // this fragment's context.
                    if (!MySingleton.showErrorCode(
                            MyApplication.getInstance().topAct,
                            jsonObject
                        )
                    ) {
                        val payOrder: PayOrder = JSON.parseObject(
                            jsonObject.toString(),
                            PayOrder::class.java
                        )
                        // Only types 1 and 2 start a payment; any other type creates the order but
                        // starts nothing.
                        if (payMethod.type == 1) { //微信支付
                            payByWechat(payOrder)
                        } else if (payMethod.type == 2) { //支付宝支付
                            payByAliPay(payOrder)
                        }
                    }
                },
                Response.ErrorListener { volleyError ->
                    MySingleton.showVolleyError(
                        context,
                        volleyError
                    )
                },
                params)
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * 支付宝支付
     */
    private fun payByAliPay(payOrder: PayOrder) {
        // Skips the payment entirely when the fragment is no longer attached to an activity.
        if (activity==null){
            return
        }
        // payV2 waits for the Alipay result, so it runs on a new background thread and the toasts
        // are posted back with runOnUiThread.
        Thread(Runnable {
            val aliPay = PayTask(activity)
            val result = aliPay.payV2(payOrder.alipay, true)
            LogUtil.log("alipay --> " + result.toString())
            val resultStatus = result["resultStatus"]
            // Only the status string "9000" counts as success; any other value, including a
            // missing key, shows the failure toast.
            if ("9000" == resultStatus) {
                activity?.runOnUiThread(Runnable {
                    ToastUtils.getInstance().showToast(getString(R.string.pay_suc))
                })
            } else {
                activity?.runOnUiThread(Runnable {
                    ToastUtils.getInstance().showToast(getString(R.string.pay_fail))
                })
            }
        }).start()
    }

    /**
     * 微信支付
     */
    private fun payByWechat(payOrder: PayOrder) {
        // An order without a WeChat section starts no payment and shows nothing.
        if (payOrder.wechat != null) {
            val wechatPay: PayOrder.WechatOrder = payOrder.wechat!!
            // The API uses the appId returned with the order and registers it before sendReq. This
            // method only hands the request to WeChat and does not read any result.
            val msgApi = WXAPIFactory.createWXAPI(context, wechatPay.appId, false)
            msgApi.registerApp(wechatPay.appId)
            val request = PayReq()
            request.appId = wechatPay.appId
            request.partnerId = wechatPay.partnerId
            request.prepayId = wechatPay.prepayId
            request.packageValue = wechatPay.package_
            request.nonceStr = wechatPay.nonceStr
            request.timeStamp = wechatPay.timestamp
            request.sign = wechatPay.sign
            msgApi.sendReq(request)
        }
    }

    /**
     * 微信是否安装
     */
    private fun isWechatInstalled(): Boolean {
        // The install check uses the constant app id from AppConstants, not the appId of any
        // particular order.
        val api = WXAPIFactory.createWXAPI(context, AppConstants._WE_CHAT_PAY_APP_ID_, true)
        if (!api.isWXAppInstalled) {
            ToastUtils.getInstance().showToast(getString(R.string.install_wechat))
            return false
        }
        return true
    }
}
