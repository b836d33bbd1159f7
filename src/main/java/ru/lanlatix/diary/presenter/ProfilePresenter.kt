/*
 * Loads one user's profile document and that user's forum posts from Firestore, then hands each
 * result to a ProfileView. Both reads start in the constructor and finish asynchronously and
 * independently, so the view may get posts before person info. Person info arrives only when the
 * document exists and maps to PersonInfo.
 */
package ru.lanlatix.diary.presenter

import android.app.Activity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

import ru.lanlatix.diary.Helper.Forum.ForumItem
import ru.lanlatix.diary.Person.PersonInfo
import ru.lanlatix.diary.view.ProfileView

class ProfilePresenter (activity : Activity, val profileView : ProfileView, private val userId : String) {

    /**
     * Loading starts as soon as the presenter is built, so profileView must already accept
     * callbacks.
     */
    init {

        loadUser()
        loadForum()
    }

    private fun loadUser (){
        val database = FirebaseFirestore.getInstance()
        val userRef = database.collection("users")
            .document(userId)

        userRef.get()
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot>{
                override fun onComplete(task: com.google.android.gms.tasks.Task<DocumentSnapshot>) {
                    // A failed read shows nothing.
                    if (!task.isSuccessful) return
                    // A successful task is assumed to carry a result, hence the non-null
                    // assertion.
                    val doc = task.result!!
                    if (doc.exists()){
                        val person = doc.toObject(PersonInfo::class.java)
                        if (person!=null)
                            profileView.showPersonInfo(person)
                    }
                }
            })
    }

    private fun loadForum (){


        val database = FirebaseFirestore.getInstance()
        // Newest posts by serverTime come first, limited to those whose userId matches this
        // profile.
        val query = database.collection("forum")
            .orderBy("serverTime", Query.Direction.DESCENDING)
            .whereEqualTo("userId", userId)

        query.get()
            .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot>{
                override fun onComplete(task: com.google.android.gms.tasks.Task<QuerySnapshot>) {
                    // A failed query is only logged, by the failure listener.
                    if (!task.isSuccessful) return
                    // An empty result reaches the view as null, not as an empty list, so
                    // showForumItems must handle null.
                    if (task.result!!.size() > 0){
                        val viewList  = mutableListOf<ForumItem>()
                        for (document in task.result!!.documents){
                            // The document ID is not among the mapped fields, so it is copied onto
                            // the item separately.
                            val forumItem = document.toObject(ForumItem::class.java)!!
                                forumItem.setPostId(document.id)
                            viewList.add(forumItem)
                        }
                        profileView.showForumItems(viewList)
                    }
                    else profileView.showForumItems(null)
                }
            }).addOnFailureListener(LogFailureListener)
    }

}
