/*
 * Binds Feedbak items into a row holding one feedback image, whose tap calls
 * FeedbackListener.onFeedbackClick. The item itself is never read, so every bound row behaves the
 * same, and the listener is set again on each bind.
 */
package com.telmetia.celebritycam.animoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.model.Feedbak

import me.drakeet.multitype.ItemViewBinder

class FeedbackItemViewBinder(
    private val feedbackListener: FeedbackListener
) :
    ItemViewBinder<Feedbak, FeedbackItemViewBinder.ViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(
            R.layout.fragment_animoji_feed_back_layout,
            parent, false
        )
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, feedback: Feedbak) {
        holder.feedbackImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                feedbackListener.onFeedbackClick()
            }
        })
    }

    interface FeedbackListener {
        fun onFeedbackClick()
    }

    /**
     * As an inner class, each holder keeps a reference to its binder; it looks up the feedback
     * image once when the row is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val feedbackImageView: AppCompatImageView = itemView.findViewById(R.id.feed_back_image_view)
    }
}
