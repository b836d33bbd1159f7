/*
 * Shows forum posts in a list with one tab per category from a string array, handing loading,
 * refreshing and paging to a ForumLoader built over the list and the refresh view. Selecting a tab
 * or pulling to refresh reloads from the start, reaching the end of the list loads more for the
 * selected tab, and results from the add-post or post screens trigger a reload or a single post
 * update. A floating button opens the add-post screen only when the loader reports network access,
 * and a tip points at that button whenever the fragment becomes visible.
 */
package ru.lanlatix.diary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import ru.lanlatix.diary.Activities.AddPostActivity;
import ru.lanlatix.diary.Helper.Forum.ForumLoader;
import ru.lanlatix.diary.R;

public class ForumFragment extends Fragment {

    TabLayout tabLayout;
    RecyclerView recyclerView;
    ForumLoader postsManager;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addPostButton;
    String logTag = "forum_tag";

    void openAddPost() {
        if (postsManager.isNetworkAvailable()) {
            Intent i = new Intent(getActivity(), AddPostActivity.class);
            // Request code 2222 is sent, but onActivityResult branches only on the result code.
            startActivityForResult(i, 2222);
        } else Snackbar.make(
                recyclerView, "Проблема с доступом к интернету", Snackbar.LENGTH_LONG
        ).show();

    }

    void showShareTip() {
        ShowcaseConfig singleConfig = new ShowcaseConfig();
        singleConfig.setDelay(300L);
        singleConfig.setShapePadding(100);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "8888");
        sequence.setConfig(singleConfig);

        sequence.addSequenceItem(
                addPostButton,
                "Нажмите на эту кнопку, чтобы поделиться своими мыслями или задать вопрос нашему сообществу",
                "Я попробую"
        );
        sequence.start();
    }

    void loadTab(int pos) {
        Log.d(logTag, "pos " + pos);

        // Passes true, as the new-post reload does, while paging at the end of the list passes
        // false.
        postsManager.loadPosts(pos, true);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        recyclerView = getActivity().findViewById(R.id.recyclerView);
        swipeRefresh = getActivity().findViewById(R.id.swipeRefresh);
        // setupList is called before the first loadTab below.
        postsManager = new ForumLoader(recyclerView, getActivity(), ForumFragment.this, swipeRefresh);
        postsManager.setupList();

        // Tab positions follow this array's order, and that position is what gets passed to the
        // loader.
        String[] tabNames = getResources().getStringArray(R.array.spinner_forum);
        for (String tabName : tabNames) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabName);
            tabLayout.addTab(tab);
        }
        // Only a newly selected tab loads; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        addPostButton = getActivity().findViewById(R.id.floatingActionButton);

        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPost();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // reached the bottom: load the next page of the selected tab
                if (!recyclerView.canScrollVertically(1)) {

                    Log.d(logTag, "cannot scroll vertically");

                    // Runs on every scroll-state change, so each change while the list cannot
                    // scroll further down requests another page.
                    postsManager.loadPosts(tabLayout.getSelectedTabPosition(), false);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTab(tabLayout.getSelectedTabPosition());
            }
        });

        // The first tab became selected when it was added, before the listener was registered, so
        // it is loaded explicitly here.
        loadTab(0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, requestCode + " " + resultCode);

        // 3333 reloads the selected tab from the start; 1111 carries a post id with new counts,
        // and a missing count or rating falls back to 0.
        if (resultCode == 3333) {
            postsManager.loadPosts(tabLayout.getSelectedTabPosition(), true);
        }

        if (resultCode == 1111) {
            // update the post with the returned comment count and rating
            String id = data.getStringExtra("id");
            int commentCount = data.getIntExtra("comment_count", 0);
            int rating = data.getIntExtra("rating", 0);
            postsManager.updatePost(id, commentCount, rating);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(logTag, "onHiddenChanged " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(logTag, "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            showShareTip();

        }
    }
}
