/*
 * Binds ActivityApplyItem records to rows that show a header with the form id and one text line
 * per column, written as title : value. The view holder clears its column layout and rebuilds the
 * lines on every bind, hiding the layout when there are no columns. ActivityApplyItem and
 * ActivityApplyColumnItem are plain records that the list fragment fills from the response through
 * fastjson.
 */
package com.drabetro.cloud.cjy.activityapply

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cj.yun.caidian.R
import com.cmstopcloud.librarys.views.refresh.BaseRecyclerViewAdapter
import com.cmstopcloud.librarys.views.refresh.RecyclerViewWithHeaderFooter

class ActivityApplyAdapter(context: Context) : BaseRecyclerViewAdapter<ActivityApplyItem>(context) {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerViewWithHeaderFooter.BaseViewHolder? {
        return ActivityApplyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_apply_item_view, parent, false))

    }

    override fun onBindItemViewHolder(holder: RecyclerViewWithHeaderFooter.BaseViewHolder?, position: Int) {
        if (holder is ActivityApplyViewHolder) {
            holder.bind(mList[position])
        }
    }

    class ActivityApplyViewHolder(view: View) : RecyclerViewWithHeaderFooter.BaseViewHolder(view) {

        private var topTextView: TextView = itemView.findViewById<TextView>(R.id.topTV)
        private var contentView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.contentLayout)

        fun bind(act: ActivityApplyItem) {
            topTextView.text = itemView.context.resources.getString(R.string.num_column)+" : "+act.forms_id
            val columns = act.columns

            // Holders are recycled, so without this clear a reused row would keep the previous
            // item's lines and add the new ones after them.
            contentView.removeAllViews()
            // Both null and an empty list hide the layout. For example, an item with two columns
            // shows two lines, and one with none shows only the header.
            if (columns.isNullOrEmpty()) {
                contentView.visibility = View.GONE
            } else {
                contentView.visibility = View.VISIBLE
                columns.forEach { addColumnView(it) }
            }

        }

        private fun addColumnView(item: ActivityApplyColumnItem?) {
            // Null entries in the column list are skipped without adding a line.
            item?.let {
                val context = itemView.context
                val subView = TextView(context)
                subView.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
                subView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                // Each column line gets a top padding of the DIMEN_8DP dimension, which spaces the
                // lines apart.
                val dimensionPixelSize = context.resources.getDimensionPixelSize(com.zt.player.R.dimen.DIMEN_8DP)
                subView.setPadding(0, dimensionPixelSize, 0, 0)
                subView.text = it.title + " : " + it.value
                contentView.addView(subView)
            }


        }
    }
}

class ActivityApplyItem {
    var forms_id: String? = null
    var columns: List<ActivityApplyColumnItem?>? = null
}

class ActivityApplyColumnItem {
    var title: String? = null
    var value: String? = null
}
