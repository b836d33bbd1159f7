/*
 * Keeps a live, newest-first list of the current user's dialogs from Firestore and pushes every
 * change to the app's fragments as broadcasts. onStartCommand takes userId, blackList and the
 * notification flag, then starts the snapshot listener and a control receiver once each. Each
 * snapshot change goes through updateMessageList, which reorders the shared messages list and
 * broadcasts the item with its old and new positions. Control broadcasts can toggle notifications,
 * silence one dialog, or request the whole list. onTaskRemoved schedules a restart that carries
 * the same start extras.
 */
package ru.lanlatix.diary.Services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;

import ru.lanlatix.diary.Helper.Messages.MessageItem;
import ru.lanlatix.diary.R;
import ru.lanlatix.diary.SplashActivity;

public class PrivateMessageService extends Service
{
    /**
     * Handle of the snapshot listener. Non-null means loading has started, so later starts do not
     * attach a second listener; onDestroy removes it.
     */
    ListenerRegistration listener;
    FirebaseFirestore firestore;
    /**
     * Dialogs seen so far, ordered by last-message server time with the newest first.
     * updateMessageList keeps at most one entry per message id.
     */
    ArrayList<MessageItem> messages;
    /**
     * Document ids whose additions and changes are ignored; removals are not filtered by this
     * list.
     */
    ArrayList<String> blackList;
    BroadcastReceiver receiver;
    String userId;
    boolean notificationEnabled;
    /**
     * Query limit, so only the 10 dialogs with the latest last-message times are watched.
     */
    int pageSize = 10;
    /**
     * silencedId is the dialog that must not raise notifications; activeMessageId is the dialog
     * notified last, which is the one on screen because every notification reuses one id.
     */
    String logTag = "pr_mes_ser",silencedId = "",activeMessageId = "";

    /**
     * Each extra is handled on its own, so one broadcast can carry several commands; a missing
     * notification extra leaves the flag as it was.
     */
    private void handleBroadcast(Intent intent)
    {
        Log.d(logTag,"broadcastReceived ");
        if (intent.hasExtra("notification"))
        {
            notificationEnabled = intent.getBooleanExtra("notification",false);
        }
        if (intent.hasExtra("idSilence"))
        {
            silencedId = intent.getStringExtra("idSilence");
            // Cancelling is needed only when the silenced dialog is the one currently shown;
            // cancelAll removes every notification this app has posted.
            if (activeMessageId.equals(silencedId))
            {
                cancelNotifications();
            }
        }
        if (intent.hasExtra("getList"))
        {
            sendMessageList();
        }
    }

    private void cancelNotifications()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void sendMessageList()
    {
        // The reply goes to the fragments' action, and setPackage keeps it inside this app; the
        // whole list travels as one extra.
        Intent intent = new Intent("ru.lanlatix.diary.Fragments");
        intent.setPackage(getPackageName());
        intent.putExtra("list",messages);
        sendBroadcast(intent);
    }

    /**
     * Removes any earlier entry with the same message id, then reinserts the item by time unless
     * removing, and broadcasts both positions. Example with times [50,30,10]: an existing item at
     * 30 updated to 60 is removed (deletedPos 1), then inserted at 0, giving [60,50,10].
     */
    void updateMessageList(MessageItem item,boolean removing)
    {
        if (messages == null) messages = new ArrayList<>();
        int addedPos = 0,deletedPos = -1;

        // drop the previous copy of this dialog, if there is one
        for(int pos = 0; pos < messages.size(); pos++)
        {
            if (messages.get(pos).getIdMessage().equals(item.getIdMessage()))
            {
                messages.remove(pos);
                deletedPos = pos;
                break;
            }
        }

        if (!removing)
        {
            // On an empty list the item is simply added and addedPos keeps its initial 0.
            if (messages.size() != 0)
            {
                // keep the list ordered newest first
                boolean inserted = false;
                for(int pos = 0; pos < messages.size(); pos++)
                {
                    // The first entry that is not newer marks the slot. Using "<=" puts the new
                    // item ahead of entries with the same time; for [50,30,10] and 40 it lands at
                    // 1.
                    if (messages.get(pos).getLastMessage().getServerTime().getTime() <= item.getLastMessage().getServerTime().getTime())
                    {
                        messages.add(pos,item);
                        addedPos = pos;
                        inserted = true;
                        break;
                    }
                }
                // Older than every entry, e.g. 5 against [50,30,10], so it goes last and addedPos
                // becomes 3.
                if (!inserted)
                {
                    messages.add(item);
                    addedPos = messages.size() - 1;
                }
            }
            else messages.add(item);
        }
        else addedPos = -1;

        Log.d(logTag," addedPos "+String.valueOf(addedPos)+" deletedPos "+String.valueOf(deletedPos));
        for(MessageItem entry:messages) Log.d(logTag,"array "+entry.getLastMessage().getMessage()+" unred "+entry.getUnredCount()+" time "+entry.getLastMessage().getServerTime());
        // deletedPos -1 means the item was not listed before; addedPos -1 means it was removed. A
        // removal of an unknown item still broadcasts with both set to -1.
        Intent intent = new Intent("ru.lanlatix.diary.Fragments");
        intent.setPackage(getPackageName());
        intent.putExtra("item",item);
        intent.putExtra("added",addedPos);
        intent.putExtra("deleted",deletedPos);
        sendBroadcast(intent);
    }

