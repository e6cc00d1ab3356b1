// Stand-in for the maker's user-tag library (com.drarania.usertag), which no registry serves: it
// holds the user's tags and tells its listeners when they change.
package com.drarania.usertag;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LearningsUserTag {
    private static volatile UserTagData sUserTagData;
    private static final List<UserTagUpdateListener> sListeners = new CopyOnWriteArrayList<>();

    /**
     * Null until tags have arrived.
     */
    public static UserTagData getUserTagData() {
        return sUserTagData;
    }

    public static void addUserTagUpdateListener(UserTagUpdateListener listener) {
        sListeners.add(listener);
    }

    /**
     * Where the library's tag update arrives: stores the tags and tells every listener.
     */
    public static void updateUserTagData(UserTagData userTagData) {
        sUserTagData = userTagData;
        for (UserTagUpdateListener listener : sListeners) {
            listener.onUserTagUpdate(userTagData);
        }
    }

    public interface UserTagUpdateListener {
        void onUserTagUpdate(UserTagData userTagData);
    }
}
