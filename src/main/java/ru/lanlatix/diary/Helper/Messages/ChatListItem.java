package ru.lanlatix.diary.Helper.Messages;

import ru.lanlatix.diary.Helper.Chat.ChatMessage;

public class ChatListItem {
    ChatMessage lastMessage;
    String idOtherUser;
    String idMessage;

    public ChatListItem() {
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public String getIdMessage() {
        return idMessage;
    }

    public String getIdOtherUser() {
        return idOtherUser;
    }

    public ChatListItem(ChatMessage lastMessage, String idOtherUser, String idMessage) {
        this.lastMessage = lastMessage;
        this.idOtherUser = idOtherUser;
        this.idMessage = idMessage;
    }
}
