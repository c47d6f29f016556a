/*
 * Shows a coin recharge screen: one request loads the user's coin balance and payment options, the
 * balance appears in an animated ticker, and two AppRechargeCoinsFragment pages sit behind a
 * two-tab header. initView sets up styles and listeners first, then initData fetches PayInfoData
 * and bindData fills the ticker, builds the pager and reveals the pay button and content. A pay
 * press is debounced and needs the agreement checkbox (a confirm popup is offered when it is
 * unchecked), then goes to whichever page is current. Later resumes reload only the coin count.
 */
package com.pelvonor.chat.modules.recharge

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.dating.R
import com.pelvonor.chat.chrome.AppChromeActivity
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.NoScrollViewPager
import com.pelvonor.chat.customview.PopConfirmView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView

/**
 * Views are looked up by id on each use rather than kept in fields, so every helper needs the view
 * to exist; requireView throws otherwise.
 */
class AppRechargeFragment : BaseFragment() {

    /**
     * Time in ms of the last accepted pay press; at zero the first press always passes the 1500 ms
     * check.
     */
    private var buyClickAtTime: Long = 0

    /**
     * Kept after the view is destroyed so onCreateView hands back the same inflated layout instead
     * of inflating again.
     */
    private var rootView: View? = null
    private lateinit var vpAdapter: IndexVpAdapter
    private var payInfoData: PayInfoData? = null
    /**
     * True until the first onResume, which lets that resume skip refreshCoins because initData
     * already fetches coins.
     */
    private var isInitIn = true

