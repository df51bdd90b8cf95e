package com.fr.fs.cache;

/**
 * A user's job: a post in a department.
 */
public class Job {

    private final long departmentid;
    private final long postid;

    public Job(long departmentid, long postid) {
        this.departmentid = departmentid;
        this.postid = postid;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public long getPostid() {
        return postid;
    }

    public boolean equals(Object obj) {
        return obj instanceof Job && ((Job) obj).departmentid == departmentid && ((Job) obj).postid == postid;
    }

    public int hashCode() {
        return (int) (departmentid * 31 + postid);
    }
}
