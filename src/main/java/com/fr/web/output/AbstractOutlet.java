package com.fr.web.output;

import com.fr.page.ClippedECPage;

/**
 * An outlet that writes what it was made for, whatever page it is given.
 */
public abstract class AbstractOutlet<T> implements Outlet<T> {

    public T clippedPageOutput(ClippedECPage page, T outWriter, String webPath) throws Exception {
        return out();
    }
}
