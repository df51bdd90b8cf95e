package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A user of the platform.
 */
public class User extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new Table("FR_T_USER"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(50), false),
            new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(100), true),
            new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("birthday", Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper("male", Types.BOOLEAN, new ColumnSize(1), true),
            new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(30), true),
            new CommonFieldColumnMapper("workphone", Types.VARCHAR, new ColumnSize(30), true),
            new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(100), true)
    });

    private String username;
    private String password;
    private String realname;
    private Date birthday;
    private boolean male;
    private String mobile;
    private String workphone;
    private String email;

    public User() {
    }

    public User(String username, String password, String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        this.username = username;
        this.password = password;
        this.realname = realname;
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkphone() {
        return workphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return what anybody may see of the user
     */
    public JSONObject createUnEditInfoJSONConfig() {
        return new JSONObject().put("username", username).put("realname", realname);
    }

    /**
     * @return what an administrator edits of the user
     */
    public JSONObject createEditInfoJSONConfig() {
        return createUnEditInfoJSONConfig().put("id", id).put("email", email).put("mobile", mobile)
                .put("workphone", workphone).put("male", male);
    }

    public boolean equals(Object obj) {
        return obj instanceof User && ((User) obj).id == id;
    }

    public int hashCode() {
        return (int) id;
    }
}
