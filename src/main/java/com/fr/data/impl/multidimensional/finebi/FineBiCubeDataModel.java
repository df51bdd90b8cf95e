/*
 * Lazily loads a FineBI cube data set over HTTP and serves it as a table. Every synchronized
 * accessor calls initData before reading the shared data field, so the first call does the remote
 * load and later calls reuse the result. initData asks the named connection to build JSON for the
 * targets, the dimensions and an optional filter condition, all under one session id. It then
 * sends a load_data request with the page number and deserializes the reply into an
 * EmbeddedTableData, accepting only classes that pass isLoadedClass. The session is closed
 * afterwards whether the load succeeds, fails or returns early.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Parameter;
import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FineBiCubeDataModel extends AbstractDataModel {

    /**
     * Null means not yet loaded; initData fills it once, and a failed load sets it back to null so
     * the next accessor call tries again.
     */
    private EmbeddedTableData data = null;

    private ParameterProvider[] parameters;
    private String connectionName = null;
    private String dimensions = null;
    private String targets = null;
    private XMLATreeNodeField fields = null;
    // 当前提取的组数据序号
    private int page = -1;

    private String packageName = null;

    private static Object lock = new Object();

    // the JDK classes whose objects the answer of load_data may hold, as the values of the data set's rows
    private static final Class[] VALUE_CLASSES = {String.class, Number.class, Boolean.class, Character.class, Date.class, ArrayList.class};

    /**
     * Only stores the arguments; nothing is fetched until the first accessor call.
     */
    public FineBiCubeDataModel(String packageName, String dimensions, String targets,
                               XMLATreeNodeField fields, String connectionName, ParameterProvider[] parameters) {
        this.packageName = packageName;
        this.dimensions = dimensions;
        this.targets = targets;
        this.fields = fields;
        this.connectionName = connectionName;
        this.parameters = parameters;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Each accessor is synchronized and loads first, so concurrent first callers wait for a single
     * load instead of each sending a request.
     */
    @Override
    public synchronized int getColumnCount() throws TableDataException {
        initData();
        return data.getColumnCount();
    }

    @Override
    public synchronized String getColumnName(int columnIndex) throws TableDataException {
        initData();
        // An index past the last column yields null instead of reaching the table; a negative
        // index is passed on unchanged.
        if (columnIndex >= data.getColumnCount()) {
            return null;
        }
        return data.getColumnName(columnIndex);
    }

    @Override
    public synchronized int getRowCount() throws TableDataException {
        initData();
        return data.getRowCount();
    }

    /**
     * The row index is not range-checked here, while a column outside the row yields null. A
     * stored null comes back as Primitive.NULL, which keeps it apart from that out-of-range null.
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();

        List row = (List) data.getRowData().get(rowIndex);
        if (columnIndex < 0 || columnIndex >= row.size()) {
            return null;
        }

        Object temp = row.get(columnIndex);
        if (temp == null) {
            return Primitive.NULL;
        }

        return temp;
    }

    @Override
    public void release() throws Exception {


    }

    /**
     * The looked-up connection is cast, so a connection of another type under this name raises
     * ClassCastException.
     */
    public synchronized FineBiCubeDatabaseConnection getBiCubeConnection(String name) {
        return (FineBiCubeDatabaseConnection) DatasourceManager.getInstance().getConnection(name);
    }

    /**
     * Targets come first, then dimensions. For example, targets "a,b" and dimensions "c" join to
     * "a,b,c" and give [a, b, c]; with no dimensions, split drops the trailing empty entry of
     * "a,b,".
     */
    public synchronized String[] getColumNames() {
        StringBuffer names = new StringBuffer();
        if (targets != null) {
            names.append(targets);
            names.append(",");
        }
        if (dimensions != null) {
            names.append(dimensions);
        }
        return names.toString().split(",");
    }


    /**
     * @return whether the class may be read from the answer of load_data: the data set's own, its parameters, or a
     * JDK class of a value
     */
    private static boolean isLoadedClass(Class type) {
        // isAssignableFrom is checked in the direction that accepts EmbeddedTableData and also
        // every superclass and interface it has, together with Parameter[] and arrays of
        // primitives such as byte[].
        if (type.isAssignableFrom(EmbeddedTableData.class) || type == Parameter[].class
                || type.isArray() && type.getComponentType().isPrimitive()) {
            return true;
        }
        for (int i = 0; i < VALUE_CLASSES.length; i++) {
            // A class passes only if it is one of the value classes or a subtype of one, and also
            // lives in a java.* package. For example, java.lang.Integer passes through Number and
            // java.util.ArrayList passes, while a Number subclass outside java.* is refused.
            if (VALUE_CLASSES[i].isAssignableFrom(type) && type.getName().startsWith("java.")) {
                return true;
            }
        }
        return false;
    }

    private void initData() throws TableDataException {

        // Despite its name, this is true when targets or dimensions are missing. In that case the
        // model stays an empty table and no request is sent.
        boolean needInit = targets == null || dimensions == null;

        if (data == null && needInit) {
            data = new EmbeddedTableData();
        }

        if(data == null && !needInit) {
            data = new EmbeddedTableData();
            FineBiCubeDatabaseConnection biDBC = this.getBiCubeConnection(this.connectionName);
            String sessionID = biDBC.createSessionID();
            try {


                // Every connection call in this block shares sessionID, and the finally block
                // closes that session.
                JSONArray targetsJsonArray = biDBC.createTargets(this.targets, this.packageName, sessionID);


                JSONArray allDimsJsonArray = biDBC.getAllDimensions(this.packageName, this.targets, sessionID);
                //dimensionString 转 JSONArray
                JSONArray dimensionJsonArray = biDBC.createDimensions(this.dimensions, allDimsJsonArray);


                //最后一个参数condition
                JSONObject condition = null;
                // Without a filter field an empty JSON object is sent as the condition, which also
                // skips the extra getAllFields round trip.
                if(fields == null) {
                    condition = new JSONObject();
                } else {
                    JSONArray allFields = biDBC.getAllFields(this.packageName, sessionID);
                    condition = biDBC.createSelectConditions(this.fields, allFields, parameters);
                }



                // All values travel as strings; the JSON pieces go as their text form, and page
                // keeps its default of -1 unless setPage was called.
                HashMap hashMap = new HashMap();
                hashMap.put("op", "fr_bi_third");
                hashMap.put("fsusername", biDBC.getUser());
                hashMap.put("fspassword", biDBC.getPassword());
                hashMap.put("cmd", "load_data");
                hashMap.put("sessionID", sessionID);
                hashMap.put("dimensions", dimensionJsonArray.toString());
                hashMap.put("targets", targetsJsonArray.toString());
                hashMap.put("condition", condition.toString());
                hashMap.put("page", String.valueOf(this.page));
                HttpClient httpClient = new HttpClient(biDBC.getPath(), hashMap);
                byte[] results = httpClient.getResponseBytes();
                // The bytes are decoded with the platform charset only to compare them with the
                // two error markers. On either marker the method returns with data still an empty
                // table, so later calls do not retry. The finally block still closes the session.
                String resultsString = new String(results);
                if (ComparatorUtils.equals(resultsString, "ERROR_LOGIN")) {
                    return;
                } else if (ComparatorUtils.equals(resultsString, "ERROR_SESSION_TIMEOUT")) {
                    return;
                }

                //results变为EmbeddedTableData
                ByteArrayInputStream bais = new ByteArrayInputStream(results);
                // resolveClass runs for each class description before any object of that class is
                // built. A class that fails isLoadedClass ends the read with
                // InvalidClassException, which the general catch turns into a TableDataException.
                ObjectInputStream ois = new ObjectInputStream(bais) {
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class<?> type = super.resolveClass(desc);
                        if (!isLoadedClass(type)) {
                            throw new InvalidClassException(desc.getName(), "not a class of a loaded data set");
                        }
                        return type;
                    }
                };
                // The top-level object must be an EmbeddedTableData; anything else fails this cast
                // and is handled by the catch below.
                data = (EmbeddedTableData) ois.readObject();
                ois.close();
                bais.close();


            } catch (UnsupportedEncodingException e) {
                data = null;
                throw new TableDataException(e.getMessage(), e);
            } catch (Exception e) {
                // Resetting to null discards the empty placeholder created above, so the next
                // accessor retries the load instead of reporting an empty table.
                data = null;
                throw new TableDataException(e.getMessage(), e);
            } finally {
                try {
                    // A failure while closing the session is only logged, so it never hides the
                    // load result or the exception being thrown.
                    biDBC.closeConnection(sessionID);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }

            return;
        }
    }
}
