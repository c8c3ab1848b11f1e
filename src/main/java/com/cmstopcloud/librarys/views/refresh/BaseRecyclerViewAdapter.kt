/*
 * Declares a RecyclerView subclass whose nested holder class is the shared view holder, and an
 * abstract list adapter built on it. The adapter keeps a replaceable list that sets the item
 * count, and hands view creation and binding to its subclasses' item hooks.
 */
package com.cmstopcloud.librarys.views.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewWithHeaderFooter(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    open class BaseViewHolder(view: View) : ViewHolder(view)
}

abstract class BaseRecyclerViewAdapter<T>(protected val mContext: Context) : RecyclerView.Adapter<RecyclerViewWithHeaderFooter.BaseViewHolder>() {
    protected var mList = listOf<T>()

    fun setList(list: List<T>) {
        // Stores the caller's list reference as given and redraws every row, so later changes to
        // that list show only after the next notify.
        mList = list
        notifyDataSetChanged()
    }

    abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerViewWithHeaderFooter.BaseViewHolder?

    abstract fun onBindItemViewHolder(holder: RecyclerViewWithHeaderFooter.BaseViewHolder?, position: Int)

    override fun getItemCount() = mList.size

    /**
     * A subclass hook returning null makes the !! throw NullPointerException when the view is
     * created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateItemViewHolder(parent, viewType)!!

    override fun onBindViewHolder(holder: RecyclerViewWithHeaderFooter.BaseViewHolder, position: Int) = onBindItemViewHolder(holder, position)
}
