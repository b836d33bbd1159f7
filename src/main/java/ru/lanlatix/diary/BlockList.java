package ru.lanlatix.diary;

import ru.lanlatix.diary.Person.UserData;

/** The users whose posts are hidden: the ids in UserData's blackList. */
public class BlockList {

    private final UserData data;

    public BlockList(UserData data) {
        this.data = data;
    }

    public boolean isBlocked(String id) {
        return data.getBlackList().contains(id);
    }
}
