/*
 * Shows the user's conversation list and keeps it in step with broadcasts on the
 * "ru.lanlatix.diary.Fragments" action. It also sends requests and the notification setting out as
 * broadcasts on "ru.lanlatix.diary.Services". On onActivityCreated it looks up the views from the
 * host activity, builds the adapter and sends a first list request. It then wires pull-to-refresh
 * and the notification toggle and registers the receiver that routes every incoming intent to
 * handleBroadcast. That receiver either replaces the whole list or applies one item change, then
 * updates the empty-state layout and the title.
 */
package ru.lanlatix.diary.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import ru.lanlatix.diary.Helper.Messages.MessageAdapter;
import ru.lanlatix.diary.Helper.Messages.MessageItem;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.Singleton;

/**
 * Shows the conversation list fed by broadcasts on "ru.lanlatix.diary.Fragments" and asks for data
 * over "ru.lanlatix.diary.Services"; the receiver is registered in onActivityCreated and removed
 * in onDestroy.
 */
public class MessageFragment extends Fragment{
    /**
     * These view fields are looked up from the host activity in onActivityCreated and stay null
     * until then, so nothing may touch them earlier.
     */
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    MessageAdapter adapter;
    ImageView notificationImage;

    String logTag = "mes_fr";

    /**
     * Kept as a field so the same instance can be unregistered in onActivityCreated and onDestroy;
     * it is null until the first registration.
     */
    BroadcastReceiver receiver;

    /**
     * Handles two intent shapes. An intent with a "list" extra replaces all adapter items and ends
     * the refresh spinner. Any other intent must carry an "item" extra, and its "added"/"deleted"
     * indices say how to change that one entry.
     */
    private void handleBroadcast(Intent intent){
        if(intent.hasExtra("list")){
            // The serialized list is copied into a new ArrayList before it goes to the adapter.
            ArrayList<MessageItem> list = new ArrayList<>((ArrayList)intent.getSerializableExtra("list"));
            adapter.setItems(list);
            refreshLayout.setRefreshing(false);
        }else{
            MessageItem item = (MessageItem) intent.getSerializableExtra("item");

            // A missing index reads as -1 and means "not this operation". An intent with deleted=2
            // and added=0 removes the item first and then inserts it at position 0, which moves it
            // to the top; the removal must come first.
            int added = intent.getIntExtra("added",-1);
            int deleted = intent.getIntExtra("deleted",-1);

            Log.d(logTag,"got broadcast "+item.getLastMessage().getMessage()+" unRed "+item.getUnredCount()
            +" added="+added+" deleted="+deleted);
            if (deleted >-1){
                adapter.removeItem(item);
            }
            if(added>-1){
                adapter.addItem(item,added);
            }
        }

        // The broadcast can arrive while the fragment has no activity, so the view updates after
        // this point are skipped in that case.
        if(getActivity()!=null){
            // The "no messages" layout is shown only when the adapter holds no messages, and it is
            // recomputed after every broadcast.
            if(adapter.getMessageCount()>0){
                getActivity().findViewById(R.id.noMessageLayout).setVisibility(View.GONE);
            }else {
                getActivity().findViewById(R.id.noMessageLayout).setVisibility(View.VISIBLE);
            }

            // The title shows a warning while offline and is set back once the network returns.
            if(!isNetworkAvailable()){
                TextView viewProblem = getActivity().findViewById(R.id.textView15);
                String info="Проблемы с интернетом";
                viewProblem.setText(info);
            }else ((TextView) getActivity().findViewById(R.id.textView15)).setText("Сообщения");
        }
    }

    /**
     * The icon changes first, then the setting is saved, then it is broadcast. The save must come
     * before sendNotificationState, because that method reads the value back from the stored
     * settings rather than taking the parameter.
     */
    private void toggleNotifications(boolean state){
        updateNotificationIcon(state);
        Singleton.getInstance().getSettings(getContext()).setNotificationsEnabled(state);
        Singleton.getInstance().saveSettings(Singleton.getInstance().getSettings(getContext()),getContext());
        sendNotificationState();

        if(state){
            Snackbar.make(recyclerView,"Оповещения включены",Snackbar.LENGTH_SHORT).show();
        }else{
            Snackbar.make(recyclerView,"Оповещения выключены",Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when there is an active network that is connected or connecting; a null active
     * network means offline. It needs an attached activity.
     */
    public boolean isNetworkAvailable (){
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo!=null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Sends a request for the full list. Only a broadcast that carries "list" stops the refresh
     * spinner.
     */
    void requestMessageList(){
        Intent intent = new Intent("ru.lanlatix.diary.Services");
        intent.putExtra("getList",true);
        getActivity().sendBroadcast(intent);
    }

    void sendNotificationState(){
        Intent intent = new Intent("ru.lanlatix.diary.Services");
        intent.putExtra("notification",Singleton.getInstance().getSettings(getActivity()).isNotificationsEnabled());
        getActivity().sendBroadcast(intent);
    }

    void updateNotificationIcon(boolean notificationState){
        if(notificationState){
            notificationImage.setImageResource(R.drawable.ic_notifications_active_black_24dp);
        } else{
            notificationImage.setImageResource(R.drawable.ic_notifications_off_black_24dp);
        }
    }

    /**
     * The adapter is created and attached before the request is sent, so any list broadcast that
     * follows has an adapter to fill. recyclerView must already be assigned.
     */
    public void initList(){

        adapter = new MessageAdapter(getActivity(),this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        requestMessageList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than the fragment's own view, so these IDs
        // must exist in the activity's current hierarchy.
        refreshLayout = getActivity().findViewById(R.id.swipeRefreshLayoutMessage);
        recyclerView = getActivity().findViewById(R.id.recyclerMessage);

        initList();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down;
                // reaching the bottom is only logged.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d(logTag,"cannot scroll vertically");
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends a fresh list request; the spinner keeps running until a
                // "list" broadcast clears it in handleBroadcast.
                requestMessageList();

            }
        });

        notificationImage = getActivity().findViewById(R.id.imageViewNotification);
        updateNotificationIcon(Singleton.getInstance().getSettings(getActivity()).isNotificationsEnabled());
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the stored setting, not of the icon, so the two
                // cannot drift apart through this listener.
                toggleNotifications(!Singleton.getInstance().getSettings(getActivity()).isNotificationsEnabled());
            }
        });

        // A recreated view registers again: the receiver of the view before goes.
        if(receiver!=null) getActivity().unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               handleBroadcast(intent);
            }
        };
        // The receiver is registered on the activity as not exported, so broadcasts from other
        // apps are not delivered to it.
        ContextCompat.registerReceiver(getActivity(),receiver,new IntentFilter("ru.lanlatix.diary.Fragments"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_message,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it is removed from there as well; the
        // null check covers a fragment destroyed before onActivityCreated ran.
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }
}
