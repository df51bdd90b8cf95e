package com.fr.web.core.actions.user;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The designers signed in to the server, each known by the id it was given, and the files each holds the lock of.
 */
public class UserContext {

    private final Map<String, Authentication> users = new HashMap<String, Authentication>();
    private final Map<String, String> lockOwners = new HashMap<String, String>();

    /**
     * Signs a designer in with the platform's account.
     *
     * @return the id of the designer, null when the account is refused
     */
    public synchronized String signIn(String username, String password) throws Exception {
        Authentication authentication = new UsernamePasswordAuthentication(username, password);
        if (!RemoteDesignUserAuthorityProvider.getAuthentication().authenticate(authentication)) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        users.put(id, authentication);
        return id;
    }

    /**
     * @return the login of the signed-in designer, null for an unknown id
     */
    public synchronized Authentication getUser(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized String getUserName(String id) {
        Authentication user = getUser(id);
        return user == null ? null : (String) user.getPrincipal();
    }

    /**
     * @return the id when it is a signed-in designer's, else null
     */
    public synchronized String getValidUser(String id) {
        return getUser(id) == null ? null : id;
    }

    /**
     * Signs the designer out; the locks it held are released.
     *
     * @return whether the designer was signed in
     */
    public synchronized boolean signOut(String id) {
        for (Iterator<String> it = lockOwners.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(id)) {
                it.remove();
            }
        }
        return users.remove(id) != null;
    }

    /**
     * @param envPath a path of the environment, as reportlets/a.cpt
     * @return the id of the designer who holds the lock of the file, null when it is free
     */
    public synchronized String getLockOwner(String envPath) {
        return lockOwners.get(envPath);
    }

    /**
     * @param id the designer who takes the lock, null to free it
     */
    public synchronized void setLockOwner(String envPath, String id) {
        if (id == null) {
            lockOwners.remove(envPath);
        } else {
            lockOwners.put(envPath, id);
        }
    }
}
