package com.fr.fs.cache;

/**
 * An entry named by its type and id, with the privilege held on it: view, authorized (design) and edit, 1 when given.
 * Two of them are equal when they name the same entry.
 */
public class EntryTypeAndID {

    private final int type;
    private final long id;
    private long view;
    private long authorized;
    private long edit;

    private EntryTypeAndID(int type, long id, long view, long authorized, long edit) {
        this.type = type;
        this.id = id;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    /**
     * The entry with no privilege.
     */
    public static EntryTypeAndID getInstance(int type, long id) {
        return new EntryTypeAndID(type, id, 0, 0, 0);
    }

    public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
        return new EntryTypeAndID(type, id, view, authorized, edit);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    public long getEdit() {
        return edit;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    public boolean equals(Object obj) {
        return obj instanceof EntryTypeAndID && ((EntryTypeAndID) obj).type == type && ((EntryTypeAndID) obj).id == id;
    }

    public int hashCode() {
        return type * 31 + (int) id;
    }
}
