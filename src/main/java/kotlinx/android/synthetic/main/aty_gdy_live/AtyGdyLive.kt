/*
 * Extension property that finds the title bar by ID on each access.
 */
package kotlinx.android.synthetic.main.aty_gdy_live

import android.app.Activity

import com.drabetro.cloud.views.TitleView
import com.wondertek.cj_yun.R

val Activity.titleView: TitleView
    get() = findViewById(R.id.titleView)
