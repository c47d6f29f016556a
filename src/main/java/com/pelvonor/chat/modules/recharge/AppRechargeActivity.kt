/*
 * Shows a recharge fragment under a title bar titled with the diamond string. start() opens it
 * with a "from" tag, which is passed into the fragment, and the bar's right text opens a detail
 * screen for the diamond type.
 */
package com.pelvonor.chat.modules.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.laolaiyue.dating.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.modules.me.FairyTicketDetailActivity

class AppRechargeActivity : BaseActivity() {

    /**
     * The template turns a missing extra into the text "null" rather than a null value.
     */
    private val payCreatedIn by lazy {
        "${intent.getStringExtra("from")}"
    }

    companion object {
        @JvmStatic
        fun start(context: Context, from: String) {
            val starter = Intent(context, AppRechargeActivity::class.java)
            // If an instance already sits in the task, the activities above it are cleared.
            starter.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            starter.putExtra("from", from)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_recharge)
        initView()
    }

    private fun initView() {
        findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(R.string.diamond)
        findViewById<TitleBarLayout>(R.id.titleBar).setBarRightText(getString(R.string.details))
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)
        // Adding only into an empty container stops a duplicate fragment after recreation restores
        // the old one.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.flContainer,
                AppRechargeFragment.instance(payCreatedIn)
            ).commitAllowingStateLoss()
        }
    }

    /**
     * Called through setOnBarClickListener(this) when the right-hand bar text is tapped.
     */
    override fun onBarRightTextClick() {
        val intent = Intent(
            this, FairyTicketDetailActivity::class.java
        )
        intent.putExtra("detail_type", "diamond_type")
        startActivity(intent)
    }
}
