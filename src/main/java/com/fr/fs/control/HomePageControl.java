package com.fr.fs.control;

import com.fr.fs.base.entity.HomePage;
import com.fr.fs.cache.HomePageCache;

/**
 * The home pages the platform opens after login.
 */
public class HomePageControl {

    private static final HomePageControl INSTANCE = new HomePageControl();

    public static HomePageControl getInstance() {
        return INSTANCE;
    }

    public HomePage getHomePage(long id) throws Exception {
        return HomePageCache.getHomePage(id);
    }
}
