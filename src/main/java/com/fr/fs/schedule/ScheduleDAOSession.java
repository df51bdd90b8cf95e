package com.fr.fs.schedule;

import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.DAOProperties;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.schedule.util.ScheduleLogUtils;

import java.util.List;
import java.util.Map;

/**
 * A session of the schedule's tables. An object is stored with the objects its fields hold by id, and loaded
 * with them. A failure is logged: storing and deleting give false, loading throws it unchecked.
 */
public class ScheduleDAOSession extends DAOSession {

    private final DAOProperties properties;

    public ScheduleDAOSession(DAOProperties properties) {
        super(properties);
        this.properties = properties;
    }

    public boolean saveOrUpdate(Object bean) {
        try {
            FieldColumnMapper[] mappers = properties.getObjTableMapper(bean.getClass()).getFieldColumnMappers();
            for (int i = 0; i < mappers.length; i++) {
                if (mappers[i] instanceof CompatiableIDFCMapper) {
                    Object value = ((CompatiableIDFCMapper) mappers[i]).getValue(bean);
                    if (value != null && !saveOrUpdate(value)) {
                        return false;
                    }
                }
            }
            return super.saveOrUpdate(bean);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            return false;
        }
    }

    public Object load(Class clazz, long id) {
        try {
            return super.load(clazz, id);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    public List list(Class clazz) {
        try {
            return super.list(clazz);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    public List listByFieldValues(Class clazz, Map fieldValues) {
        try {
            List list = super.listByFieldValues(clazz, fieldValues);
            FieldColumnMapper[] mappers = properties.getObjTableMapper(clazz).getFieldColumnMappers();
            for (int i = 0; i < mappers.length; i++) {
                if (mappers[i] instanceof CompatiableIDFCMapper) {
                    CompatiableIDFCMapper mapper = (CompatiableIDFCMapper) mappers[i];
                    for (int j = 0; j < list.size(); j++) {
                        Object value = mapper.getValue(list.get(j));
                        if (value != null) {
                            mapper.setValue(list.get(j), load(mapper.getValueClass(), ((Number) mapper.getColumnValue(list.get(j))).longValue()));
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw failure(e);
        }
    }

    public boolean deleteByPrimaryKey(Class clazz, long id) {
        try {
            return super.deleteByPrimaryKey(clazz, id);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            return false;
        }
    }

    private static RuntimeException failure(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        ScheduleLogUtils.error(e);
        return new IllegalStateException(e.getMessage(), e);
    }
}
