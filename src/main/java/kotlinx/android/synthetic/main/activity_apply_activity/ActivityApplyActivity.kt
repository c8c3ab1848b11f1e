/*
 * Extension properties that look up the title bar, tab layout and pager by ID on each access, with
 * no caching.
 */
package kotlinx.android.synthetic.main.activity_apply_activity

import android.app.Activity

import androidx.viewpager.widget.ViewPager

import com.drabetro.cloud.views.TitleView
import com.flyco.tablayout.CommonTabLayout
import com.wondertek.cj_yun.R

val Activity.titleView: TitleView
    get() = findViewById(R.id.titleView)

val Activity.indicatorView: CommonTabLayout
    get() = findViewById(R.id.indicatorView)

val Activity.viewPager: ViewPager
    get() = findViewById(R.id.viewPager)
