package com.fr.fs.control.systemmanager;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;

import java.util.List;

/**
 * The super manager's favourites and BI reports; he has no row among the users, they are kept under his id.
 */
public class SystemManagerFavoriteAndADHOC {

    private static final SystemManagerFavoriteAndADHOC INSTANCE = new SystemManagerFavoriteAndADHOC();

    public static SystemManagerFavoriteAndADHOC getInstance() {
        return INSTANCE;
    }

    private long managerId() {
        return UserControl.getInstance().getSuperManagerID();
    }

    public List findSysFavoriteNodes() throws Exception {
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(managerId());
    }

    public void saveFavoriteNode(FavoriteNode node) throws Exception {
        node.setId(-1);
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(node);
    }

    public boolean deleteFavoriteNodeById(long id) throws Exception {
        List nodes = findSysFavoriteNodes();
        for (int i = 0; i < nodes.size(); i++) {
            if (((FavoriteNode) nodes.get(i)).getId() == id) {
                return FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(id);
            }
        }
        return false;
    }

    public List findSysBIReportNodes() throws Exception {
        return FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(managerId());
    }
}
