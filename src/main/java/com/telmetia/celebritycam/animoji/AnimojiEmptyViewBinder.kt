/*
 * Turns an EmptyAvatar item into a tile inflated from item_empty_avatar and hands every tap on it
 * to the listener given at construction, which decides what the tap does; the binder reads nothing
 * from the item itself.
 */
package com.telmetia.celebritycam.animoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R

import me.drakeet.multitype.ItemViewBinder

/**
 * Binds the tile shown when a search finds no avatar; a tap asks for the missing celebrity.
 */
class AnimojiEmptyViewBinder(private val emptyClickListener: AnimojiEmptyClickListener) :
    ItemViewBinder<EmptyAvatar, AnimojiEmptyViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_empty_avatar, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, emptyAvatar: EmptyAvatar) {
        // Set at every bind, since a recycled holder keeps only its view and not the earlier
        // binding.
        holder.itemView.setOnClickListener { emptyClickListener.onEmptyAvatarClick() }
    }

    interface AnimojiEmptyClickListener {
        fun onEmptyAvatarClick()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
