package com.fr.fs.control.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A row of the relation of users, departments and posts: a user's job.
 */
public class UserJob extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserJob.class, new Table("FR_T_USER_DEPARTMENT_POST"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("departmentId", Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper("postId", Types.BIGINT, new ColumnSize(10), false)
    });

    long userId;
    long departmentId;
    long postId;

    public UserJob() {
    }

    UserJob(long userId, long departmentId, long postId) {
        this.userId = userId;
        this.departmentId = departmentId;
        this.postId = postId;
    }
}
