/*
 * Shows a forum feed in a RecyclerView, with posts and native ad slots drawn from one list of
 * FeedEntry objects. Entries typed "post" use the post layout and every other type uses the ad
 * layout; addItems appends posts and then keeps ad entries at positions 2 and 8. Binding a post
 * fills its text, looks up the author in the Singleton cache, and otherwise fetches the author
 * from the Firestore "users" collection and adds it to that cache. Like and dislike taps go
 * through the shared UserData, and updatePost writes a post's comment count and rating back into
 * the list.
 */
package ru.lanlatix.diary.Helper.Forum;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeImageAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.lanlatix.diary.Activities.PostActivity;
import ru.lanlatix.diary.Activities.UserProfileActivity;
import ru.lanlatix.diary.Person.PersonInfo;
import ru.lanlatix.diary.Person.UserData;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;
import ru.lanlatix.diary.support.DateFormatter;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for every Log call in this adapter, including each bind and each author fetch.
     */
    String logTag = "rec_tag_forum";
    Activity activity;
    /**
     * May be null; then a tapped post is opened from the activity instead of the fragment.
     */
    Fragment fragment;
    /**
     * When false, binding hides each post's more button instead of wiring it to the author's
     * profile.
     */
    private boolean showMoreButtons = true;

    /**
     * Ad entries hold a null ForumItem, so code that reads getForumItem() must skip them or check
     * the view type first.
     */
    private ArrayList<FeedEntry> items = new ArrayList<FeedEntry>();

    public ForumAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }


    /**
     * Starts a new native ad request on each bind of an ad row, so a recycled ad holder gets a
     * fresh ad each time it is shown.
     */
    private void loadAd(final AdViewHolder holder) {

        // Every loaded ad kind goes into the same banner view of the holder given to loadAd.
        final NativeAdLoader.OnImageAdLoadListener listener = new NativeAdLoader.OnImageAdLoadListener() {
            @Override
            public void onAppInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {

                holder.adView.setAd(nativeAppInstallAd);

            }

            @Override
            public void onContentAdLoaded(final NativeContentAd nativeContentAd) {
                holder.adView.setAd(nativeContentAd);
            }

            @Override
            public void onImageAdLoaded(final NativeImageAd nativeImageAd) {
                holder.adView.setAd(nativeImageAd);

            }

            // A failed load leaves the banner showing whatever it had before.
            @Override
            public void onAdFailedToLoad(final AdRequestError adRequestError) {
            }
        };
        final String adUnitId = "YANDEX_AD_UNIT_ID";
        final NativeAdLoaderConfiguration configuration =
                new NativeAdLoaderConfiguration.Builder(adUnitId, true).setImageSizes("large").build();
        final NativeAdLoader nativeAdLoader = new NativeAdLoader(activity, configuration);
        nativeAdLoader.setNativeAdLoadListener(listener);
        final AdRequest adRequest = AdRequest.builder().build();
        nativeAdLoader.loadAd(adRequest);

    }


    /**
     * Fills a post row and sets its click handlers; the row's like and dislike state comes from
     * the shared UserData.
     */
    private void bindItem(RecyclerView.ViewHolder viewHolder, final ForumItem forumItem) {
        final ForumItemViewHolder holder = (ForumItemViewHolder) viewHolder;
        holder.title.setText(forumItem.getTitle());
        holder.text.setText(forumItem.getText());
        // Concatenating an empty string turns the int rating into text, since setText with an int
        // would be read as a resource id.
        holder.rating.setText(forumItem.getRating() + "");
        // Category 0 shows no theme; the text is cleared so a recycled holder drops its old one.
        if (forumItem.getCategory() > 0)
            holder.theme.setText(activity.getResources().getStringArray(R.array.spinner_new_post)[forumItem.getCategory()]);
        else holder.theme.setText("");
        DateFormatter dateFormatter = new DateFormatter();
        // The post's server time is shown as a relative time.
        holder.time.setText(dateFormatter.formatRelativeTime(forumItem.getServerTime()));
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The tag records which author this holder currently shows, and the Firestore callback
        // below checks it.
        holder.itemView.setTag(forumItem.getUserId());
        // A cached author is bound at once, with no network call.
        if (findPerson(forumItem.getUserId()) != null) {
            bindAuthor(holder, findPerson(forumItem.getUserId()));
        } else {
            // The holder may have been recycled for another post by the time the fetch completes:
            // the author is bound only while the holder still shows one of this author's posts.
            firestore.collection("users").document(forumItem.getUserId()).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(final Task<DocumentSnapshot> task) {
                            // A missing user document is logged and leaves the name and avatar as
                            // they were.
                            if (task.isSuccessful() && task.getResult().exists()) {
                                final PersonInfo person = task.getResult().toObject(PersonInfo.class);
                                // Caching the author lets later binds of this author's posts skip
                                // the fetch.
                                Singleton.getInstance().addPerson(person);
                                Log.d(logTag, "person from DB " + person.getName());
                                if (forumItem.getUserId().equals(holder.itemView.getTag())) bindAuthor(holder, person);
                            } else {
                                Log.d(logTag, "person from DB failed " + forumItem.getUserId());
                            }
                        }
                    });
        }
        holder.commentCount.setText(forumItem.getCommentCount() + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(activity, PostActivity.class);
                // Passes the whole ForumItem to PostActivity under the "post" key.
                intent.putExtra("post", forumItem);
                if (fragment != null) {
                    // When a fragment is present, request code 22 sends PostActivity's result to
                    // that fragment's onActivityResult.
                    fragment.startActivityForResult(intent, 22);
                } else {
                    activity.startActivity(intent);
                }
            }
        });
        if (showMoreButtons) {
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openUserProfile(forumItem.getUserId());
                }
            });
        } else {
            // Only visibility is changed here, and this branch does not set the view back to
            // visible.
            holder.moreButton.setVisibility(View.GONE);
        }

        // Every bind fades the row in, including rows that are only being recycled while
        // scrolling.
        fadeIn(holder.itemView);


        // Both filters are cleared first so a recycled holder does not keep the previous post's
        // highlight.
        holder.dislikeButton.clearColorFilter();
        holder.likeButton.clearColorFilter();

        final UserData userData = Singleton.getInstance().getUserData();
        // 1 marks a like, which tints the like button; -1 marks a dislike, which tints the dislike
        // button; 0 leaves both plain.
        final int current = userData.getLiked(forumItem.getPostId());
        switch (current) {
            case 0:
                break;
            case 1:
                holder.likeButton.setColorFilter(activity.getResources().getColor(R.color.calendar_ovu));
                break;
            case -1:
                holder.dislikeButton.setColorFilter(activity.getResources().getColor(R.color.calendar_period));
                break;
        }

        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final UserData userData = Singleton.getInstance().getUserData();
                // setLike gets the buttons and the rating view and returns whether the vote was
                // taken. The local rating is bumped only then, so a later rebind shows the new
                // count.
                final boolean accept = userData.setLike(activity, forumItem.getPostId(), 1, holder.likeButton, holder.dislikeButton, holder.rating);
                if (accept) {
                    forumItem.rating++;
                }
            }
        });

        holder.dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final UserData userData = Singleton.getInstance().getUserData();
                final boolean accept = userData.setLike(activity, forumItem.getPostId(), -1, holder.likeButton, holder.dislikeButton, holder.rating);
                if (accept) {
                    // Lowers the rating held in memory, so a post rated 5 is shown as 4 when its
                    // row is bound again.
                    forumItem.rating--;
                }
            }
        });

    }


    /**
     * Reads only the Singleton cache and returns whatever it holds for this id, so a miss makes
     * bindItem query Firestore.
     */
    PersonInfo findPerson(final String userId) {
        return Singleton.getInstance().getPerson(userId);
    }

    /**
     * Applies counts returned from a post screen. The loop does not stop at the first match, so
     * every entry with this postId is updated and redrawn.
     */
    public void updatePost(final String postId, final int commentCount, final int rating) {
        int position = 0;
        for (final FeedEntry feedEntry : items) {
            if (feedEntry.getForumItem() == null) {
                continue;
            }
            if (feedEntry.getForumItem().getPostId().equals(postId)) {
                // The position is found again with indexOf because the for-each loop keeps no
                // index.
                position = items.indexOf(feedEntry);
                items.get(position).getForumItem().setCommentCount(commentCount);
                items.get(position).getForumItem().setRating(rating);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Plays a 500 ms fade from fully transparent to fully opaque.
     */
    void fadeIn(final View view) {
        final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        view.startAnimation(fadeIn);
    }

    void bindAuthor(final ForumItemViewHolder holder, final PersonInfo person) {
        holder.name.setText(person.getName());
        // An avatar value shorter than two characters names a bundled drawable: "3" gives
        // "nophoto3", and an empty value gives "nophoto". A longer value is loaded as a URL.
        if (person.getAvatarUrl().length() < 2) {
            final int resourceId = activity.getResources().getIdentifier("nophoto" + person.getAvatarUrl(), "drawable", activity.getPackageName());
            final RequestCreator request = Picasso.get().load(resourceId);
            // If that drawable cannot be loaded, Picasso shows no_photo instead.
            request.error(R.drawable.no_photo);
            request.into(holder.avatar);
        } else {
            Picasso.get().load(person.getAvatarUrl()).into(holder.avatar);
        }
    }

    public void setShowMoreButtons(final boolean showMoreButtons) {
        this.showMoreButtons = showMoreButtons;
    }

    void openUserProfile(final String userId) {
        final Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // View type 1 means a post; 2 covers every other entry type, which addItems only creates
        // as "advert".
        return "post".equals(items.get(position).getType()) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Chooses by the holder's view type, so an ad row never reaches bindItem with its null
        // ForumItem.
        if (holder.getItemViewType() == 2) {
            loadAd((AdViewHolder) holder);
        } else {
            bindItem(holder, items.get(position).getForumItem());
        }


        Log.d(logTag, "onBindViewHolder pos " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only view types 1 and 2 come from getItemViewType, so the else branch creates the ad
        // holder.
        if (viewType == 1) {

            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.forum_item, viewGroup, false);
            viewHolder = new ForumItemViewHolder(view);

        } else {

            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.native_ads_item, viewGroup, false);
            viewHolder = new AdViewHolder(view);

        }

        return viewHolder;
    }

    /**
     * Appends posts and then places ads. With an empty list of 10 posts: an ad is inserted at 2
     * (11 entries), then, because entry 8 is a post, another at 8 (12 entries). On later calls, an
     * ad already at either index is not duplicated.
     */
    public void addItems(final List<ForumItem> items) {
        final List<FeedEntry> list = new ArrayList<FeedEntry>();
        for (final ForumItem item : items) {
            // Null posts are dropped before the list is built, so inserted positions count only
            // real posts.
            if (item == null) {
                continue;
            }
            list.add(new FeedEntry("post", item));
        }
        this.items.addAll(list);
        // The range starts at the old size: adding 5 posts to 7 entries notifies positions 7 to
        // 11.
        notifyItemRangeInserted(this.items.size() - list.size(), list.size());
        // The ad goes in only once there are more than three entries, so a short feed has no ad
        // row.
        if (this.items.size() > 3) {
            if (!this.items.get(2).getType().equals("advert")) {
                this.items.add(2, new FeedEntry("advert", null));
                notifyItemInserted(2);
            }
        }
        // An ad at 8 may come from a later batch, for example when the first batch leaves fewer
        // than ten entries.
        if (this.items.size() > 9) {
            if (!this.items.get(8).getType().equals("advert")) {
                this.items.add(8, new FeedEntry("advert", null));
                notifyItemInserted(8);
            }
        }
    }

    /**
     * Removes posts and ads alike, so a following addItems places ads at 2 and 8 again.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ForumItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView title;
        public TextView text;
        public TextView theme;
        public TextView rating;
        public TextView time;
        public TextView commentCount;
        public CircleImageView avatar;
        public ImageView likeButton;
        public ImageView dislikeButton;
        public ImageView moreButton;

        public ForumItemViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.textViewName);
            title = view.findViewById(R.id.textViewTitle);
            text = view.findViewById(R.id.textViewText);
            theme = view.findViewById(R.id.textViewTheme);
            rating = view.findViewById(R.id.textViewRating);
            time = view.findViewById(R.id.textViewTime);
            commentCount = view.findViewById(R.id.textViewCommentCount);
            avatar = view.findViewById(R.id.imageViewAva);
            likeButton = view.findViewById(R.id.imageViewLike);
            dislikeButton = view.findViewById(R.id.imageViewDisLike);
            moreButton = view.findViewById(R.id.imageViewMore);
        }
    }

    /**
     * Holds the native banner that loadAd fills; ad rows have no other bound views.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private NativeBannerView adView;

        public AdViewHolder(final View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.native_ad);
        }
    }

}
