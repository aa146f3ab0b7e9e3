/*
 * Binds FilterEntity items into a RecyclerView page through the MultiType ItemViewBinder contract.
 * Each item's name is shown briefly, and its taps are forwarded to a FilterListener.
 * onCreateViewHolder inflates the page layout. onBindViewHolder fills the name label, schedules
 * hiding it, and installs a touch listener built on mCustomListener. The attach and detach
 * callbacks keep the holder's isDetachedFromWindow flag current for the delayed hide to read, and
 * re-attaching shows the name again.
 */
package com.telmetia.celebritycam.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.entity.FilterEntity
import com.telmetia.celebritycam.utils.FastClickUtil

import me.drakeet.multitype.ItemViewBinder

class FilterPageViewBinder(private val filterListener: FilterListener)
    : ItemViewBinder<FilterEntity, FilterPageViewBinder.ViewHolder>() {

    override fun onBindViewHolder(viewHolder: ViewHolder, filterEntity: FilterEntity) {
        viewHolder.textView.text = filterEntity.name
        viewHolder.textView.visibility = View.VISIBLE
        // Hide the filter name after a short delay unless the item has been detached
        viewHolder.textView.postDelayed({
            if (!viewHolder.isDetachedFromWindow) {
                viewHolder.textView.visibility = View.GONE
            }
        }, 3000L)
        // Taps arrive through a touch listener rather than a click listener, and the empty
        // anonymous subclass passes them to mCustomListener, which is already initialised because
        // property initialisers run at construction, before any bind.
        viewHolder.itemView.setOnTouchListener(object :
            CustomClickListener(viewHolder.itemView.context,mCustomListener) {
        })
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val mView = inflater.inflate(
            R.layout.fragment_filter_layout,
            parent, false
        )
        return ViewHolder(mView)
    }

    private val mCustomListener = object : CustomClickListener.CustomListener {
        override fun onSingleClick() {
            // Single clicks reach filterListener only when FastClickUtil.isNotFastClick() returns
            // true, while double clicks below are forwarded without that check.
            if (FastClickUtil.isNotFastClick()) {
                filterListener.onSingleClick()
            }
        }

        override fun onDoubleClick() {
            filterListener.onDoubleClick()
        }

    }

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: AppCompatTextView = itemView.findViewById(R.id.filter_name)
        var isDetachedFromWindow = false
    }

    /**
     * Both callbacks have empty default bodies, so an implementer may override only the ones it
     * needs.
     */
    interface FilterListener {
        fun onSingleClick() {}

        fun onDoubleClick() {}
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.isDetachedFromWindow = true
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.isDetachedFromWindow = false
        holder.textView.visibility = View.VISIBLE
    }

}
