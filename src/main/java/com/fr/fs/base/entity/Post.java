package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A post (job title) that users hold in departments.
 */
public class Post extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new Table("FR_T_POST"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(50), false),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
    });

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(long id, String postname) {
        this.id = id;
        this.postname = postname;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }
}
