/*
 * Drops items rated -3 or lower, pulls out up to three positively rated items with the most
 * comments (rating breaks ties), and reinserts them near the front.
 */
package ru.lanlatix.diary.Helper.Forum

import kotlin.random.Random

class ForumArranger {
    public fun arrange (list : List<ForumItem>) : List<ForumItem>{

        val mutableList = list.filter { item -> item.rating > -3 }.toMutableList()

        val toList = mutableList.filter { item -> item.rating > 0 }
            .sortedWith(compareBy(ForumItem::commentCount, ForumItem::rating)).reversed().take(3)

        mutableList.removeAll(toList)

        // Put the most discussed posts back near the top at slightly random positions
        var pos : Int = 0
        // Item k lands at index k or k+1, so the first goes to 0 or 1; the bound is capped by
        // size+1 for short lists.
        toList.forEach { item -> mutableList.add(Random.nextInt(pos, minOf(pos + 2, mutableList.size + 1)), item); pos++ }

        return mutableList.toList()
    }
}
