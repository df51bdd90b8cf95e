package com.fr.data.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores, finds and deletes mapped objects. Each call runs on a connection of its own;
 * values go to the database as statement parameters.
 */
public class DAOSession {

    private static final String[] OPERATORS = {" = ?", " <> ?", " >= ?", " > ?", " <= ?"};

    private final DAOProperties properties;

    public DAOSession(DAOProperties properties) {
        this.properties = properties;
    }

    /**
     * Creates the tables of all mappers that do not exist yet.
     */
    public void createTables() throws Exception {
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        Connection conn = properties.createConnection();
        try {
            Statement st = conn.createStatement();
            for (int i = 0; i < mappers.length; i++) {
                st.execute(mappers[i].createTableSQL());
            }
            st.close();
        } finally {
            conn.close();
        }
    }

    /**
     * Inserts the object; an object without id gets the one the database gives.
     */
    public boolean save(Object bean) throws Exception {
        ObjectTableMapper mapper = properties.getObjTableMapper(bean.getClass());
        FieldColumnMapper pk = mapper.getPrimaryKeyMapper();
        boolean newId = ((Number) pk.getColumnValue(bean)).longValue() < 0;
        List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>();
        FieldColumnMapper[] all = mapper.getFieldColumnMappers();
        for (int i = 0; i < all.length; i++) {
            if (!(newId && all[i].isPrimaryKey())) {
                columns.add(all[i]);
            }
        }
        StringBuilder names = new StringBuilder();
        StringBuilder places = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            names.append(i == 0 ? "" : ", ").append(ObjectTableMapper.quote(columns.get(i).getColumnName()));
            places.append(i == 0 ? "?" : ", ?");
        }
        String sql = "INSERT INTO " + table(mapper) + " (" + names + ") VALUES (" + places + ")";
        Connection conn = properties.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < columns.size(); i++) {
                ps.setObject(i + 1, columns.get(i).getColumnValue(bean));
            }
            boolean inserted = ps.executeUpdate() > 0;
            if (inserted && newId) {
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) {
                    pk.setFieldValue(bean, Long.valueOf(keys.getLong(1)));
                }
                keys.close();
            }
            ps.close();
            return inserted;
        } finally {
            conn.close();
        }
    }

    /**
     * Writes all fields of a stored object to its row.
     */
    public boolean update(Object bean) throws Exception {
        ObjectTableMapper mapper = properties.getObjTableMapper(bean.getClass());
        FieldColumnMapper[] all = mapper.getFieldColumnMappers();
        List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>();
        StringBuilder sets = new StringBuilder();
        for (int i = 0; i < all.length; i++) {
            if (!all[i].isPrimaryKey()) {
                sets.append(columns.isEmpty() ? "" : ", ").append(ObjectTableMapper.quote(all[i].getColumnName())).append(" = ?");
                columns.add(all[i]);
            }
        }
        FieldColumnMapper pk = mapper.getPrimaryKeyMapper();
        columns.add(pk);
        return execute("UPDATE " + table(mapper) + " SET " + sets + " WHERE " + ObjectTableMapper.quote(pk.getColumnName()) + " = ?",
                values(columns, bean)) > 0;
    }

    /**
     * Updates the object's row, or inserts it when it has none.
     */
    public boolean saveOrUpdate(Object bean) throws Exception {
        FieldColumnMapper pk = properties.getObjTableMapper(bean.getClass()).getPrimaryKeyMapper();
        if (((Number) pk.getColumnValue(bean)).longValue() >= 0 && update(bean)) {
            return true;
        }
        return save(bean);
    }

    public Object load(Class clazz, long id) throws Exception {
        List list = listByFieldValues(clazz, Collections.singletonMap(properties.getObjTableMapper(clazz).getPrimaryKeyMapper().getFieldName(), Long.valueOf(id)));
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class clazz) throws Exception {
        return listByFieldValues(clazz, Collections.EMPTY_MAP);
    }

    /**
     * @return the objects of the class whose fields hold the values of the map, in the order of their ids
     */
    public List listByFieldValues(Class clazz, Map fieldValues) throws Exception {
        String[] fields = (String[]) fieldValues.keySet().toArray(new String[fieldValues.size()]);
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fieldValues.get(fields[i]);
        }
        return listByFields(clazz, fields, values, new int[fields.length], null, true);
    }

    /**
     * @param ops     how each field compares with its value: 0 =, 1 &lt;&gt;, 2 &gt;=, 3 &gt;, 4 &lt;=
     * @param orderBy the field the objects are sorted by, their id where null
     * @return the objects of the class whose fields compare so with the values
     */
    public List listByFields(Class clazz, String[] fields, Object[] values, int[] ops, String orderBy, boolean asc) throws Exception {
        ObjectTableMapper mapper = properties.getObjTableMapper(clazz);
        StringBuilder where = new StringBuilder();
        for (int i = 0; fields != null && i < fields.length; i++) {
            where.append(i == 0 ? " WHERE " : " AND ").append(ObjectTableMapper.quote(column(mapper, fields[i]).getColumnName()))
                    .append(OPERATORS[ops[i]]);
        }
        FieldColumnMapper order = orderBy == null ? mapper.getPrimaryKeyMapper() : column(mapper, orderBy);
        String sql = "SELECT * FROM " + table(mapper) + where + " ORDER BY " + ObjectTableMapper.quote(order.getColumnName()) + (asc ? "" : " DESC");
        FieldColumnMapper[] all = mapper.getFieldColumnMappers();
        List result = new ArrayList();
        Connection conn = properties.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; fields != null && i < fields.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Object bean = clazz.newInstance();
                for (int i = 0; i < all.length; i++) {
                    all[i].setFieldValue(bean, rs.getObject(all[i].getColumnName().toUpperCase()));
                }
                result.add(bean);
            }
            rs.close();
            ps.close();
        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * Sets one field of the stored object of the id.
     *
     * @return whether there was such an object
     */
    public boolean updateField(Class clazz, long id, String field, Object value) throws Exception {
        ObjectTableMapper mapper = properties.getObjTableMapper(clazz);
        return execute("UPDATE " + table(mapper) + " SET " + ObjectTableMapper.quote(column(mapper, field).getColumnName()) + " = ? WHERE "
                + ObjectTableMapper.quote(mapper.getPrimaryKeyMapper().getColumnName()) + " = ?", Arrays.asList(new Object[]{value, Long.valueOf(id)})) > 0;
    }

    public boolean deleteByPrimaryKey(Class clazz, long id) throws Exception {
        return deleteByFields(clazz, Collections.singletonMap(properties.getObjTableMapper(clazz).getPrimaryKeyMapper().getFieldName(), Long.valueOf(id)));
    }

    /**
     * Deletes the objects of the class whose fields hold the values of the map.
     */
    public boolean deleteByFields(Class clazz, Map fieldValues) throws Exception {
        ObjectTableMapper mapper = properties.getObjTableMapper(clazz);
        List params = new ArrayList();
        return execute("DELETE FROM " + table(mapper) + where(mapper, fieldValues, params), params) > 0;
    }

    private static String table(ObjectTableMapper mapper) {
        return ObjectTableMapper.quote(mapper.getTable().getName());
    }

    private static String where(ObjectTableMapper mapper, Map fieldValues, List params) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            FieldColumnMapper fc = column(mapper, (String) entry.getKey());
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(ObjectTableMapper.quote(fc.getColumnName())).append(" = ?");
            params.add(entry.getValue());
        }
        return sb.toString();
    }

    private static FieldColumnMapper column(ObjectTableMapper mapper, String field) {
        FieldColumnMapper fc = mapper.getFieldColumnMapper(field);
        if (fc == null) {
            throw new IllegalArgumentException("No column for " + field);
        }
        return fc;
    }

    private static List values(List<FieldColumnMapper> columns, Object bean) throws Exception {
        List values = new ArrayList();
        for (int i = 0; i < columns.size(); i++) {
            values.add(columns.get(i).getColumnValue(bean));
        }
        return values;
    }

    private int execute(String sql, List params) throws Exception {
        Connection conn = properties.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            int count = ps.executeUpdate();
            ps.close();
            return count;
        } finally {
            conn.close();
        }
    }
}
