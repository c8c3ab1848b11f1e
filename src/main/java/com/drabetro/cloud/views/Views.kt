/*
 * Builds two simple widgets in code. The first is a title bar with hidden back and share controls
 * on either side of a stretching title. The second is a text view that shows loading or failure
 * messages and hides itself on success.
 */
package com.drabetro.cloud.views

import android.content.Context
import android.util.AttributeSet
import android.widget.*

import com.wondertek.cj_yun.R

class TitleView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Properties initialise in declaration order, so the children are added as left, middle,
     * right.
     */
    private val left = addControl(R.id.title_left, R.string.back)
    /**
     * Zero width with weight 1 lets the title fill all the space left between the two controls.
     */
    private val middle = TextView(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    private val right = addControl(R.id.title_right, R.string.share)

    /**
     * Controls start GONE; callers show them with initLeftView and initRightView.
     */
    private fun addControl(id: Int, text: Int) = TextView(context).also {
        it.id = id
        it.setText(text)
        it.visibility = GONE
        addView(it)
    }

    fun setTitleText(text: String?) {
        middle.text = text
    }

    fun setTitleRes(res: Int) {
        middle.setText(res)
    }

    fun initLeftView() {
        left.visibility = VISIBLE
    }

    fun initRightView() {
        right.visibility = VISIBLE
    }
}

class LoadingView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun showLoading() {
        visibility = VISIBLE
        setText(R.string.loading)
    }

    fun loadSuccess() {
        visibility = GONE
    }

    fun loadFailed() {
        visibility = VISIBLE
        setText(R.string.load_failed)
    }
}
