package ru.lanlatix.diary.Helper.Forum

data class Feed(val type : String, val forumItem: ForumItem?)
