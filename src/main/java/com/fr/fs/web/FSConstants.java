package com.fr.fs.web;

/**
 * Constants of the platform.
 */
public class FSConstants {

    /**
     * The department that stands for all departments and the post that stands for all posts (both of id 0):
     * a company role of a department and the all-post holds for everybody in the department.
     */
    public static class COMPANYROLE {
        public static final String DEPARTMENT_ALL_NAME = "All Departments";
        public static final String POST_ALL_NAME = "All Posts";
    }
}
