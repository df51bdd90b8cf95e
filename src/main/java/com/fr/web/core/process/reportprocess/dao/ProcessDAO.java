package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.FSDAOManager;

import java.util.List;

/**
 * The objects of one class of the workflow in the platform database.
 */
abstract class ProcessDAO<T> {

    private final Class<T> type;
    private final ObjectTableMapper mapper;

    ProcessDAO(Class<T> type, ObjectTableMapper mapper) {
        this.type = type;
        this.mapper = mapper;
    }

    static DAOSession session() {
        return FSDAOManager.createSession();
    }

    /**
     * @return the object of the id, null when there is none
     */
    public T findByID(long id) throws Exception {
        return type.cast(session().load(type, id));
    }

    /**
     * Stores a new object, which gets its id.
     *
     * @return the id, 0 when nothing was stored
     */
    public long save(T bean) throws Exception {
        return session().save(bean) ? ((Number) mapper.getPrimaryKeyMapper().getColumnValue(bean)).longValue() : 0;
    }

    public boolean saveOrUpdate(T bean) throws Exception {
        return session().saveOrUpdate(bean);
    }

    public boolean deleteByID(long id) throws Exception {
        return session().deleteByPrimaryKey(type, id);
    }

    public List findAll() throws Exception {
        return session().list(type);
    }

    public List listByFieldValue(String field, Object value) throws Exception {
        return listByFieldValue(field, value, 0);
    }

    /**
     * @param op how the field compares with the value, as DAOSession.listByFields takes it
     */
    public List listByFieldValue(String field, Object value, int op) throws Exception {
        return listByFieldsAndSort(new String[]{field}, new Object[]{value}, new int[]{op}, null, true);
    }

    public List listByFieldsAndSort(String[] fields, Object[] values, int[] ops, String orderBy, boolean asc) throws Exception {
        return session().listByFields(type, fields, values, ops, orderBy, asc);
    }

    public List listAndSort(String orderBy, boolean asc) throws Exception {
        return listByFieldsAndSort(null, null, null, orderBy, asc);
    }

    boolean updateField(long id, String field, Object value) throws Exception {
        return session().updateField(type, id, field, value);
    }
}
