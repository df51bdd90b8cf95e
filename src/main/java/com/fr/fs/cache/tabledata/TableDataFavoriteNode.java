package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.FavoriteNode;

/**
 * A favourite kept with the users of a data set, by the name of its user.
 */
public class TableDataFavoriteNode {

    private final long id;
    private String userName;
    private int type;
    private long entryid;

    public TableDataFavoriteNode(long id) {
        this.id = id;
    }

    public TableDataFavoriteNode(String userName, FavoriteNode node) {
        this(node.getId());
        this.userName = userName;
        this.type = node.getType();
        this.entryid = node.getEntryid();
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    /**
     * @return the favourite, of the user of that id
     */
    public FavoriteNode getFavoriteNode(long userId) {
        FavoriteNode node = new FavoriteNode(userId, type, entryid);
        node.setId(id);
        return node;
    }
}
