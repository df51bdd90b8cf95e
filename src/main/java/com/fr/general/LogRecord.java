package com.fr.general;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.Date;

/**
 * A record the server keeps of an error, an export or a print, in the table FR_T_LOG of the platform database.
 */
public class LogRecord extends DAOBean {

    public static final String ERROR = "error";

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(LogRecord.class, new Table("FR_T_LOG"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("logtime", Types.TIMESTAMP, new ColumnSize(0), false),
            new CommonFieldColumnMapper("logtype", Types.VARCHAR, new ColumnSize(20), false),
            new CommonFieldColumnMapper("tplname", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("parameters", Types.VARCHAR, new ColumnSize(1000), true),
            new CommonFieldColumnMapper("ip", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("message", Types.VARCHAR, new ColumnSize(4000), true)
    });

    private Date logtime;
    private String logtype;
    private String tplname;
    private String parameters;
    private String ip;
    private String message;

    public LogRecord() {
    }

    public LogRecord(String logtype, String tplname, String parameters, String ip, String message) {
        this.logtime = new Date();
        this.logtype = logtype;
        this.tplname = tplname;
        this.parameters = cut(parameters, 1000);
        this.ip = ip;
        this.message = cut(message, 4000);
    }

    private static String cut(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }
}
