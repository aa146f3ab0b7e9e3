/*
 * Binds background items of an animoji list into tiles with a lock badge, a selection highlight
 * and a Fresco-loaded rounded icon, and routes taps to an AnimojiClickListener. onBindViewHolder
 * first picks the badge from the purchase flag and lockType. For items with a local bundle, it
 * then starts an icon load whose controller listener records the position in imagesMap and only
 * then installs the click handler. The click handler repeats the lock decision so badge and action
 * agree, calling onAnimojiClick for usable items and onSubscribe for subscription-locked ones.
 * Items without a local bundle get a default icon and no click handler.
 */
package com.telmetia.celebritycam.animoji

import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.utils.Constants
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.orhanobut.logger.Logger

import java.io.File

import me.drakeet.multitype.ItemViewBinder

class BackGroundViewBinder(
    private val animojiClickListener: AnimojiClickListener
) :
    ItemViewBinder<AnimojiEntity, BackGroundViewBinder.ViewHolder>() {
    /**
     * Subscription state is read once from the key-value store when the binder is built. Both the
     * badge and the click handler use this snapshot, so a later change in the store is not seen by
     * this binder.
     */
    private var isPurchased = KeyValueUtil.getBoolean("has_subscribed")
    /**
     * Maps adapter position to bundle name and is filled when an icon finishes loading; the click
     * handler ignores taps at positions missing from it.
     */
    private val imagesMap = mutableMapOf<Int, String>()

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(
            R.layout.item_background_animoji,
            parent, false
        )
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, animojiEntity: AnimojiEntity) {

        // Subscribers see no badge on any item, whatever its lockType.
        if (isPurchased) {
            holder.subscribeView.visibility = View.GONE
        } else {
            // lockType 4 shows the subscribe badge, 3 shows an ad badge once the item is over a
            // day old, and every other value shows no badge.
            when (animojiEntity.lockType) {
                4 -> {
                    holder.subscribeView.visibility = View.VISIBLE
                    holder.subscribeView.setImageResource(R.drawable.supercam_cam_icon_subscribe_s)
                }
                3 -> {
                    // Unlocked for one day after creation, then an ad is required
                    // Uses strictly greater, so at exactly 24 hours the item still counts as free.
                    // This matches the <= check in the click handler.
                    if (System.currentTimeMillis() - animojiEntity.createdAt
                        > DateUtils.DAY_IN_MILLIS
                    ) {
                        holder.subscribeView.visibility = View.VISIBLE
                        holder.subscribeView.setImageResource(R.drawable.supercam_cam_icon_ad)
                    } else {
                        holder.subscribeView.visibility = View.GONE
                    }
                }
                else -> {
                    holder.subscribeView.visibility = View.GONE
                }
            }
        }

        // A non-null localBundlePath marks an item that can be shown and chosen; the else branch
        // renders a placeholder tile instead.
        if (animojiEntity.localBundlePath != null) {
            // Highlighting is by name: only a tile whose bundleName equals the application-wide
            // selectedBackgroundName gets the selected frame.
            if (animojiEntity.bundleName == CelelbrityCamApplication.selectedBackgroundName) {
                holder.rootView.setBackgroundResource(R.drawable.animoji_selected_bg)
            } else {
                holder.rootView.setBackgroundResource(R.drawable.animoji_normal_bg)
            }
            // The hierarchy is edited in place: the default lens image serves both while loading
            // and on failure, and corners are rounded by the dimen_8dp radius.
            val hierarchy: GenericDraweeHierarchy = holder.animojiView.hierarchy
            hierarchy
                .setFailureImage(R.drawable.supercam_lens_default)
            hierarchy
                .setPlaceholderImage(R.drawable.supercam_lens_default)
            hierarchy.roundingParams = RoundingParams.fromCornersRadius(
                holder.itemView.resources.getDimension(R.dimen.dimen_8dp)
            )
            holder.animojiView.hierarchy = hierarchy
            holder.voiceView.visibility = View.GONE
            // The click listener is attached only after the final image is set. A null image or a
            // failed load clears it, so a tile without its icon never reacts. A recycled holder
            // drops the listener of the item it showed before until this item's icon has loaded.
            holder.itemView.setOnClickListener(null)
            val controllerListen = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    if (imageInfo == null) {
                        holder.itemView.setOnClickListener(null)
                        return
                    }

                    // This is recorded before the click handler is set, so the containsKey check
                    // in onClick passes for this position.
                    imagesMap[holder.adapterPosition] = animojiEntity.bundleName
                    Logger.d("当前选中的位置是 position=${holder.adapterPosition} ${animojiEntity.bundleName} 图标加载成功")
                    if (animojiEntity.type == 1 || animojiEntity.type == 2) {
                        holder.voiceView.visibility = View.GONE
                    } else {
                        holder.voiceView.visibility = View.GONE
                    }

                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Logger.d("当前选中的位置是 position=${holder.adapterPosition}")
                            if (FastClickUtil.isNotFastClick()) {
                                // Taps are ignored unless an icon has loaded at the holder's
                                // current adapter position.
                                if (!imagesMap.containsKey(holder.adapterPosition)) {
                                    return
                                }
                                if (isPurchased) {
                                    animojiClickListener.onAnimojiClick(animojiEntity)
                                } else {
                                    when (animojiEntity.lockType) {
                                        4 -> {
                                            animojiClickListener.onSubscribe(animojiEntity)
                                        }
                                        3 -> {
                                            // Example: for an item created 25 hours ago, the
                                            // difference exceeds DAY_IN_MILLIS (86,400,000 ms), so
                                            // neither callback fires while the tile shows the ad
                                            // badge.
                                            if (System.currentTimeMillis() - animojiEntity.createdAt
                                                <= DateUtils.DAY_IN_MILLIS
                                            ) {
                                                animojiClickListener.onAnimojiClick(animojiEntity)
                                            }
                                        }
                                        else -> {
                                            animojiClickListener.onAnimojiClick(animojiEntity)
                                        }
                                    }
                                }
                            }
                        }
                    })
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    super.onFailure(id, throwable)
                    throwable?.printStackTrace()
                    Logger.d("当前选中的位置是 position=${holder.adapterPosition} ${animojiEntity.bundleName} 图标加载失败")
                    holder.itemView.setOnClickListener(null)
                }
            }
            // The default colour background loads its icon from a file under Constants.bundlePath
            // instead of the item's icon URI; both branches attach the same listener.
            if (animojiEntity.bundleName == "bg_animoji_color_default") {
                val defaultFile = Constants.bundlePath + "default/bg_animoji_color_default.png"
                val draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.fromFile(File(defaultFile)))
                    .build()
                draweeController.addControllerListener(controllerListen)
                holder.animojiView.controller = draweeController
            } else {
                val draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(animojiEntity.icon))
                    .build()
                draweeController.addControllerListener(controllerListen)
                holder.animojiView.controller = draweeController
            }
        } else {
            holder.voiceView.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
            val uri =
                Uri.parse("res://" + holder.itemView.context.packageName + "/" + R.drawable.supercam_lens_default)
            holder.animojiView.setImageURI(uri, holder.itemView.context)
            holder.rootView.setBackgroundResource(R.drawable.animoji_normal_bg)
        }
    }

    /**
     * These are the tile callbacks: onAnimojiClick when an item may be used, and onSubscribe when
     * a non-subscriber taps a lockType 4 item.
     */
    interface AnimojiClickListener {
        fun onAnimojiClick(animojiEntity: AnimojiEntity)
        fun onSubscribe(animojiEntity: AnimojiEntity)
    }

    /**
     * Looks up the views of item_background_animoji once per inflated row, so binding does no
     * further lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: RelativeLayout = itemView.findViewById(R.id.animoji_root_view)
        val animojiView: SimpleDraweeView = itemView.findViewById(R.id.animoji_view)
        val subscribeView: AppCompatImageView =
            itemView.findViewById(R.id.subscribe_image_view)
        val voiceView: AppCompatImageView = itemView.findViewById(R.id.voice_image_view)
    }
}
