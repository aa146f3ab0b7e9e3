/*
 * Feeds AnimojiRepository three catalogues in a row and checks what the store holds afterwards:
 * the latest non-empty catalogue, sorted by its order fields, with earlier categories gone.
 */
package com.telmetia.celebritycam

import com.telmetia.celebritycam.main.repository.AnimojiRepository
import com.telmetia.celebritycam.model.Animoji
import com.telmetia.celebritycam.model.AnimojiCategory
import com.telmetia.celebritycam.utils.KeyValueUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RepositoryTest : AppTest() {
    /**
     * The name is passed twice and ends up as the bundle name, and only the order argument changes
     * how the results are sorted.
     */
    private fun item(name: String, order: Int) = Animoji(name, "1", 0, "1.1.0", name, order, "https://x.example/$name.zip", "https://x.example/$name.png")

    @Test
    fun theStoreKeepsTheLatestCatalogueInItsOrder() {
        val repository = AnimojiRepository()
        repository.updateLocalAnimojiEntitys(listOf(AnimojiCategory("old", "Old", "Old", "i", "p", 1, listOf(item("gone", 1)))))
        repository.updateLocalAnimojiEntitys(listOf(
            AnimojiCategory("b", "Second", "Second", "i", "p", 2, listOf(item("b1", 1))),
            AnimojiCategory("a", "First", "First", "i", "p", 1, listOf(item("a1", 1), item("a2", 5)))))
        // An empty catalogue leaves the previous one in place rather than clearing it.
        repository.updateLocalAnimojiEntitys(emptyList())
        assertEquals(listOf("First", "Second"), repository.getAnimojiCategories().map { it.categoryName })
        // Animojis sort by order descending, so a2 (order 5) comes before a1 (order 1). Categories
        // sort ascending, so First (order 1) comes before Second (order 2).
        assertEquals(listOf("a2", "a1"), repository.getAnimojiEntities("a").map { it.bundleName })
        assertEquals("b", repository.getAnimojiCategory("Second")!!.categoryId)
        assertNull(repository.getAnimojiCategory("Old"))
        assertEquals("a2", repository.getFirstAnimojiEntity()!!.bundleName)
        assertEquals(0, KeyValueUtil.getInt("a2"))
    }
}
