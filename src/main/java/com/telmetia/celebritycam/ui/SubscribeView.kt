/*
 * A vertical LinearLayoutCompat that inflates one subscription-offer layout as its only child and
 * exposes setters for its title, subtitle, price, discount label, text colors and background.
 * Every constructor runs initView, so the five view references are bound before any setter can
 * run; the setters only push values into those views.
 */
package com.telmetia.celebritycam.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.telmetia.celebritycam.R

class SubscribeView : LinearLayoutCompat {
    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView
    private lateinit var priceView: AppCompatTextView
    private lateinit var discountView: AppCompatTextView
    private lateinit var frameLayout: FrameLayout

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context?) {
        orientation = VERTICAL
        // Inflating with a null parent drops the layout attributes of the XML root, and addView
        // then gives the child this layout's default params.
        val mContentView: View = LayoutInflater.from(context).inflate(
            R.layout.view_subscribe_view,
            null
        )
        addView(mContentView)
        frameLayout = mContentView.findViewById(R.id.subscribe_view_root)
        titleView = mContentView.findViewById(R.id.subscribe_view_title)
        subtitleView = mContentView.findViewById(R.id.subscribe_view_subtitle)
        priceView = mContentView.findViewById(R.id.subscribe_view_price)
        discountView = mContentView.findViewById(R.id.subscribe_view_price_discount)
    }

    fun setSubscribeView(title:String, subtitle:String, price:String){
        titleView.text = title
        subtitleView.text = subtitle
        priceView.text = price
    }

    /**
     * visible goes straight to setVisibility, so it is expected to be View.VISIBLE, View.INVISIBLE
     * or View.GONE.
     */
    fun setDiscountView(visible:Int, discount: String){
        discountView.visibility = visible
        discountView.text = discount
    }

    /**
     * Each argument is a color resource id, not a color value; resources.getColor resolves it and
     * throws if the id is not a color resource.
     */
    fun setSubscribeViewColor(titleColor:Int, subTitleColor:Int, priceColor:Int){
        titleView.setTextColor(resources.getColor(titleColor))
        subtitleView.setTextColor(resources.getColor(subTitleColor))
        priceView.setTextColor(resources.getColor(priceColor))
    }

    /**
     * The background is set on the inflated frame, not on this layout, so it covers only the
     * inflated content.
     */
    fun setSubscribeViewBackground(resource:Int){
        frameLayout.setBackgroundResource(resource)
    }
}
