/*
 * Exercises the membership page VipActivity under Robolectric against the server and seed data
 * that AppTest exposes. Each step signs in a distinct number, then works the plans, the pay sheet,
 * the exchange code, guest mode and back. It then checks both the widgets and the orders and user
 * record that server returns for the token. open() waits until the plans, the walk row,
 * pay_version 2 and vipDataBean are all in place, because the page fills them from replies that
 * arrive after setup. Every purchase here must leave exactly one unpaid order and a user whose
 * member_time is still null.
 */
package com.fenlatro.lthfs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.home.HomeActivity
import com.fenlatro.lthfs.ui.activity.login.LoginActivity
import com.fenlatro.lthfs.utils.SaveUtil
import com.pay.paytypelibrary.CashierActivity
import java.time.Duration
import kotlinx.android.synthetic.main.activity_vip.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VipTest : AppTest() {

    /**
     * With login true the page gets the extra login=login. The tests below show that this extra
     * switches back to signing out, sends a member straight home and makes guest mode set
     * is_tourist.
     */
    private fun intent(login: Boolean) = Intent(RuntimeEnvironment.getApplication(), VipActivity::class.java)
        .apply { if (login) putExtra("login", "login") }

    /**
     * Reads the private pay_version field by reflection, because open() waits for it to reach 2
     * and a purchase made while it is still 0 takes another route.
     */
    private val VipActivity.payVersion
        get() = VipActivity::class.java.getDeclaredField("pay_version").apply { isAccessible = true }.getInt(this)

    /** Opens the page and waits for its plans, settings, pay data and pay version. */
    private fun open(login: Boolean = false): VipActivity {
        val vip = Robolectric.buildActivity(VipActivity::class.java, intent(login)).setup().get()
        // runCatching turns the read of vipDataBean into a success flag, so the wait goes on while
        // that read still throws.
        waitFor { vip.oneTv2.text.isNotEmpty() && vip.linWalk.visibility == View.VISIBLE && vip.payVersion == 2 &&
                runCatching { vip.vipDataBean }.isSuccess }
        return vip
    }

    /**
     * The popup window opened last in the app: after a purchase tap this is the pay sheet that tap
     * opened.
     */
    private fun sheet(vip: VipActivity) = shadowOf(vip.application).latestPopupWindow

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun tap(v: View): String {
        // Records the toast count before the click and waits until the count grows, so a toast
        // left over from an earlier step cannot end the wait. A click that shows no toast leaves
        // the wait unmet.
        val shown = ShadowToast.shownToastCount()
        v.performClick()
        waitFor { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The user's single order is unpaid, as given, and nothing made the user a member. */
    private fun assertUnpaidOrder(token: String, level: Int, merchant: String, payType: Int, amount: String) {
        // single() also fails when the user has no order or more than one, so each purchase under
        // test must have made exactly one.
        val order = server.orders(token).single()
        // The five fields are compared as one list, so a failure prints all of them at once; the
        // last entry requires paid to be false.
        assertEquals(listOf(level, merchant, payType, amount, false),
                listOf(order.level_id, order.merchant_type, order.pay_type, order.amount, order.paid))
        assertNull(server.user(token).member_time)
        assertEquals(1, server.user(token).member_type)
    }

    @Test
    fun vipPageShowsTheServersPlansAndAlipayEndsAtAnUnpaidOrder() {
        val token = signIn("13703000101")
        val vip = open()
        // Each price shows the ￥ sign and two decimals, taken from the three plans the server
        // returns.
        assertEquals(listOf("￥30.00", "￥68.00", "￥98.00"), listOf(vip.tvPrice1, vip.tvPrice2, vip.tvPrice3).map { it.text.toString() })
        assertEquals(listOf("季度会员", "365天", "立省130.0元"), listOf(vip.oneTv, vip.tvRemark2, vip.tvContent2).map { it.text.toString() })
        assertEquals("限时特惠", vip.head_text.text.toString())
        assertEquals("游客访问", vip.tv_walk.text.toString())
        assertEquals(View.VISIBLE, vip.linCode.visibility)
        assertEquals(3, vip.rvRemark.adapter!!.itemCount)

        // Choosing the second plan selects its row alone and copies its 68.00 price to newPrice;
        // the sheet then offers it as level 11.
        vip.newLinPrice2.performClick()
        assertTrue(vip.newLinPrice2.isSelected && !vip.newLinPrice1.isSelected)
        assertEquals("￥68.00", vip.newPrice.text.toString())
        vip.btnNewPurchase.performClick()
        val pop = sheet(vip)
        assertEquals("365天会员", pop.contentView.text(R.id.op_time))
        assertEquals("支付宝支付：68.00元", pop.contentView.text(R.id.op_button))
        assertTrue(pop.contentView.findViewById<View>(R.id.op_aliPay).isSelected)
        assertEquals(View.GONE, pop.contentView.findViewById<View>(R.id.op_lin_reduction).visibility)
        // The pay button closes the sheet before the order request finishes, so the order is
        // awaited afterwards. Alipay is the method the sheet had preselected, which gives merchant
        // alipay and pay_type 2.
        pop.contentView.findViewById<View>(R.id.op_button).performClick()
        assertFalse(pop.isShowing)
        waitFor { server.orders(token).isNotEmpty() }
        assertUnpaidOrder(token, 11, "alipay", 2, "68.00")
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }   // the Alipay SDK answers not paid
    }

    @Test
    fun paySheetSwitchesMethodsClosesAndWeChatGoesThroughTheMiniProgramRoute() {
        val token = signIn("13703000102")
        val vip = open()
        vip.btn_purchase.performClick()
        val pop = sheet(vip)
        // The open sheet dims the page to alpha 0.5, and op_pay_close restores 1 without creating
        // an order.
        assertEquals(0.5f, vip.window.attributes.alpha)
        repeat(2) {                                          // a second tap on the chosen method keeps it chosen
            pop.contentView.findViewById<View>(R.id.op_weChat_payment_item).performClick()
            assertEquals("微信支付：30.00元", pop.contentView.text(R.id.op_button))
            assertTrue(pop.contentView.findViewById<View>(R.id.op_weChat_payment).isSelected)
            assertFalse(pop.contentView.findViewById<View>(R.id.op_aliPay).isSelected)
        }
        pop.contentView.findViewById<View>(R.id.op_pay_close).performClick()
        assertFalse(pop.isShowing)
        assertEquals(1f, vip.window.attributes.alpha)
        assertTrue(server.orders(token).isEmpty())

        // a tap on the third plan of the list opens the sheet for that plan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        vip.rvPrice.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val again = sheet(vip).contentView
        assertEquals("36500天会员", again.text(R.id.op_time))
        again.findViewById<View>(R.id.op_weChat_payment_item).performClick()
        // WeChat with the seed's pay_wx of sxy gives merchant sxy and pay_type 1, and the third
        // plan gives level 12 at 98.00.
        assertEquals("正在为你调起支付", tap(again.findViewById(R.id.op_button)))
        assertUnpaidOrder(token, 12, "sxy", 1, "98.00")

        // a channel paying WeChat through reapal launches its mini program too
        seed("channel")[0]["pay_wx"] = "reapal"
        // The finally block puts pay_wx back to sxy, so a failed assertion here does not leave the
        // shared seed changed for other tests.
        try {
            // A new page is opened after the change, so the changed pay_wx is read by a page that
            // loads after it.
            val reapal = open()
            reapal.btn_purchase.performClick()
            sheet(reapal).contentView.findViewById<View>(R.id.op_weChat_payment_item).performClick()
            assertEquals("正在为你调起支付", tap(sheet(reapal).contentView.findViewById(R.id.op_button)))
        } finally {
            seed("channel")[0]["pay_wx"] = "sxy"
        }
    }

    @Test
    fun buyingBeforeThePayVersionArrivesTakesTheChannelRouteToTheCashier() {
        val token = signIn("13703000103")
        // Only create() runs and nothing is awaited, so the purchase is tapped before the page has
        // handled any reply.
        val vip = Robolectric.buildActivity(VipActivity::class.java, intent(false)).create().get()
        vip.btn_purchase.performClick()                      // no reply handled yet: pay_version is 0
        // The first plan goes to CashierActivity, started for result with request code 100, and
        // leaves an order with level 10, merchant sand, pay_type 0 and 30.00.
        waitFor { shadowOf(vip).peekNextStartedActivityForResult() != null }
        val cashier = shadowOf(vip).nextStartedActivityForResult
        assertEquals(CashierActivity::class.java.name, cashier.intent.component!!.className)
        assertEquals(100, cashier.requestCode)
        // Clearing the recorded starts means the later null check sees only what the cashier's
        // result triggers.
        shadowOf(vip).clearNextStartedActivities()
        assertUnpaidOrder(token, 10, "sand", 0, "30.00")

        // Runs the cashier itself and hands its result code and intent back to the page. After
        // that the page starts nothing, and the order stays unpaid.
        val answer = Robolectric.buildActivity(CashierActivity::class.java, cashier.intent).setup().get()
        shadowOf(vip).receiveResult(cashier.intent, shadowOf(answer).resultCode, shadowOf(answer).resultIntent)
        assertNull(shadowOf(vip).nextStartedActivity)
        assertUnpaidOrder(token, 10, "sand", 0, "30.00")
    }

    @Test
    fun exchangeCodeAsksForACodeAndShowsTheServersRefusal() {
        val token = signIn("13703000104")
        val vip = open()
        // A code of spaces only is answered 请输入兑换码. The same code with spaces around it reaches
        // the refusal 兑换码无效, and in neither case does the user become a member.
        vip.exchange_code.setText("   ")
        assertEquals("请输入兑换码", tap(vip.btExchange))
        vip.exchange_code.setText(" VIP2024 ")
        assertEquals("兑换码无效", tap(vip.btExchange))
        assertNull(server.user(token).member_time)
    }

    @Test
    fun guestModeMarksATouristInTheLoginFlowElseJustGoesHome() {
        val token = signIn("13703000105")
        val vip = open(login = true)
        // In the login flow guest mode starts HomeActivity only after a delay, so the start is
        // awaited. The user then has is_tourist 1, and the page finishes.
        vip.tv_walk.performClick()
        waitFor { shadowOf(vip).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
        assertEquals(1, server.user(token).is_tourist)
        assertTrue(vip.isFinishing)

        val other = signIn("13703000106")
        val plain = open()
        // Outside the login flow the home start is checked right after the click with no wait, and
        // is_tourist stays 0.
        plain.tv_walk.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(plain).nextStartedActivity.component!!.className)
        assertEquals(0, server.user(other).is_tourist)
    }

    @Test
    fun inTheLoginFlowBackSignsOutAndAMemberGoesHome() {
        signIn("13703000107")
        val vip = open(login = true)
        // Back in the login flow clears the saved token and returns to LoginActivity.
        vip.toolbar_left_image_back.performClick()
        assertTrue(SaveUtil.getToken().isNullOrEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
        assertTrue(vip.isFinishing)

        val token = signIn("13703000108")
        // member_time is set before the page opens. With the login extra, the page then goes home
        // and finishes without any tap.
        server.user(token).member_time = "1900000000"       // paid (set by this test)
        val member = Robolectric.buildActivity(VipActivity::class.java, intent(true)).setup().get()
        waitFor { shadowOf(member).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(member).nextStartedActivity.component!!.className)
        assertTrue(member.isFinishing)

        val kept = signIn("13703000109")
        val plain = open()
        // Outside the login flow back only finishes the page: the token is kept and nothing is
        // started.
        plain.onBackPressed()
        assertTrue(plain.isFinishing)
        assertEquals(kept, SaveUtil.getToken())
        assertNull(shadowOf(plain).nextStartedActivity)
    }
}