    /**
     * Read once, on first use, from the "from" argument set by instance; if it is missing,
     * toString on the null gives the text "null", which is then sent as created_in.
     */
    private val from: String by lazy { arguments?.getString("from").toString() }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_recharge, container, false)
        }
        return rootView
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView must run first: initData's response later relies on the views and listeners it
        // prepared.
        initView()
        initData()
    }

    override
    fun onResume() {
        super.onResume()
        LogUtil.log("AppRechargeFragment onResume")
        if (!isInitIn) {
            refreshCoins()
        }
        isInitIn = false
    }

    private fun initData() {
        // Asks for the coins, pay_index and pay_to_user_info parts in one call and passes from as
        // created_in, with created_in_action=page.
        val url = ApiUtils.getApiUserInfo("coins|pay_index|pay_to_user_info&created_in_action=page&created_in=$from")
        val request = JsonObjectRequest(url, null,
            Response.Listener { response ->
                try {
                    // When showErrorCode reports an error, parsing and binding are skipped.
                    val isError = MySingleton.showErrorCode(context, response)
                    if (isError) return@Listener

                    // Any parse or binding failure is caught and only printed, including
                    // requireView throwing if the view is gone when the response arrives; the pay
                    // button and content then stay as they were.
                    payInfoData = JSON.parseObject(response.toString(), PayInfoData::class.java)
                    bindData()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> MySingleton.showVolleyError(context, error) })

        MySingleton.getInstance().sendRequest(request)
    }

    private fun refreshCoins() {
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("coins"), null,
            { response ->
                if ("ok" == response.optString("status")) {
                    val coins = response.optString("coins")
                    // Uses view?. rather than requireView because this callback can arrive after
                    // the view is destroyed; the update is then dropped.
                    val tvMoney = view?.findViewById<TickerView>(R.id.tvMoney)
                    if (tvMoney != null) OtherUtils.setNumberTxt(tvMoney, OtherUtils.format3Num(coins))
                }
            },
            { error -> error.printStackTrace() })

        MySingleton.getInstance().sendRequest(request)
    }

    private fun bindData() {
        val vtCoins: TickerView = requireView().findViewById(R.id.tvMoney)
        OtherUtils.setNumberTxt(vtCoins, OtherUtils.format3Num(payInfoData?.coins))

        // The pager is built only here, after data arrives, so vpAdapter exists only from this
        // point on.
        setupViewPager()
        // The pay button and content are made visible only after a successful load.
        requireView().findViewById<TextView>(R.id.btnPay).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
    }

    private fun initView() {
        // The ticker needs a character list before it can animate digit changes.
        requireView().findViewById<TickerView>(R.id.tvMoney).setCharacterLists(TickerUtils.provideNumberList())

        val typeface = Typeface.createFromAsset(requireContext().assets, "DINCondensedBold.woff.ttf")
        requireView().findViewById<TickerView>(R.id.tvMoney).typeface = typeface

        setClickListener()
        // Applies the first tab's styling; no pages are attached yet, so updateTabState's
        // child-count guard skips the page switch.
        updateTabState(true)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setNoScroll(true)

        requireView().findViewById<TextView>(R.id.btnPay).setOnClickListener() {
            // Example: a press at 1000 ms is accepted; one at 2200 is ignored (1200 < 1500) and
            // leaves the stored time at 1000, so a press at 2600 (1600 apart) is accepted.
            if (System.currentTimeMillis() - buyClickAtTime < 1500) {
                return@setOnClickListener
            } else {
                buyClickAtTime = System.currentTimeMillis()
            }

            // If the box is unchecked, checkAgreement shows a popup and returns false, so the
            // purchase stops here; the popup's confirm button starts it instead.
            val isCheckAgreement = checkAgreement()
            if (!isCheckAgreement) return@setOnClickListener

            buy()
        }

        val agreementText = getString(R.string.recharge_agreement)

        // 创建 SpannableString
        val spannableString = SpannableString(agreementText)

        // 设置特定部分可点击并修改字体颜色
        spannableString.setSpan(object : ClickableSpan() {
            // The clickable span runs from offset 8 of the recharge_agreement string to its end;
            // tapping it opens the pay agreement in a web view.
            override fun onClick(widget: View) {
                AppChromeActivity.showWebView(context, "充值协议", ApiUtils.getApiUserAgreementPay())
            }

            // Draws the span in a fixed colour with no underline, replacing the default link look.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 去掉下划线
                ds.color = Color.parseColor("#a1a1c5")
            }
        }, 8, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // 应用到 TextView
        requireView().findViewById<TextView>(R.id.tvAgreement).text = spannableString
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        requireView().findViewById<TextView>(R.id.tvAgreement).movementMethod =
            android.text.method.LinkMovementMethod.getInstance()

        // 去掉点击效果
        requireView().findViewById<TextView>(R.id.tvAgreement).highlightColor = Color.TRANSPARENT

        // Returning true consumes long presses so they trigger nothing else.
        requireView().findViewById<TextView>(R.id.tvAgreement).setOnLongClickListener { true } // 阻止长按效果

        // 点击协议文字切换勾选状态
        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            // Tapping the text toggles the checkbox, so the line acts as its label.
            requireView().findViewById<CheckBox>(R.id.cbAgreement).isChecked = !requireView().findViewById<CheckBox>(R.id.cbAgreement).isChecked
        }
    }

    /**
     * Returns the checkbox state; when it is unchecked it first shows the confirm popup, so false
     * always comes with a popup and true never does.
     */
    private fun checkAgreement(): Boolean {
        if (!requireView().findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
            val text = "请确认已阅读并同意《用户充值协议》"
            // 创建 SpannableString
            val spannableString = SpannableString(text)

            // 设置特定部分可点击并修改字体颜色
            val start = 9
            val end = 17
            // Offsets 9 to 17 cover the bracketed agreement title at the end of the 17-character
            // text, so only that title opens the agreement page.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AppChromeActivity.showWebView(context, "充值协议", ApiUtils.getApiUserAgreementPay())
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去掉下划线
                    ds.color = Color.parseColor("#a1a1c5")
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Confirming ticks the box and calls buy directly, without the pay button's debounce.
            PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(spannableString)
                .setNoText(getString(R.string.cancel)).setYesText(getString(R.string.has_read_and_agree))
                .setYesClickListener {
                    requireView().findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
                    buy()
                }
                .show(context)
        }

        return requireView().findViewById<CheckBox>(R.id.cbAgreement).isChecked
    }

    /**
     * Delegates to the page on screen: index 0 is the first tab's page, 1 the second's. vpAdapter
     * is lateinit and set only in setupViewPager, so this needs initData's load to have finished,
     * and each page must be an AppRechargeCoinsFragment for the cast.
     */
    private fun buy() {
        (vpAdapter.getFragments()[requireView().findViewById<NoScrollViewPager>(R.id.viewPager).currentItem] as AppRechargeCoinsFragment).buy()
    }

    private fun setupViewPager() {
        // Without loaded data no pages are built and vpAdapter stays unset.
        val data = payInfoData ?: return
        // Both pages share the same PayInfoData; the boolean picks the variant, true for the page
        // tied to the first tab.
        val fragments: MutableList<Fragment> = mutableListOf(
            AppRechargeCoinsFragment.newInstance(true, data),
            AppRechargeCoinsFragment.newInstance(false, data)
        )
        // Titles stay empty because this fragment draws the tab header with its own views.
        val titles: MutableList<String> = mutableListOf("", "")
        vpAdapter = IndexVpAdapter(childFragmentManager, fragments, titles)
        val viewPager: NoScrollViewPager = this.requireView().findViewById(R.id.viewPager)
        viewPager.adapter = vpAdapter
    }

    private fun setClickListener() {
        // Both the label and its indicator select a tab.
        requireView().findViewById<TextView>(R.id.tvRechargeMe).setOnClickListener { updateTabState(true) }
        requireView().findViewById<View>(R.id.indicatorMe).setOnClickListener { updateTabState(true) }

        requireView().findViewById<TextView>(R.id.tvRechargeFriend).setOnClickListener { updateTabState(false) }
        requireView().findViewById<View>(R.id.indicatorFriend).setOnClickListener { updateTabState(false) }
    }

    /**
     * Styles the selected tab at 16sp, bold, in the main colour with its indicator shown, and the
     * other at 15sp, regular, in the description colour with its indicator gone, then moves the
     * pager without animation.
     */
    private fun updateTabState(me: Boolean) {
        if (me) {
            requireView().findViewById<TextView>(R.id.tvRechargeMe).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            requireView().findViewById<TextView>(R.id.tvRechargeMe).typeface = Typeface.DEFAULT_BOLD
            requireView().findViewById<TextView>(R.id.tvRechargeMe)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.gala_main_color))
            requireView().findViewById<View>(R.id.indicatorMe).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tvRechargeFriend).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            requireView().findViewById<TextView>(R.id.tvRechargeFriend).typeface = Typeface.DEFAULT
            requireView().findViewById<TextView>(R.id.tvRechargeFriend)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.gala_desc_color))
            requireView().findViewById<View>(R.id.indicatorFriend).visibility = View.GONE

            // Checks the pager's child view count rather than the adapter's count; with no pages
            // attached yet the switch is skipped.
            if (requireView().findViewById<NoScrollViewPager>(R.id.viewPager).childCount > 0) {
                requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(0, false)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvRechargeMe).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            requireView().findViewById<TextView>(R.id.tvRechargeMe).typeface = Typeface.DEFAULT
            requireView().findViewById<TextView>(R.id.tvRechargeMe)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.gala_desc_color))
            requireView().findViewById<View>(R.id.indicatorMe).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tvRechargeFriend).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            requireView().findViewById<TextView>(R.id.tvRechargeFriend).typeface = Typeface.DEFAULT_BOLD
            requireView().findViewById<TextView>(R.id.tvRechargeFriend)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.gala_main_color))
            requireView().findViewById<View>(R.id.indicatorFriend).visibility = View.VISIBLE

            // Page 1 is selected only when more than one child view is attached.
            if (requireView().findViewById<NoScrollViewPager>(R.id.viewPager).childCount > 1) {
                requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(1, false)
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with its entry point stored under "from", which initData sends as
         * created_in.
         */
        @JvmStatic
        fun instance(payCreatedIn: String): Fragment = AppRechargeFragment().apply {
            arguments = bundleOf("from" to payCreatedIn)
        }

    }
}
