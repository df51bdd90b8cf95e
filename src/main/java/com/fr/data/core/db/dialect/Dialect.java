package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.StringUtils;

/**
 * How a database writes names and finds the key of a row just inserted. A name that is a plain identifier
 * (letters, digits and _) is written as it is, so the database folds its case as usual; any other is quoted.
 */
public class Dialect {

    private final String quote;

    public Dialect(String quote) {
        this.quote = StringUtils.isBlank(quote) ? "\"" : quote;
    }

    public String column2SQL(String column) {
        return column.matches("[A-Za-z_][A-Za-z0-9_]*") ? column : quote + column + quote;
    }

    public String table2SQL(Table table) {
        String name = column2SQL(table.getName());
        return StringUtils.isEmpty(table.getSchema()) ? name : column2SQL(table.getSchema()) + "." + name;
    }

    /**
     * @return whether the row just inserted can be read back, which it can when one was
     */
    public boolean isSupportQueryWhileInsert(int insertCount) {
        return insertCount == 1;
    }

    /**
     * @return the query of the key of the row inserted last: the greatest key of the table
     */
    public String getIdentitySelectString(String tableSQL, String key, int type) {
        return "SELECT MAX(" + column2SQL(key) + ") FROM " + tableSQL;
    }
}
