/*
 * Lists the user's activity applications in three tabs: pending, passed and not passed. Each tab
 * is a fragment that loads its own list for status 0, 1 or -1. The tab indicator and the ViewPager
 * are kept in step from both sides: a tab tap moves the pager, and a page change moves the tab.
 * Each fragment fetches its list with the member id and its status and shows a loading view over
 * the list while waiting. It then fills an ActivityApplyAdapter from the response's data array.
 */
package com.drabetro.cloud.cjy.activityapply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.cmstopcloud.librarys.utils.ToastUtils
import com.cmstopcloud.librarys.views.refresh.RecyclerViewWithHeaderFooter
import com.drabetro.cloud.base.AccountUtils
import com.drabetro.cloud.base.BaseActivity
import com.drabetro.cloud.base.BaseFragment
import com.drabetro.cloud.views.LoadingView
import com.drabetro.ctmediacloud.CTMediaCloudRequest
import com.drabetro.ctmediacloud.base.CmsSubscriber
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.wondertek.cj_yun.R

import kotlinx.android.synthetic.main.activity_apply_activity.*

/**
 * 活动报名列表
 */
class ActivityApplyActivity : BaseActivity(), OnTabSelectListener, ViewPager.OnPageChangeListener {

    private var tabEntities = arrayListOf<CustomTabEntity>()
    private var fragments = arrayListOf<BaseFragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_apply_activity
    }

    override fun afterViewInit() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        titleView.setTitleRes(R.string.activity_apply)
        // Tabs and fragments are added in the same order, so tab i and page i refer to the same
        // status; reordering one list without the other would mismatch titles and content.
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.pending_audit)))
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.audit_pass)))
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.audit_no_pass)))

        fragments.add(ActivityApplyListFragment(0))
        fragments.add(ActivityApplyListFragment(1))
        fragments.add(ActivityApplyListFragment(-1))

        // Icons are hidden; ActivityApplyTabEntity returns 0 for both icon ids.
        indicatorView.setIconVisible(false)
        indicatorView.setTabData(tabEntities)
        indicatorView.setOnTabSelectListener(this)
        viewPager.addOnPageChangeListener(this)
        viewPager.adapter = ActivityApplyPagerAdapter(supportFragmentManager, fragments)
    }

    override fun onTabSelect(position: Int) {
        viewPager.setCurrentItem(position)
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onClick(v: View?) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        indicatorView.currentTab = position
    }
}

class ActivityApplyTabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle() = title

    override fun getTabSelectedIcon() = 0

    override fun getTabUnselectedIcon() = 0
}

/**
 * Holds the prebuilt fragments. getItem returns those instances instead of creating new ones, and
 * the page count equals the list size, three here.
 */
class ActivityApplyPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<BaseFragment>) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]
}

/**
 * status is the filter sent with the request: 0 pending, 1 passed, -1 not passed, matching the tab
 * order in initView.
 */
class ActivityApplyListFragment(private val status: Int) : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val adapter = ActivityApplyAdapter(context)
        val recyclerView = RecyclerViewWithHeaderFooter(context, null)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val loadingView = LoadingView(context, null)
        loadingView.showLoading()
        // The request runs every time the view is created, so a page whose view the pager rebuilds
        // fetches its list again.
        CTMediaCloudRequest.getInstance().request("activity/apply/list", String::class.java, object : CmsSubscriber<String>(context) {
            override fun onSuccess(result: String?) {
                loadingView.loadSuccess()
                adapter.setList(JSON.parseObject(result).getJSONArray("data").toJavaList(ActivityApplyItem::class.java))
            }

            override fun onFailure(errorMsg: String?) {
                loadingView.loadFailed()
                ToastUtils.show(context, errorMsg)
            }
        }, "memberid" to AccountUtils.getMemberId(context), "status" to status)
        // loadingView is added after recyclerView, so it is drawn on top of the list.
        return FrameLayout(context).apply {
            addView(recyclerView)
            addView(loadingView)
        }
    }
}
