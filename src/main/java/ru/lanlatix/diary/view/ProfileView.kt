/*
 * Display callbacks for the profile presenter; a null post list means the user has none.
 */
package ru.lanlatix.diary.view

import ru.lanlatix.diary.Helper.Forum.ForumItem
import ru.lanlatix.diary.Person.PersonInfo

interface ProfileView{

    fun showPersonInfo(personInfo : PersonInfo)
    fun showForumItems (forumItems : List<ForumItem>?)
}
