package ru.lanlatix.diary.Helper.Messages;

import androidx.annotation.Keep;

import java.io.Serializable;

import ru.lanlatix.diary.Helper.Chat.ChatMessage;

@Keep
public class MessageItem implements Serializable {
    String idMessage;
    ChatMessage lastMessage;
    String idOtherUser;
    String nameOther;

    int unredCount;

    public MessageItem() {
    }

    public String getIdMessage() {
        return idMessage;
    }

    public String getIdOtherUser() {
        return idOtherUser;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public String getNameOther() {
        return nameOther;
    }

    public int getUnredCount() {
        return unredCount;
    }

    public void setIdMessage(String idMessage) {
        this.idMessage = idMessage;
    }

    public void setIdOtherUser(String idOtherUser) {
        this.idOtherUser = idOtherUser;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setNameOther(String nameOther) {
        this.nameOther = nameOther;
    }

    public void setUnredCount(int unredCount) {
        this.unredCount = unredCount;
    }

    //new Message (first)
    public MessageItem(String idMessage, ChatMessage lastMessage, String nameOther) {
        this.idMessage = idMessage;
        this.lastMessage = lastMessage;
        this.unredCount = 0;
        this.nameOther = nameOther;
    }
}
