/*
 * Hosts the three-page home screen: a pager whose three fragments are created once as fields and
 * that changes page only through a radio group of tabs, not by swiping. A checked tab moves the
 * pager and sets the toolbar colour in onCheckedChange. A selected page sets the toolbar title
 * from titleList and checks the matching tab, so the two listeners keep each other in step. Pages,
 * titles and radio children are matched only by index, so all three must keep the same order and
 * cover every adapter position. requestMember and Channel run from initData and again on every
 * onResume.
 */
package com.fenlatro.lthfs.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toolbar

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseActivity
import com.fenlatro.lthfs.bean.UserDetailBean
import com.fenlatro.lthfs.constant.ApiConfig
import com.fenlatro.lthfs.ui.activity.VipActivity
import com.fenlatro.lthfs.ui.activity.agreement.WebActivity
import com.fenlatro.lthfs.ui.view.NoScrollViewPager
import com.fenlatro.lthfs.utils.Logger
import com.fenlatro.lthfs.utils.OkHttpUtils
import com.fenlatro.lthfs.utils.SaveUtil
import com.fenlatro.lthfs.utils.click
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONObject

class HomeActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_home

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default window transition for entering this screen with a fade in and fade
        // out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private lateinit var titleList: List<String>
    private var pos = 0
    private lateinit var mTabRadioGroup: RadioGroup
    private lateinit var viewPager: ViewPager

    /**
     * Each page fragment is built once, when the activity object is constructed, and getItem hands
     * back these same instances; a fragment the manager restores after recreation is a different
     * object from these fields.
     */
    private var testFragment1:Home2Fragment = Home2Fragment.newInstance()
    private var testFragmen3=Home3Fragment.newInstance()
    private var testFragment4 = Home4Fragment.newInstance()

    private lateinit var fragments: ArrayList<Fragment>

    private var userId = 0

    override fun initData() {
        // Starts with an empty title, which is also what titleList gives the first page.
        findViewById<TextView>(R.id.toolbar_title).text = ""
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.app_bar))

         requestMember()
         Channel()
    }

    private var permissionFlag = true
    override fun onResume() {
        super.onResume()
         requestMember()
         Channel()
    }
    private var PERMISSION_STATUS = 0

    /**
     * 获取用户详情
     */
    private fun requestUserDetail(isEntTime:Int){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d( "test", "用户详情 请求")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d( "test", "用户详情 data:$data")
                val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                val bean = result.data
                //没有会员时间且不是游客时,直接弹出会员页
                if (bean.member_time==null &&bean.login_num<=isEntTime&&bean.is_tourist !=1){
                    val intent = Intent(this@HomeActivity, VipActivity::class.java)
                    intent.putExtra("login","login")
                    startActivity(intent)
                }
            }
            override fun onError(meg: String?) {

            }
        })
    }
    override fun initView() {
        home_more.click{
            val map = HashMap<String, String>()
            map["name"] = "更多"
            MobclickAgent.onEvent(this, "home_click", map)
            val intent = Intent(this, WebActivity::class.java)
            startActivity(intent)
        }

        //添加标题
        titleList = mutableListOf<String>().apply {
            // Positions 0 and 1 get an empty toolbar title and position 2 gets "我的";
            // onPageSelected reads titleList[position], so there must be one entry per page.
            add("")
            add("")
            add("我的")
        }
        //创建Fragment集合
        fragments = ArrayList()
        // This list only sets the page count through getCount; getItem maps positions to the
        // fields on its own, so both must match the tab order.
        fragments.add(testFragment1)
        fragments.add(testFragmen3)
        fragments.add(testFragment4)
        // onPageSelected casts the child at the page index to RadioButton and onCheckedChange
        // matches children by index, so tabs_rg must hold RadioButtons in page order.
        mTabRadioGroup =
            findViewById(R.id.tabs_rg)
        viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        //禁止ViewPager滑动切换
        findViewById<NoScrollViewPager>(R.id.vp2_fragment).setNoScroll(true)
        //设置适配器
        viewPager.adapter = MainPagerAdapter()
        //设置缓存页数
        viewPager.offscreenPageLimit = fragments.size
        //添加事件
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            // Checking the button fires onCheckedChange, which calls setCurrentItem with this same
            // index; the pager is already on that item, so no second selection event follows and
            // the loop ends.
            override fun onPageSelected(position: Int) {
                pos = position

                findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
                val radioButton = mTabRadioGroup.getChildAt(position) as RadioButton
                radioButton.isChecked = true
            }
        })
    }

    override fun start() {

    }


    /**
     * Finds the checked tab by scanning children for a matching id, e.g. checking the second
     * button gives i = 1, so the pager moves to page 1 and the toolbar turns white. The do-while
     * is guarded by childCount > 0 so an empty group does nothing.
     */
    private fun onCheckedChange(activity: HomeActivity, group: RadioGroup, checkedId: Int) {
        var i = 0
        val childCount = group.childCount
        if (childCount > 0) {
            do {
                if (group.getChildAt(i).id == checkedId) {
                    activity.viewPager.setCurrentItem(i)
                    // Every branch leaves the toolbar visible; only the background differs, white
                    // for the middle page and app_bar for the other two.
                    when (i) {
                        0 -> {
                            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.app_bar))
                        }
                        1 -> {
                            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
                        }
                        2 -> {
                            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.app_bar))
                            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        }
                    }

                    // Stops at the first child whose id matches; if no child matches, the pager
                    // and toolbar stay as they were.
                    break
                }
                i++
            } while (i < childCount)
        }
    }
    //Viewpager 滑动监听
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            pos = position
            findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
            val radioButton = mTabRadioGroup.getChildAt(position) as RadioButton
            radioButton.isChecked = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(mPageChangeListener)
    }
    //RadioGroup选中事件监听
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, i ->
        onCheckedChange(this@HomeActivity, group, i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first page is forwarded activity results, the one the pager shows (after a
        // recreation that is the restored page, not testFragment1). The other two pages never get
        // them from here.
        supportFragmentManager.fragments.filterIsInstance<Home2Fragment>().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }


    //ViewPager 适配器
    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * FragmentPagerAdapter calls this only when its manager has no fragment for the position
         * yet; any position past 2 falls back to the first page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> testFragment1
                1 -> testFragmen3
                2 -> testFragment4
                else -> testFragment1
            }
        }

        /**
         * Three, from the fragments list; titleList and the radio group must cover at least this
         * many positions.
         */
        override fun getCount(): Int  = fragments.size

        /**
         * Left empty so the base class never detaches a page that leaves the window, and each
         * fragment keeps its view for the life of the activity.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // 不销毁Fragment
        }
    }



}