    /**
     * Needs userId already set, since it builds the query path; it also starts a fresh, empty
     * messages list.
     */
    void loadMessages()
    {
        firestore = FirebaseFirestore.getInstance();
        messages = new ArrayList<>();
        Log.d(logTag,"load");

        listener = firestore.collection("users").document(userId).collection("messages").orderBy("lastMessage.serverTime", Query.Direction.DESCENDING).limit(pageSize)
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,@Nullable FirebaseFirestoreException e) {
                        if (queryDocumentSnapshots != null) {
                            // The first snapshot reports every matching document as ADDED, and
                            // later snapshots report only the documents that changed.
                            for (DocumentChange dc: queryDocumentSnapshots.getDocumentChanges()) {
                                MessageItem item = dc.getDocument().toObject(MessageItem.class);
                                item.setIdOtherUser(dc.getDocument().getId());
                                // A document written locally with a pending server timestamp
                                // arrives with a null time; substituting now keeps the ordering
                                // comparisons from failing.
                                if (item.getLastMessage().getServerTime() == null) item.getLastMessage().setServerTime(new Date());

                                Log.d(logTag,"serviceLoad Added " + item.getLastMessage().getMessage());

                                if ((dc.getType() == DocumentChange.Type.ADDED)||(dc.getType() == DocumentChange.Type.MODIFIED))
                                {
                                    if (!blackList.contains(dc.getDocument().getId())) {
                                        updateMessageList(item,false);
                                        // A notification needs all four conditions: the last
                                        // message is from the other user, notifications are on,
                                        // the dialog is not silenced, and it has unread messages.
                                        if (!item.getLastMessage().getIdUser().equals(userId))
                                        {
                                            if (notificationEnabled && !item.getIdMessage().equals(silencedId))
                                            {
                                                if (item.getUnredCount() > 0) showNotification(item.getNameOther(),item.getLastMessage().getMessage(),item.getIdMessage());
                                            }
                                        }
                                    }
                                }

                                // With a limited query, a dialog pushed out of the newest-10
                                // window by newer ones is also reported as REMOVED, so it leaves
                                // the list too.
                                if (dc.getType() == DocumentChange.Type.REMOVED)
                                {
                                    updateMessageList(item,true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Every notification uses id 666, so a new one replaces the previous one. The request-code-0
     * PendingIntent is reused and updated, and tapping it opens SplashActivity asking for the
     * message fragment. It is posted on channel id "mail".
     */
    void showNotification(String name,String message,String idMessage)
    {
        Log.d(logTag,"notification "+message);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("openFragment","message");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Remembered so that a later idSilence for this dialog can cancel the notification on
        // screen.
        activeMessageId = idMessage;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"mail").setSmallIcon(R.drawable.not_mes)
                .setContentTitle(name)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(666,notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag,"onCreate");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag,"service destroy");
        // Both are null-checked because they are created lazily in onStartCommand.
        if (listener != null) listener.remove();
        if (receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag,"start command");
        if (intent != null)
        {
            userId = intent.getStringExtra("userId");
            blackList = new ArrayList<>(intent.getStringArrayListExtra("blackList"));
        }
        // Runs after userId is read, because loadMessages uses it in the collection path.
        if (listener == null) loadMessages();
        if (intent != null && intent.hasExtra("notification"))
        {
            notificationEnabled = intent.getBooleanExtra("notification",false);
        }
        if (receiver == null)
        {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(intent);
                }
            };
            // Registered once and not exported, so only broadcasts from this app on the services
            // action reach handleBroadcast.
            ContextCompat.registerReceiver(this,receiver,new IntentFilter("ru.lanlatix.diary.Services"),ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        Log.d(logTag,"service started notification = "+ String.valueOf(notificationEnabled)+" idSilence = "+silencedId);

        // If the process is killed, the system restarts the service and redelivers the last start
        // intent, which restores userId and blackList.
        return START_REDELIVER_INTENT;
    }

    // schedules a restart of the service shortly after the app task is removed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The extras copy the current state, so the restarted instance listens for the same user
        // with the same blacklist and notification setting.
        Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
        restartIntent.setPackage(getPackageName());
        restartIntent.putExtra("userId",userId);
        restartIntent.putExtra("blackList",blackList);
        restartIntent.putExtra("notification",notificationEnabled);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires about 500 ms later without waking the device; the PendingIntent
        // uses request code 1.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + 500,restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
        Log.d(logTag,"taskRemoved");
    }
}
