package com.fr.data.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores, finds and deletes mapped objects. Each call runs on a connection of its own;
 * values go to the database as statement parameters.
 */
public class DAOSession {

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
        ObjectTableMapper mapper = properties.getObjTableMapper(clazz);
        List params = new ArrayList();
        String sql = "SELECT * FROM " + table(mapper) + where(mapper, fieldValues, params)
                + " ORDER BY " + ObjectTableMapper.quote(mapper.getPrimaryKeyMapper().getColumnName());
        FieldColumnMapper[] all = mapper.getFieldColumnMappers();
        List result = new ArrayList();
        Connection conn = properties.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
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
            FieldColumnMapper fc = mapper.getFieldColumnMapper((String) entry.getKey());
            if (fc == null) {
                throw new IllegalArgumentException("No column for " + entry.getKey());
            }
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(ObjectTableMapper.quote(fc.getColumnName())).append(" = ?");
            params.add(entry.getValue());
        }
        return sb.toString();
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
