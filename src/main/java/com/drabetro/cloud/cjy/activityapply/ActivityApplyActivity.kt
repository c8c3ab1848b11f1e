package com.drabetro.cloud.cjy.activityapply

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.drabetro.cloud.base.BaseActivity
import com.drabetro.cloud.base.BaseFragment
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
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.pending_audit)))
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.audit_pass)))
        tabEntities.add(ActivityApplyTabEntity(resources.getString(R.string.audit_no_pass)))

        // The status codes 0, 1 and -1 pair by position with the three tabs above: pending,
        // passed, not passed. Both lists must keep the same order.
        fragments.add(ActivityApplyListFragment(0))
        fragments.add(ActivityApplyListFragment(1))
        fragments.add(ActivityApplyListFragment(-1))

        indicatorView.setIconVisible(false)
        indicatorView.setTabData(tabEntities)
        indicatorView.setOnTabSelectListener(this)
        viewPager.c(this)
        viewPager.adapter = ActivityApplyPagerAdapter(supportFragmentManager, fragments)
    }

    // Indicator to pager. onPageSelected keeps the other direction in step.
    override fun O0(position: Int) {
        viewPager.setCurrentItem(position)
    }

    override fun K(position: Int) {

    }

    override fun onClick(v: View?) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Pager to indicator, so a swipe also moves the selected tab.
        indicatorView.currentTab = position
    }
}
