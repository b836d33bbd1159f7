/*
 * Pairs a feed item's type string with its forum item, which may be null.
 */
package ru.lanlatix.diary.Helper.Forum

data class FeedEntry(val type : String, val forumItem: ForumItem?)
