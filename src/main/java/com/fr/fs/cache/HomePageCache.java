package com.fr.fs.cache;

import com.fr.fs.base.entity.HomePage;
import com.fr.fs.dao.FSDAOManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home pages by id, read from the platform database when first asked for.
 */
public class HomePageCache {

    private static Map<Long, HomePage> pages;

    private HomePageCache() {
    }

    private static synchronized Map<Long, HomePage> getPages() throws Exception {
        if (pages == null) {
            Map<Long, HomePage> map = new HashMap<Long, HomePage>();
            List list = FSDAOManager.createSession().list(HomePage.class);
            for (int i = 0; i < list.size(); i++) {
                HomePage page = (HomePage) list.get(i);
                map.put(Long.valueOf(page.getId()), page);
            }
            pages = map;
        }
        return pages;
    }

    public static HomePage getHomePage(long id) throws Exception {
        return getPages().get(Long.valueOf(id));
    }

    public static boolean containCache(long id) {
        try {
            return getPages().containsKey(Long.valueOf(id));
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized void reInit() {
        pages = null;
    }
}
