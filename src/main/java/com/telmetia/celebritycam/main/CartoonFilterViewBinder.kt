/*
 * Binds each FilterEntity to a cartoon filter cell in a RecyclerView and sends taps on a cell to
 * an OnFilterCartoonSelected callback. The subscription flag is read once in init, and the
 * highlighted cell is kept in mSelectedPosition, which setSelectedPosition or a tap can change.
 * Each bind sets the edge margins, rounded corners, thumbnail URI, background and subscribe badge
 * from that state. A tap only updates the field and calls back without rebinding, so the highlight
 * moves only when the adapter binds the cells again.
 */
package com.telmetia.celebritycam.main

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.entity.FilterEntity
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

/**
 * total must equal the adapter's item count, because only the cell at position total - 1 gets the
 * trailing margin.
 */
class CartoonFilterViewBinder(
    private val onFilterCartoonSelected: OnFilterCartoonSelected,
    private val total: Int
) :
    ItemViewBinder<FilterEntity, CartoonFilterViewBinder.ViewHolder>() {
    /**
     * -1 matches no real adapter position, so no cell is highlighted until a position is set.
     */
    private var mSelectedPosition = -1
    private var isPurchased = false

    init {
        // This is read only here, so a subscription made after the binder is built does not unlock
        // VIP cells until a new binder is created.
        isPurchased = KeyValueUtil.getBoolean("has_subscribed")
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_cartoon_filter, parent, false)
        return ViewHolder(view)
    }

    /**
     * This only stores the index; the new highlight shows up when the affected cells are bound
     * again.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        mSelectedPosition = selectedPosition
    }

    override fun onBindViewHolder(holder: ViewHolder, filterEntity: FilterEntity) {
        holder.cartoonNameView.text = filterEntity.name
        val itemView = holder.itemView
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        val context = itemView.context
        // With total = 5, cell 0 gets only the left dimen_24 margin and cell 4 only the right one.
        // If total = 1, cell 0 gets both. Setting every other cell back to 0 matters because
        // recycled views keep the margins from their last bind.
        if (holder.adapterPosition == 0) {
            layoutParams.leftMargin = itemView.resources.getDimensionPixelOffset(R.dimen.dimen_24)
        } else {
            layoutParams.leftMargin = 0
        }
        if (holder.adapterPosition == total - 1) {
            layoutParams.rightMargin = itemView.resources.getDimensionPixelOffset(R.dimen.dimen_24)
        } else {
            layoutParams.rightMargin = 0
        }
        // The rounding is set again on every bind, so a recycled view always has the dimen_8dp
        // corners.
        val genericDraweeHierarchy = holder.cartoonImageView.hierarchy
        genericDraweeHierarchy.setRoundingParams(
            RoundingParams.fromCornersRadius(
                (itemView.resources.getDimension(R.dimen.dimen_8dp))
            )
        )
        holder.cartoonImageView.hierarchy = genericDraweeHierarchy

        if (isPurchased) {
            holder.subscribeView.visibility = View.GONE
            // Cell 0 is special: when selected it shows the fixed filter_all_selected_icon instead
            // of its own resource, and it keeps the transparent background.
            if (mSelectedPosition == 0 && holder.adapterPosition == 0) {
                val photoUri = Uri.parse("res://" + context.packageName + "/" + R.drawable.filter_all_selected_icon)
                holder.cartoonImageView.setImageURI(photoUri, context)
                holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_transparent_bg)
            } else if (mSelectedPosition == holder.adapterPosition) {
                val photoUri = Uri.parse("res://" + context.packageName + "/" + filterEntity.resourceId)
                holder.cartoonImageView.setImageURI(photoUri, context)
                holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_bg)
            } else {
                val photoUri = Uri.parse("res://" + context.packageName + "/" + filterEntity.resourceId)
                holder.cartoonImageView.setImageURI(photoUri, context)
                holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_transparent_bg)
            }
        } else {
            // For a non-subscriber a VIP cell always shows the badge and the transparent
            // background, even when its position equals mSelectedPosition.
            if (filterEntity.isVip) {
                holder.subscribeView.visibility = View.VISIBLE
                holder.subscribeView.setImageResource(R.drawable.supercam_cam_icon_subscribe_s)
                val photoUri = Uri.parse("res://" + context.getPackageName() + "/" + filterEntity.resourceId)
                holder.cartoonImageView.setImageURI(photoUri, context)
                holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_transparent_bg)
            } else {
                holder.subscribeView.visibility = View.GONE
                if (mSelectedPosition == 0 && holder.adapterPosition == 0) {
                    val photoUri = Uri.parse("res://" + context.packageName + "/" + R.drawable.filter_all_selected_icon)
                    holder.cartoonImageView.setImageURI(photoUri, context)
                    holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_transparent_bg)
                } else if (mSelectedPosition == holder.adapterPosition) {
                    val photoUri = Uri.parse("res://" + context.packageName + "/" + filterEntity.resourceId)
                    holder.cartoonImageView.setImageURI(photoUri, context)
                    holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_bg)
                } else {
                    val photoUri = Uri.parse("res://" + context.packageName + "/" + filterEntity.resourceId)
                    holder.cartoonImageView.setImageURI(photoUri, context)
                    holder.cartoonLayout.setBackgroundResource(R.drawable.filter_selected_transparent_bg)
                }
            }
        }

        // The listener reads holder.adapterPosition when the tap happens, not when the cell was
        // bound, while filterEntity is the one captured at bind time. Taps are ignored when
        // FastClickUtil.isNotFastClick returns false.
        holder.itemView.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (isPurchased) {
                    mSelectedPosition = holder.adapterPosition
                    onFilterCartoonSelected.onCartoonSelected(
                        filterEntity.style,
                        filterEntity.name, holder.adapterPosition
                    )
                } else {
                    // A non-subscriber tapping a VIP cell gets onSubscribe, and the selection
                    // stays where it was.
                    if (filterEntity.isVip) {
                        onFilterCartoonSelected.onSubscribe(
                            filterEntity.style,
                            filterEntity.name, holder.adapterPosition
                        )
                    } else {
                        mSelectedPosition = holder.adapterPosition
                        onFilterCartoonSelected.onCartoonSelected(
                            filterEntity.style,
                            filterEntity.name, holder.adapterPosition
                        )
                    }
                }

            }
        }
    }

    /**
     * The four child views are looked up once per inflated cell and reused on every rebind.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val cartoonLayout: RelativeLayout
        val cartoonImageView: SimpleDraweeView
        val cartoonNameView: AppCompatTextView
        val subscribeView: AppCompatImageView

        init {
            cartoonLayout = itemView.findViewById(R.id.cartoon_layout)
            cartoonImageView = itemView.findViewById(R.id.cartoon_imageview)
            cartoonNameView = itemView.findViewById(R.id.cartoon_name)
            subscribeView = itemView.findViewById(R.id.subscribe_image_view)
        }
    }


    interface OnFilterCartoonSelected {
        fun onCartoonSelected(style: Int, name: String, position: Int)
        fun onSubscribe(style: Int, name: String, position: Int)
    }
}
