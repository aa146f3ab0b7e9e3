/*
 * Keeps a local ObjectBox copy of animoji categories and their items and answers queries against
 * it. updateLocalAnimojiEntitys replaces the whole store from a downloaded category list and
 * writes categories and items in one transaction. The getters read categories by ascending order
 * and the items of a category by descending sort. updateAnimojiEntity stamps one item's createdAt
 * with the current time, and getFirstAnimojiEntity picks the first item of the first category and
 * stores 0 under its bundle name.
 */
package com.telmetia.celebritycam.main.repository

import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiCategoryEntity
import com.telmetia.celebritycam.entity.AnimojiCategoryEntity_
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.telmetia.celebritycam.model.AnimojiCategory
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.SuperCamUtil
import io.objectbox.Box

class AnimojiRepository {

    private val animojiBox: Box<AnimojiEntity> = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java)
    private val animojiCategoryBox: Box<AnimojiCategoryEntity> = ObjectBox.boxStore.boxFor(AnimojiCategoryEntity::class.java)
    private val superCamUtil = SuperCamUtil()


    fun updateLocalAnimojiEntitys(animojis: List<AnimojiCategory>) {
        // An empty list leaves the stored data untouched, while any non-empty list replaces
        // everything.
        if (animojis.isEmpty()) {
            return
        }
        // Both boxes are cleared before, and separately from, the transaction that writes the new
        // rows.
        animojiBox.removeAll()
        animojiCategoryBox.removeAll()
        val animojiList: MutableList<AnimojiEntity> = ArrayList()
        val animojiCategoryList: MutableList<AnimojiCategoryEntity> = ArrayList()
        for (category in animojis) {
            // The null first argument leaves the id for ObjectBox to assign on put.
            animojiCategoryList.add(AnimojiCategoryEntity(
                    null,
                    category.categoryId,
                    category.categoryName,
                    category.displayName,
                    category.iconNormalUrl,
                    category.iconPressUrl,
                    category.order,
                    null,
                    null))
            for (animoji in category.items) {
                // An item is linked to its category only through the categoryId copied from the
                // parent, which getAnimojiEntities later filters on.
                animojiList.add(AnimojiEntity(
                        null,
                        animoji.resName,
                        category.categoryId,
                        animoji.icon,
                        animoji.downloadURL,
                        null,
                        null,
                        animoji.lockType,
                        0,
                        0,
                        true,
                        animoji.order,
                        true,
                        false,
                        0))
            }
        }
        // Categories and items are put in one transaction, so this write stores both or neither.
        ObjectBox.boxStore.runInTx {
            animojiCategoryBox.put(animojiCategoryList)
            animojiBox.put(animojiList)
        }
    }

    /**
     * Items come highest sort first, and an unknown categoryId gives an empty list.
     */
    fun getAnimojiEntities(categoryId: String): List<AnimojiEntity> {
        return animojiBox.query()
                .equal(AnimojiEntity_.categoryId, categoryId)
                .orderDesc(AnimojiEntity_.sort)
                .build()
                .find()
    }

    fun getAnimojiCategories(): MutableList<AnimojiCategoryEntity> {
        return animojiCategoryBox.query()
                .order(AnimojiCategoryEntity_.order)
                .build()
                .find()
    }

    /**
     * Loads every category and scans them in memory. It returns null when the box is empty or no
     * categoryName matches exactly.
     */
    fun getAnimojiCategory(categoryName: String): AnimojiCategoryEntity? {
        val categories = getAnimojiCategories()
        if (categories.isEmpty())
            return null
        return categories.find {
            it.categoryName == categoryName
        }
    }

    fun updateAnimojiEntity(bundleName: String) {
        // Only the first item matching bundleName is updated, and an unknown name changes nothing.
        val animojiEntity = animojiBox.query().equal(AnimojiEntity_.bundleName, bundleName)
                .build().findFirst()
        if (animojiEntity != null) {
            animojiEntity.createdAt = System.currentTimeMillis()
            animojiBox.put(animojiEntity)
        }
    }

    fun getFirstAnimojiEntity(): AnimojiEntity? {
        val categories = getAnimojiCategories()
        if (categories.isEmpty())
            return null
        // Categories are ordered by order ascending and items by sort descending. So with
        // categories of order 2 and 1, this returns the highest-sort item of the order-1 category.
        val animojis = getAnimojiEntities(categories[0].categoryId)
        if (animojis.isEmpty())
            return null
        // This runs on every call, so merely reading the first item also writes 0 under its bundle
        // name.
        KeyValueUtil.put(animojis[0].bundleName, 0)
        return animojis[0]
    }
}
