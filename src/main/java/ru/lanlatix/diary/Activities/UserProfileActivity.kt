/*
 * Shows one user's profile screen. onCreate inflates the layout, wires the back button, hides the
 * no-posts panel and hands the intent's user id to a ProfilePresenter along with this activity.
 * The ProfileView callbacks then fill the screen: showPersonInfo sets the avatar, name,
 * city-and-age line and a messaging link, and showForumItems fills the post list or reveals the
 * no-posts panel. Without a user id no presenter is created and the views keep their layout
 * defaults.
 */
package ru.lanlatix.diary.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import org.jetbrains.anko.a.a.onClick
import ru.lanlatix.diary.Helper.Forum.ForumAdapter
import ru.lanlatix.diary.Helper.Forum.ForumItem
import ru.lanlatix.diary.Helper.Messages.MessageManager
import ru.lanlatix.diary.Person.PersonInfo
import ru.lanlatix.diary.R
import ru.lanlatix.diary.R.id as ViewIds
import ru.lanlatix.diary.presenter.ProfilePresenter
import ru.lanlatix.diary.support.formatAge
import ru.lanlatix.diary.support.CircleTransform
import ru.lanlatix.diary.view.ProfileView

class UserProfileActivity : AppCompatActivity(), ProfileView {

    /**
     * Produces a city followed by ", " and then formatAge(age). Age 0 counts as unknown and is
     * skipped, so with age 0 the text ends in ", ". A blank city with a nonzero age gives only the
     * age text.
     */
    private fun describeUser(info: PersonInfo): String {
        var result = ""
        if (info.city.isNotBlank()) {
            result += "${info.city}, "
        }
        if (info.age != 0)
            result += formatAge(info.age)
        return result
    }

    private fun openAvatarPhoto(info: PersonInfo) {
        // Values of length 0 or 1 name a bundled drawable rather than a URL (see loadAvatar), so
        // there is nothing to open for them.
        if (info.avatarUrl.length > 1) {
            val intent = Intent(this, PhotoShowActivity::class.java)
            intent.putExtra("url", info.avatarUrl)
            startActivity(intent)
        }
    }

    private fun openMessages(info: PersonInfo) {
        MessageManager(this).openOrCreateChat(info.id, info.name)
    }

    private fun loadAvatar(info: PersonInfo) {
        if (info.avatarUrl.length < 2) {
            // A short value picks a drawable by name, e.g. "3" looks up nophoto3. getIdentifier
            // returns 0 when no drawable of that name exists.
            val resId = resources.getIdentifier("nophoto${info.avatarUrl}", "drawable", packageName)
            Picasso.get().load(resId).placeholder(R.drawable.no_photo).transform(CircleTransform()).into(findViewById<ImageView>(ViewIds.imageViewAvatar))
        } else {
            Picasso.get().load(info.avatarUrl).transform(CircleTransform()).into(findViewById<ImageView>(ViewIds.imageViewAvatar))
            // The tap-to-open listener is attached only for network avatars, so a bundled
            // placeholder image does not react to taps.
            findViewById<ImageView>(ViewIds.imageViewAvatar).onClick {
                openAvatarPhoto(info)
            }
        }
    }

    private fun setupPostList(list: List<ForumItem>) {
        findViewById<RecyclerView>(ViewIds.recyclerUserPosts).apply {
            layoutManager = LinearLayoutManager(this@UserProfileActivity)
            val forumAdapter = ForumAdapter(this@UserProfileActivity, null)
            forumAdapter.setShowMoreButtons(false)
            adapter = forumAdapter
            forumAdapter.addItems(list)
        }
    }

    private fun showNoPosts() {
        findViewById<ConstraintLayout>(ViewIds.noPostsLayout).visibility = View.VISIBLE
    }

    override fun showPersonInfo(info: PersonInfo) {
        loadAvatar(info)
        findViewById<TextView>(ViewIds.textViewName).text = info.name
        findViewById<TextView>(ViewIds.textViewDescr).text = describeUser(info)
        // The listener is set again each time info is shown, and setOnClickListener replaces any
        // earlier one.
        findViewById<TextView>(ViewIds.textViewPrivate).onClick {
            openMessages(info)
        }
    }

    override fun showForumItems(list: List<ForumItem>?) {
        // Only a null list shows the no-posts panel. An empty non-null list still goes to
        // setupPostList and gives an empty list with the panel hidden.
        list?.let {
            setupPostList(it)
        } ?: showNoPosts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        findViewById<ConstraintLayout>(ViewIds.backButtonProfile).onClick {
            finish()
        }
        // The panel starts hidden and becomes visible only when showNoPosts runs.
        findViewById<ConstraintLayout>(ViewIds.noPostsLayout).visibility = View.GONE
        // Without a user_id extra no presenter is created, so nothing is loaded.
        intent.getStringExtra("user_id")?.let {
            ProfilePresenter(this, this, it)
        }
    }
}
