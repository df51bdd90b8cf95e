package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.dao.FSDAOManager;

/**
 * The posts users hold in departments.
 */
public class PostControl {

    private static final PostControl INSTANCE = new PostControl();

    public static PostControl getInstance() {
        return INSTANCE;
    }

    /**
     * @return the post's name, null when there is no such post
     */
    public String getPostName(long postId) throws Exception {
        if (FSConfig.getInstance().getControl().getControlType() == 1) {
            return TableDataSyncDB.getInstance().findPostNameById(postId);
        }
        Post post = (Post) FSDAOManager.createSession().load(Post.class, postId);
        return post == null ? null : post.getPostname();
    }
}
