package com.fr.fs.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * One lock object an id, shared by the threads that work on that id at the same time.
 * A thread takes the lock of an id with getIDLock and gives it back with releaseIDLock.
 */
public class IDLockCreator {

    private final Map<Long, Object> locks = new HashMap<Long, Object>();
    private final Map<Long, Integer> users = new HashMap<Long, Integer>();
    private final ThreadLocal<Long> current = new ThreadLocal<Long>();

    public synchronized Object getIDLock(long id) {
        Long key = Long.valueOf(id);
        Object lock = locks.get(key);
        if (lock == null) {
            lock = new Object();
            locks.put(key, lock);
        }
        Integer count = users.get(key);
        users.put(key, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        current.set(key);
        return lock;
    }

    public synchronized void releaseIDLock() {
        Long key = current.get();
        if (key == null) {
            return;
        }
        current.remove();
        int count = users.get(key).intValue() - 1;
        if (count == 0) {
            users.remove(key);
            locks.remove(key);
        } else {
            users.put(key, Integer.valueOf(count));
        }
    }
}
