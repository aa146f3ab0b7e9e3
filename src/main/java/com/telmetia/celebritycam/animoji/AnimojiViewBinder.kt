/*
 * Binds each AnimojiEntity in a MultiType RecyclerView list to a tile that shows its icon through
 * Fresco, a lock badge and a selected or normal background. The subscription flag is read once
 * when the binder is built, and both the badge and the click routing depend on it. When an entity
 * has a localBundlePath, its icon is loaded with a controller listener, and only that listener
 * attaches the click handler, after the final image is set. The click handler then sends the
 * entity to AnimojiClickListener as either a selection or a subscribe request, based on lockType
 * and the entity's age. Entities without a local bundle get a placeholder tile that cannot be
 * clicked.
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
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.orhanobut.logger.Logger
import me.drakeet.multitype.ItemViewBinder
import java.io.File

/**
 * The type string chooses which global selection (avatar bundle or live photo) highlights the
 * tile; any other value leaves the background unchanged.
 */
class AnimojiViewBinder(private val animojiClickListener: AnimojiClickListener,private val type:String) :
    ItemViewBinder<AnimojiEntity, AnimojiViewBinder.ViewHolder>() {
    /**
     * Read only in init, so a subscription made while this binder exists is not reflected until a
     * new binder is built.
     */
    private var isPurchased : Boolean = false
    // adapter positions whose icon finished loading; only these accept clicks
    private val imagesMap = mutableMapOf<Int,String>()
    init {
        isPurchased = KeyValueUtil.getBoolean("has_subscribed")
    }
    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root: View = inflater.inflate(R.layout.item_animoji, parent, false)
        return ViewHolder(root)
    }

    /**
     * Every visibility, background and listener is set again on each bind, because the holder may
     * be recycled from another entity.
     */
    override fun onBindViewHolder(holder: ViewHolder, animojiEntity: AnimojiEntity) {
        // Badge rules: subscribers see no badge. Otherwise lockType 4 shows the subscribe badge,
        // and lockType 3 shows the ad badge only once a day has passed since
        // createdAt. Every other lockType shows no badge.
        if (isPurchased) {
            holder.subscribeView.visibility = View.GONE
        }else {
            if (animojiEntity.lockType == 4) {
                holder.subscribeView.visibility = View.VISIBLE
                holder.subscribeView.setImageResource(R.drawable.supercam_cam_icon_subscribe_s)
            } else if (animojiEntity.lockType == 3) {
                // free for one day after creation, then unlocked by an ad
                if (System.currentTimeMillis() - animojiEntity.createdAt <= DateUtils.DAY_IN_MILLIS) {
                    holder.subscribeView.visibility = View.GONE
                } else {
                    // With createdAt 25 hours ago, the age is 90,000,000 ms, which is more than
                    // DAY_IN_MILLIS (86,400,000), so the ad badge shows; at 10 hours (36,000,000
                    // ms) the badge stays hidden.
                    holder.subscribeView.visibility = View.VISIBLE
                    holder.subscribeView.setImageResource(R.drawable.supercam_cam_icon_ad)
                }
            } else {
                holder.subscribeView.visibility = View.GONE
            }
        }

        // A null localBundlePath means the bundle is not on the device, so the else branch shows a
        // placeholder instead of the icon.
        if(animojiEntity.localBundlePath != null) {
            // A match against CelelbrityCamApplication.selectedBundleName marks the tile that is
            // currently applied.
            if (type == "com.telmetia.celebritycam.animoji.AVATER_TYPE"){
                if (animojiEntity.bundleName == CelelbrityCamApplication.selectedBundleName){
                    holder.rootView.setBackgroundResource(R.drawable.animoji_selected_bg)
                }else{
                    holder.rootView.setBackgroundResource(R.drawable.animoji_normal_bg)
                }
            }
            if (type == "com.telmetia.celebritycam.animoji.LIVE_PHOTO"){
                if (animojiEntity.bundleName == CelelbrityCamApplication.selectedLivePhotoName){
                    holder.rootView.setBackgroundResource(R.drawable.animoji_selected_bg)
                }else{
                    holder.rootView.setBackgroundResource(R.drawable.animoji_normal_bg)
                }
            }
            // The placeholder shows while the icon loads and the failure image on error; the 8dp
            // corner radius rounds the icon.
            val hierarchy = holder.animojiView.hierarchy
            hierarchy.setFailureImage(R.drawable.supercam_lens_default)
            hierarchy.setPlaceholderImage(R.drawable.supercam_lens_default)
            hierarchy.roundingParams =
                RoundingParams.fromCornersRadius(holder.itemView.resources.getDimension(R.dimen.dimen_8dp))
            holder.animojiView.hierarchy = hierarchy
            holder.voiceView.visibility = View.GONE
            // Clicks are wired only after the icon has loaded. A null ImageInfo or a load failure
            // removes the listener, so an item whose icon did not load cannot be chosen. A recycled
            // holder drops the listener of its previous item until this item's icon has loaded.
            holder.itemView.setOnClickListener(null)
            // One listener per bind captures this holder and entity, so the closures always refer
            // to the entity bound at that moment.
            val controllerListener =
                object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(
                        id: String?,
                        imageInfo: ImageInfo?,
                        animatable: Animatable?
                    ) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        // A null ImageInfo is treated like a failure: the tile stays unclickable
                        // and its position is not recorded.
                        if (imageInfo == null) {
                            holder.itemView.setOnClickListener(null)
                            return
                        }
                        // The position is recorded under holder.adapterPosition at load time, and
                        // onClick checks it again at click time.
                        imagesMap[holder.adapterPosition] = animojiEntity.bundleName
                        Logger.d("当前选中的位置是 position=" + holder.adapterPosition +" "+ animojiEntity.bundleName +
                                " 图标加载成功")
                        if (animojiEntity.type == 1 || animojiEntity.type == 2) {
                            holder.voiceView.setVisibility(View.GONE)
                        } else {
                            holder.voiceView.visibility = View.GONE
                        }
                       // Created only after a successful load, so the click path below runs only
                       // for icons that have loaded.
                       holder.itemView.setOnClickListener(object : View.OnClickListener {
                           override fun onClick(view: View) {
                               Logger.d("当前选中的位置是 position=" + holder.adapterPosition)
                               // The handler goes on only when FastClickUtil.isNotFastClick()
                               // returns true.
                               if (FastClickUtil.isNotFastClick()) {
                                   // A position not in imagesMap (for example, when
                                   // adapterPosition differs from the one recorded at load time)
                                   // drops the click.
                                   if(!imagesMap.containsKey(holder.adapterPosition)){
                                       return
                                   }
                                   // Subscribers skip every lock check and always get
                                   // onAnimojiClick.
                                   if(isPurchased){
                                       animojiClickListener.onAnimojiClick(animojiEntity)
                                   }else{
                                       if (animojiEntity.lockType == 4) {
                                           animojiClickListener.onSubscribe(animojiEntity)
                                       }else if (animojiEntity.lockType == 3) {
                                           // The same one-day window as the badge applies: within
                                           // it the click selects the entity, and after it no
                                           // callback is made.
                                           if (System.currentTimeMillis() - animojiEntity.createdAt <= DateUtils.DAY_IN_MILLIS) {
                                               animojiClickListener.onAnimojiClick(animojiEntity)
                                           }
                                       }else{
                                           animojiClickListener.onAnimojiClick(animojiEntity)
                                       }
                                   }
                               }
                           }
                       })
                    }

                    // On a load failure the stack trace is printed and any click handler is
                    // removed.
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        super.onFailure(id, throwable)
                        throwable?.printStackTrace()
                        Logger.d("当前选中的位置是 position=" + holder.adapterPosition + " " + animojiEntity.bundleName + " 图标加载失败")
                        holder.itemView.setOnClickListener(null)
                    }
                }
            // The default bundle's icon is read from a fixed PNG under Constants.bundlePath +
            // "default/", not from the entity's icon URI.
            if (animojiEntity.bundleName == "facemoji_default_Animoji") {
                val filePath =
                    Constants.bundlePath + "default/" + "facemoji_default_Animoji.png"
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.fromFile(File(filePath)))
                    .build()
                controller.addControllerListener(controllerListener)
                holder.animojiView.controller = controller
            } else {
                // Other entities load from their icon string; both branches attach the same
                // controllerListener before setting the controller.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(animojiEntity.icon))
                    .build()
                controller.addControllerListener(controllerListener)
                holder.animojiView.controller = controller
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
     * Implemented by the host screen: onAnimojiClick applies or selects the entity, and
     * onSubscribe is called for lockType 4 items when the user has not subscribed.
     */
    interface AnimojiClickListener {
        //material btn click
        fun onAnimojiClick(entity: AnimojiEntity)
        //purchased btn click
        fun onSubscribe(entity: AnimojiEntity)
    }
    /**
     * Looks up each child view once per inflated item, so binds reuse the references instead of
     * calling findViewById again.
     */
    class ViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        val rootView: RelativeLayout = itemView.findViewById(R.id.animoji_root_view)
        val backGroundLayout: RelativeLayout = itemView.findViewById(R.id.animoji_background_view)
        val animojiView:SimpleDraweeView = itemView.findViewById(R.id.animoji_view)
        val subscribeView:AppCompatImageView = itemView.findViewById(R.id.subscribe_image_view)
        val voiceView:AppCompatImageView = itemView.findViewById(R.id.voice_image_view)
    }
}
