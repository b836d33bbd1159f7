/*
 * Loads forum posts from Firestore into a ForumAdapter, newest first, in pages of pageSize. The
 * serverTime of the last fetched post is kept as the cursor for the next page. setupList must be
 * called first, because it creates the adapter that loadPosts and updatePost use. The loading flag
 * stops a second query from starting while one is in flight. Each page drops posts by blocked
 * users. A refreshed page 0 is reordered by ForumArranger before it is shown.
 */
package ru.lanlatix.diary.Helper.Forum;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lanlatix.diary.Singleton;

public class ForumLoader {
    RecyclerView recyclerView;
    String logTag = "for_help";
    ForumAdapter adapter;
    int pageSize = 30;
    Activity activity;
    /**
     * This is the cursor for startAfter. While it is null, the next load clears the list and
     * starts from the newest post.
     */
    Date lastServerTime;
    /**
     * Set before a query starts and cleared when it completes or when the device is offline, so
     * repeated scroll or refresh triggers cannot overlap.
     */
    boolean loading = false;
    Fragment fragment;
    SwipeRefreshLayout refreshLayout;

    public ForumLoader(RecyclerView recyclerView, Activity activity, Fragment fragment, SwipeRefreshLayout refreshLayout) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Requires setupList to have run, since adapter is null until then.
     */
    public void updatePost(String postId, int commentCount, int rating) {
        adapter.updatePost(postId, commentCount, rating);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void setupList() {
        adapter = new ForumAdapter(activity, fragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * page selects the feed, not a page number: 2 restricts the query to the current user's own
     * posts, and 0 with refreshAll gets arranged. refreshAll restarts from the top.
     */
    public void loadPosts(int page, final boolean refreshAll) {
        if (isNetworkAvailable()) {
            if (!loading) {
                loading = true;

                Query ref = FirebaseFirestore.getInstance().collection("forum").orderBy("serverTime", Query.Direction.DESCENDING);

                Log.d(logTag, "position " + String.valueOf(page));
                if (page == 2) {
                    ref = ref.whereEqualTo("userId", Singleton.getInstance().getCurrentUser().getId());
                }

                // On a refresh or the first load the list is emptied before the query. Otherwise
                // the query continues after the last loaded post's time.
                if (refreshAll || lastServerTime == null) {
                    adapter.clear();
                } else {
                    ref = ref.startAfter(lastServerTime);
                    Log.d(logTag, "added more, LASTTIME=" + lastServerTime);
                }
                ref = ref.limit(pageSize);
                ref.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        Log.d(logTag, "complete " + task.isComplete() + " success " + task.isSuccessful());
                        // An empty or failed result leaves both the cursor and the list unchanged.
                        if (task.isSuccessful() && task.getResult().size() > 0) {
                            List<ForumItem> list = new ArrayList<>();
                            // The cursor comes from the last document before blocked posts are
                            // filtered out, so a page made entirely of blocked posts still moves
                            // the cursor forward.
                            lastServerTime = task.getResult().getDocuments().get(task.getResult().size() - 1).toObject(ForumItem.class).getServerTime();
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                Log.d(logTag, doc.toString());
                                ForumItem post = doc.toObject(ForumItem.class);
                                post.setPostId(doc.getId());

                                // Blocked authors are dropped here, so a page can add fewer than
                                // pageSize items.
                                if (!Singleton.getInstance().getBlockList().isBlocked(post.userId)) {
                                    list.add(post);
                                }

                            }
                            // Only a full refresh of page 0 is reordered; appended pages keep
                            // their serverTime order.
                            if (refreshAll && page == 0) {
                                ForumArranger arranger = new ForumArranger();
                                list = arranger.arrange(list);
                            }
                            adapter.addItems(list);
                        }
                        // Reached only on completion; an empty or failed result still clears loading
                        // and the refresh spinner.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only logs the error. The completion listener above also runs on failure
                        // and resets loading and the spinner.
                        Log.d(logTag, e.getMessage());
                    }
                });
            }
        } else {
            // Offline, no query is sent. The flag and the refresh spinner are reset so a later
            // attempt can proceed.
            Snackbar.make(recyclerView, "Проблема с доступом в интернет", Snackbar.LENGTH_LONG).show();

            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

}
