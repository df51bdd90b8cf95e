/*
 * Holds the settings of an HTTP connection to a remote BI server and turns report-side selections
 * into the JSON that server expects. Every request is a parameter map with op "fr_bi_third", the
 * user, the password and a "cmd" value. getResponseMessage sends it to a URL prefix built once
 * from host, port, web name and servlet name, then cached in path. Data calls open a session with
 * createSessionID, refresh it with updateConnection and release it with closeConnection. Between
 * those calls, strings like "table.field" and filter tree nodes are matched against the package's
 * field list to build target, dimension and condition JSON. Settings move in and out through one
 * XML element.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class FineBiCubeDatabaseConnection implements Connection {

    /**
     * Type codes written into target JSON: 0 marks a summed numeric field and 4 a record count.
     * The filter builders below also reuse 0, 2 and 3 from these constants as plain condition type
     * numbers.
     */
    public static final int BI_TARGET_NUMBER = 0;
    public static final int BI_TARGET_COUNT = 4;
    public static final int BI_SUMMARY_SUM = 0;
    public static final int BI_SORT_ASC = 0;
    public static final int BI_SORT_DESC = 1;
    /**
     * Date grouping codes for dimensions; createDimensions leaves the value 0 (YMD) when a third
     * name part matches no known period.
     */
    public static final int BI_DATEGROUP_YMD = 0;
    public static final int BI_DATEGROUP_Y = 1;
    public static final int BI_DATEGROUP_S = 2;
    public static final int BI_DATEGROUP_M = 3;
    public static final int BI_DATEGROUP_W = 4;
    /**
     * Element name that readXML matches and writeXML emits, so both sides agree on one tag.
     */
    public static final String FINEBI_TAG = "FINEBIDatabaseAttr";
    /**
     * String condition codes; dealWithStringField maps compare codes 10, 11, 6 and 8 onto these
     * four values.
     */
    private static final int BI_STRING_TYPE_LIKE = 4;
    private static final int BI_STRING_TYPE_NOTLIKE = 5;
    private static final int BI_STRING_TYPE_START = 6;
    private static final int BI_STRING_TYPE_END = 7;

    /**
     * 服务器地址
     */
    private String hostName = "";
    private String conPort = "";  //服务器端口
    private String webName = "";  //Web工程名
    private String servletName = "";//Servlet名称
    private String user = "";
    private String password = "";
    /**
     * Full request prefix ending in "?"; when blank, getResponseMessage builds it from the host
     * parts and stores it here. closeConnection and updateConnection use it as is, so another
     * request or setPath must run first.
     */
    private String path = "";

    /**
     * 构造函数
     */
    public FineBiCubeDatabaseConnection() {

    }

    //初始化连接属性
    public FineBiCubeDatabaseConnection(String hostName,
                                        String conPort,
                                        String webName,
                                        String servletName,
                                        String user,
                                        String password) {
        // path is not set here and stays "" until the first request builds it.
        this.hostName = hostName;
        this.conPort = conPort;
        this.webName = webName;
        this.servletName = servletName;
        this.user = user;
        this.password = password;
    }

    /*
     * XML操作相关
     */

    public void readXML(XMLableReader reader) {
        // Only a child node carrying FINEBI_TAG is read; each absent attribute leaves its field's
        // current value in place.
        if (reader.isChildNode()) {
            if (FINEBI_TAG.equals(reader.getTagName())) {
                String hostName;
                if ((hostName = reader.getAttrAsString("hostname", null)) != null) {
                    this.setHostName(hostName);
                }
                String conPort;
                if ((conPort = reader.getAttrAsString("conport", null)) != null) {
                    this.setConPort(conPort);
                }
                String webName;
                if ((webName = reader.getAttrAsString("webname", null)) != null) {
                    this.setWebName(webName);
                }
                String servletName;
                if ((servletName = reader.getAttrAsString("servletname", null)) != null) {
                    this.setServletName(servletName);
                }
                String user;
                if ((user = reader.getAttrAsString("user", null)) != null) {
                    this.setUser(user);
                }
                String password;
                if ((password = reader.getAttrAsString("password", null)) != null) {
                    // The stored password is encoded, so it is decoded on read, mirroring
                    // passwordEncode in writeXML.
                    this.setPassword(CodeUtils.passwordDecode(password));
                }
            }
        }

    }

    /**
     * 将FineBICubeConnection对象按规范格式写到相应的xml文件
     *
     * @param writer xml文件
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the six settings as attributes of one element; path is not written, so after
        // reading it is rebuilt from these settings on the next request.
        writer.startTAG(FINEBI_TAG)
                .attr("hostname", hostName)
                .attr("conport", conPort)
                .attr("webname", webName)
                .attr("servletname", servletName)
                .attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password));
        writer.end();

    }

    @Override
    public void setOriginalCharsetName(String charsetName) {
    }

    @Override
    public String getNewCharsetName() {
        return null;
    }

    @Override
    public String getDriver() {
        return null;
    }

    @Override
    public void setNewCharsetName(String charsetName) {

    }

    /**
     * This connection type has no JDBC link, so null comes back here and all data moves through
     * the HTTP commands instead.
     */
    @Override
    public java.sql.Connection createConnection() throws Exception {
        return null;
    }

    @Override
    public void testConnection() throws Exception {
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "test_connection");

        // The server answers in plain text; any failure while sending the request propagates to
        // the caller as is.
        String s = getResponseMessage(hm);

        // Only the texts "ERROR_LOGIN" and "-1" count as failure; any other reply passes the test.
        if (ComparatorUtils.equals(s, "ERROR_LOGIN")) {
            throw new Exception("ERROR_LOGIN");
        }

        if (ComparatorUtils.equals(s, "-1")) {
            throw new Exception("CONNECT REFUSED");
        }

    }

    // 创建会话，失败时返回空字符串
    public String createSessionID() {
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "create_session");

        String s = "";

        try {

            // The checks below throw inside the try block, so each failure code is logged by the
            // catch and the caller gets "".
            s = getResponseMessage(hm);

            if (ComparatorUtils.equals(s, "ERROR_LOGIN")) {

                throw new RuntimeException("ERROR_LOGIN");
            }

            if (ComparatorUtils.equals(s, "ERROR_CREATE_SESSION")) {

                throw new RuntimeException("ERROR_CREATE_SESSION");
            }

            if (ComparatorUtils.equals(s, "-1")) {

                throw new RuntimeException("CONNECT REFUSED");
            }

            JSONObject json = new JSONObject(s);
            // A successful reply is a JSON object; if it has no "sessionID" member this returns
            // null rather than "".
            return json.optString("sessionID", null);

        } catch (Exception e) {

            FRLogger.getLogger().error(e.getMessage());

        }

        return "";
    }

    /**
     * 关闭会话
     *
     * @param sessionId 会话ID
     */
    public void closeConnection(String sessionId) throws Exception {
        // Only the HTTP status is checked; the body of the reply is not read.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "close_session");
        hm.put("sessionID", sessionId);
        HttpClient hc = new HttpClient(path, hm);
        int responseCode = hc.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("Method failed: " + responseCode);
        }
    }

    /**
     * 发送心跳包更新会话
     *
     * @param sessionId 会话ID
     */
    public void updateConnection(String sessionId) throws Exception {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "update_session");
        hm.put("sessionID", sessionId);
        // Heartbeat that keeps a session alive; as with closeConnection, only a non-200 status is
        // an error.
        HttpClient hc = new HttpClient(path, hm);
        int responseCode = hc.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("Method failed: " + responseCode);
        }

    }

    public JSONArray getAllPackages() throws Exception {
        // Opens a session just for this call and closes it in finally, even when getJSONData
        // returns null.
        String sessionId = createSessionID();
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "get_all_package");
        hm.put("sessionID", sessionId);
        try {
            return getJSONData(hm);
        } finally {
            closeSessionQuietly(sessionId);
        }
    }

    private void closeSessionQuietly(String sessionId) {
        // A blank id means createSessionID failed, so there is nothing to close.
        if (StringUtils.isBlank(sessionId)) {
            return;
        }
        try {
            closeConnection(sessionId);
        } catch (Exception e) {
            // Errors are only logged, so closing never replaces the result or exception of the
            // call that used the session.
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * 获取所有指标列
     */
    public JSONArray getAllTargets(String packageName) {
        // Wraps the two-argument form in a session that is closed on return.
        String sessionId = createSessionID();
        try {
            return getAllTargets(packageName, sessionId);
        } finally {
            closeSessionQuietly(sessionId);
        }
    }

    /**
     * 获取单个包下所有的指标列
     */
    public JSONArray getAllTargets(String packageName, String sessionId) {
        // A blank package name returns null before any request is sent.
        if (StringUtils.isBlank(packageName)) {
            return null;
        }
        try {
            // A blank id gets a fresh session; otherwise a heartbeat refreshes the given one.
            // Failures are logged and the request below is still sent with whatever id is held.
            if (StringUtils.isBlank(sessionId)) {
                sessionId = createSessionID();
            } else {
                updateConnection(sessionId);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "get_all_targets");
        hm.put("sessionID", sessionId);
        hm.put("package_name", packageName);
        return getJSONData(hm);
    }


    /**
     * 获取包下面所有的维度列
     */

    public JSONArray getAllDimensions(String packageName, String targets) {

        // Creates a session and passes it to the three-argument form.
        return getAllDimensions(packageName, targets, createSessionID());

    }

    public JSONArray getAllDimensions(String packageName, String targets, String sessionId) {
        // Both a package and at least one target are needed, since the dimension query is filtered
        // by the chosen targets.
        if (StringUtils.isBlank(packageName) || StringUtils.isBlank(targets)) {
            return null;
        }
        String targetsJson = null;
        try {
            // createTargets calls getAllTargets with the same session, which sends one more
            // heartbeat. Any error while building the targets returns null without asking for
            // dimensions.
            updateConnection(sessionId);
            targetsJson = createTargets(targets, packageName, sessionId).toString();
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
            return null;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            return null;
        }

        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "get_all_dimensions");
        hm.put("sessionID", sessionId);
        hm.put("package_name", packageName);
        // The targets array goes to the server serialized as a single string parameter.
        hm.put("targets", targetsJson);
        return getJSONData(hm);
    }

    /**
     * 获取需要浏览的包中的所有字段（包括指标列以及维度列）
     */
    public JSONArray getAllFields(String packageName) {
        // Same session pattern as getAllTargets: a private session, closed in finally.
        String sessionId = createSessionID();
        try {
            return getAllFields(packageName, sessionId);
        } finally {
            closeSessionQuietly(sessionId);
        }
    }

    /**
     * 使用指定会话获取包中的所有字段
     */
    public JSONArray getAllFields(String packageName, String sessionId) {
        if (StringUtils.isBlank(packageName)) {
            return null;
        }
        try {
            // Same session handling as getAllTargets: a new session when blank, a heartbeat
            // otherwise, with errors only logged.
            if (StringUtils.isBlank(sessionId)) {
                sessionId = createSessionID();
            } else {
                updateConnection(sessionId);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("op", "fr_bi_third");
        hm.put("fsusername", user);
        hm.put("fspassword", password);
        hm.put("cmd", "get_all_fields");
        hm.put("sessionID", sessionId);
        hm.put("package_name", packageName);

        return getJSONData(hm);
    }

    /**
     * 指标列，计算的字段
     *
     * @param targets     字符串，如 "a.a, b.b"
     * @param packageName 包名
     * @return 所有选择的指标列json数组
     */
    public JSONArray createTargets(String targets, String packageName, String sessionId) throws JSONException {

        // A bare table name becomes "table.table" so that every entry has at least two parts. For
        // example, "orders,t.amount" gives ["orders.orders", "t.amount"]. Entries are not trimmed,
        // so a space after a comma stays part of the table name.
        String[] st = targets.split(",");
        for (int i = 0; i < st.length; i++) {
            String[] targetStr = st[i].split("\\.");
            if (targetStr.length < 2) {
                st[i] = targetStr[0] + "." + targetStr[0];
            }
        }
        JSONArray selectedDataJsonArray = new JSONArray();
        // A null list means the request failed (login, timeout, transport or bad JSON), reported
        // here as a JSONException.
        JSONArray allDatas = getAllTargets(packageName, sessionId);
        if (allDatas == null) {
            throw new JSONException("Failed to get targets of package: " + packageName);
        }

        // If any table lists fields, targets are matched field by field; otherwise whole tables
        // are matched and sent as count targets.
        JSONArray allFieldDatas = getAllFieldDatas(allDatas);
        if (allFieldDatas.length() > 0) {
            getTargetFromAllFields(allFieldDatas, st, selectedDataJsonArray);
        } else {
            getTargetFromAllTargets(st, allDatas, selectedDataJsonArray);
        }


        return selectedDataJsonArray;
    }

    // 按Target直接获取
    private void getTargetFromAllTargets(String[] st, JSONArray allDatas, JSONArray selectedDataJsonArray) throws JSONException {
        // Only the table part of each entry is used, compared with the raw "table_name". The first
        // matching table is taken, and requested tables that match nothing are skipped.
        for (int k = 0; k < st.length; k++) {
            String[] targetStr = st[k].split("\\.");
            String tableName = targetStr[0];
            int length = allDatas.length();
            for (int i = 0, len = length; i < len; i++) {
                JSONObject jo = allDatas.getJSONObject(i);
                if (ComparatorUtils.equals(jo.opt("table_name"), tableName)) {
                    // Removes the field list from the table object itself (the one held in
                    // allDatas) before it is wrapped as "table_infor".
                    jo.remove("fields");
                    JSONObject selectedJO = new JSONObject();
                    selectedJO.put("type", BI_TARGET_COUNT);
                    selectedJO.put("table_infor", jo);
                    selectedDataJsonArray.put(selectedJO);
                    break;
                }
            }
        }
    }

    // 按filed直接获取
    private void getTargetFromAllFields(JSONArray allFields, String[] st, JSONArray selectedDataJsonArray) throws JSONException {
        JSONArray allSelectedFields = new JSONArray();
        for (int i = 0; i < st.length; i++) {
            String[] targetStr = st[i].split("\\.");
            for (int j = 0; j < allFields.length(); j++) {
                JSONObject jo = allFields.getJSONObject(j);
                // Names are compared through getEscapeName, so a non-blank "_text" display name
                // wins over the raw name.
                boolean isTable = ComparatorUtils.equals(getEscapeName(jo, "table_name"), targetStr[0]);
                // The localized "Record-Number" text as the field part matches the first field of
                // the table, whatever that field is called.
                boolean isField = ComparatorUtils.equals(getEscapeName(jo, "field_name"), targetStr[1])
                        || ComparatorUtils.equals(targetStr[1], Inter.getLocText("Record-Number"));
                if (isTable && isField) {
                    allSelectedFields.put(jo);
                    // Moves matched entries to the front of st so that st[k] pairs with
                    // allSelectedFields[k]. For example, with ["x.a","y.b","x.c"] and no match for
                    // y.b, st becomes ["x.a","x.c","x.c"] and only its first two slots are read
                    // below.
                    st[allSelectedFields.length() - 1] = st[i];
                    break;
                }
            }
        }
        for (int i = 0; i < allSelectedFields.length(); i++) {
            String s = StringUtils.isBlank(st[i]) ? allSelectedFields.getJSONObject(i).optString("field_name", null) : st[i];
            JSONObject selectedJsonObject = new JSONObject();
            selectedJsonObject.put("name", s);
            // Record-number entries become count targets; all others become numeric targets summed
            // with code 0.
            if (ComparatorUtils.equals(s.split("\\.")[1], Inter.getLocText("Record-Number"))) {
                createJsonObjectRecordNumber(selectedJsonObject, allSelectedFields.getJSONObject(i));
            } else {
                selectedJsonObject.put("type", BI_TARGET_NUMBER);
                selectedJsonObject.put("statistics_element", allSelectedFields.getJSONObject(i));
                selectedJsonObject.put("summary", BI_SUMMARY_SUM);
            }

            selectedDataJsonArray.put(selectedJsonObject);
        }
    }

    /**
     * Puts each top-level key of the field into a new object, which becomes the count target's
     * "table_infor".
     */
    private void createJsonObjectRecordNumber(JSONObject selectedJsonObject, JSONObject json) throws JSONException {
        JSONObject object = new JSONObject();
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            object.put(key, json.opt(key));
        }
        selectedJsonObject.put("type", BI_TARGET_COUNT);
        selectedJsonObject.put("table_infor", object);
    }

    /**
     * 获取名称，优先使用 key + "_text" 对应的非空值
     */
    public static String getEscapeName(JSONObject jo, String key) {
        // optString gives "" when the key is missing, and getString throws when the "_text" key is
        // missing, leaving the raw name. For example, {"table_name":"t1","table_name_text":" Sales
        // "} gives "Sales" after the trim.
        String name = jo.optString(key, "");
        try {
            String newName = jo.getString(key + "_text");
            if (StringUtils.isNotBlank(newName)) {
                name = newName;
            }
        } catch (JSONException je) {
        }
        return StringUtils.isEmpty(name) ? "" : name.trim();
    }

    /**
     * 获取所有的维度列以及指标列
     */
    public JSONArray getAllFieldDatas(JSONArray allTargetsJA) {
        // Flattens the "fields" arrays of all tables into one array, in table order. A table
        // without a readable "fields" array is logged and skipped. Empty input gives an empty
        // array.
        JSONArray allFieldDatas = new JSONArray();
        for (int i = 0; i < allTargetsJA.length(); i++) {
            JSONObject jo;
            JSONArray fields = null;
            try {
                jo = allTargetsJA.getJSONObject(i);
                fields = jo.getJSONArray("fields");
                for (int n = 0; n < fields.length(); n++) {
                    allFieldDatas.put(fields.getJSONObject(n));
                }
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }

        return allFieldDatas;
    }

    /**
     * 维度列
     *
     * @param dimString   字符串，如 "a.a, b.b", 至少2参数
     * @param allTargetsJA jsonArray
     */
    public JSONArray createDimensions(String dimString, JSONArray allTargetsJA) throws JSONException {
        // Each entry is "table.field" with an optional third part naming a date period. An entry
        // that matches no field still adds an empty object, so output positions stay aligned with
        // the input.
        if (StringUtils.isBlank(dimString)) {
            return null;
        }
        String[] st = dimString.split(",");

        JSONArray selectedDataJsonArray = new JSONArray();
        JSONArray allFieldDatas = getAllFieldDatas(allTargetsJA);
        for (int i = 0; i < st.length; i++) {
            String[] targetStr = st[i].split("\\.");
            JSONObject selectedDataJsonObject = new JSONObject();
            for (int j = 0; j < allFieldDatas.length(); j++) {
                JSONObject jo = allFieldDatas.getJSONObject(j);
                if (ComparatorUtils.equals(getEscapeName(jo, "table_name"), targetStr[0])
                        && ComparatorUtils.equals(getEscapeName(jo, "field_name"), targetStr[1])) {
                    selectedDataJsonObject.put("name", st[i]);
                    // The dimension type is the field's own "field_type", and every dimension is
                    // sorted ascending.
                    selectedDataJsonObject.put("type", jo.get("field_type"));
                    selectedDataJsonObject.put("statistics_element", jo);
                    selectedDataJsonObject.put("sort", new JSONObject().put("type", BI_SORT_ASC));
                    // A third part equal to the localized Year, Month, Quarter or week text picks
                    // group 1, 3, 2 or 4. For example, "t.day.<localized Month>" gives group 3,
                    // and any other text gives 0.
                    if (targetStr.length == 3) {
                        int group = 0;
                        if (ComparatorUtils.equals(targetStr[2], Inter.getLocText("Year"))) {
                            group = BI_DATEGROUP_Y;
                        } else if (ComparatorUtils.equals(targetStr[2], Inter.getLocText("Month"))) {
                            group = BI_DATEGROUP_M;
                        } else if (ComparatorUtils.equals(targetStr[2], Inter.getLocText("Quarter"))) {
                            group = BI_DATEGROUP_S;
                        } else if (ComparatorUtils.equals(targetStr[2], Inter.getLocText("Sche-Week"))) {
                            group = BI_DATEGROUP_W;
                        }
                        selectedDataJsonObject.put("group", group);
                    }
                    break;
                }
            }
            selectedDataJsonArray.put(selectedDataJsonObject);
        }

        return selectedDataJsonArray;
    }

    /**
     * 用于创建过滤条件
     *
     * @param tn      树的节点
     * @param allFieldsJA 所有字段
     * @param pps     参数
     * @return 所有过滤条件
     * @throws JSONException
     */
    public JSONObject createSelectConditions(XMLATreeNodeField tn, JSONArray allFieldsJA, ParameterProvider[] pps) throws JSONException {
        // A null node gives an empty object, with no "andor" key at all.
        if (tn == null) {
            return new JSONObject();
        }
        JSONObject conditions = new JSONObject();
        conditions.put("andor", "and");
        JSONArray allFieldDatas = getAllFieldDatas(allFieldsJA);

        JSONArray selectDataJsonArray = new JSONArray();

        boolean isNode = tn.isNode();
        // A single node yields one condition; a list node yields one per joined field, read by
        // index.
        int length = isNode ? 1 : ((XMLAListField) tn).getJoinFieldCount();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject selectJsonObject = new JSONObject();
                for (int j = 0; j < allFieldDatas.length(); j++) {
                    XMLATreeNodeField field = isNode ? tn : ((XMLAListField) tn).getJoinField(i).getField();
                    // The first edit value names the filtered column as "table.field".
                    String[] fieldCondition = field.getFirstEditValue().toString().split("\\.");
                    JSONObject fieldJo = allFieldDatas.getJSONObject(j);
                    if (ComparatorUtils.equals(getEscapeName(fieldJo, "table_name"), fieldCondition[0])
                            && ComparatorUtils.equals(getEscapeName(fieldJo, "field_name"), fieldCondition[1])) {
                        // The field type selects the value builder: 0 numeric, 1 string, 3 date.
                        // Other types keep only "field_type" and "statistics_element".
                        int fieldType = fieldJo.getInt("field_type");
                        selectJsonObject.put("field_type", fieldType);
                        selectJsonObject.put("statistics_element", fieldJo);
                        if (fieldType == BI_TARGET_NUMBER) {
                            dealWithNumberField(selectJsonObject, field, pps);
                        } else if (fieldType == 1) {
                            dealWithStringField(selectJsonObject, field, pps);
                        } else if (fieldType == 3) {
                            dealWithDateField(selectJsonObject, field, pps);
                        }

                        break;
                    }
                }
                // A column that matches no field adds an empty object, keeping positions aligned
                // with the joined fields.
                selectDataJsonArray.put(selectJsonObject);
            }
        }catch(JSONException e){
            FRLogger.getLogger().error(e.getMessage());
        }
        conditions.put("condition", selectDataJsonArray);
        return conditions;
    }

    // 过滤条件列中处理数字
    private void dealWithNumberField(JSONObject selectJsonObject, XMLATreeNodeField xmlATreeNodeField, ParameterProvider[] parameterProviders) throws JSONException {
        int type = 0;
        JSONObject value = new JSONObject();

        // Compare code 12 gives type 0 with a range and 13 gives type 1 with a range. Codes 14 and
        // 15 give types 2 and 3 with an empty value, and any other code gives type 0 with an empty
        // value.
        if (ComparatorUtils.equals(xmlATreeNodeField.getFirstCompare(), Integer.valueOf(12))) {

            type = BI_TARGET_NUMBER;
            // 包含
            putDataWhenContainOrNot(value, xmlATreeNodeField, parameterProviders);

        } else if (ComparatorUtils.equals(xmlATreeNodeField.getFirstCompare(), Integer.valueOf(13))) {

            type = 1;
            // 不包含
            putDataWhenContainOrNot(value, xmlATreeNodeField, parameterProviders);

        } else if (ComparatorUtils.equals(xmlATreeNodeField.getFirstCompare(), Integer.valueOf(14))) {
            type = BI_DATEGROUP_S;
        } else if (ComparatorUtils.equals(xmlATreeNodeField.getFirstCompare(), Integer.valueOf(15))) {

            type = BI_DATEGROUP_M;
        }
        selectJsonObject.put("type", type);
        selectJsonObject.put("value", value);
    }

    // 当选择的条件是 “包含” 和 “不包含” 会触发这个函数
    private void putDataWhenContainOrNot(JSONObject value, XMLATreeNodeField xmlATreeNodeField, ParameterProvider[] parameterProviders) throws JSONException {
        // Needs at least two edit values and two compare codes: index 0 is the lower bound and
        // index 1 the upper bound.
        Object[] editValues = xmlATreeNodeField.getEditValues();
        Integer[] compares = xmlATreeNodeField.getCompares();
        value.put("min", dealWithNumber(editValues[0], parameterProviders));
        // A bound is closed only when its compare code equals 5.
        value.put("closemin", ComparatorUtils.equals(Integer.valueOf(5), compares[0]));
        value.put("max", dealWithNumber(editValues[1], parameterProviders));
        value.put("closemax", ComparatorUtils.equals(Integer.valueOf(5), compares[1]));
    }

    // 将 editValues 转换数字格式
    private Object dealWithNumber(Object o, ParameterProvider[] parameterProviders) {
        // Turns an edit value into a double. A parameter resolves through its "${name}" template,
        // a Double is returned as is, an Integer is widened, and a formula is evaluated. Anything
        // else is parsed from its text. For example, Integer 7 gives 7.0 and null gives "" and
        // then 0.0.
        String s = o == null ? "" : o.toString();
        if (o instanceof ParameterProvider) {
            s = ParameterHelper.analyze4Templatee("${" + ((ParameterProvider) o).getName() + "}", parameterProviders);
        } else if (o instanceof Double) {
            return o;
        } else if (o instanceof Integer) {
            return Double.parseDouble(o.toString());
        } else if (o instanceof FormulaProvider) {
            FormulaProvider formulaProvider = (FormulaProvider) o;
            s = evalFormula(parameterProviders, formulaProvider);
        }
        boolean isEmpty = ComparatorUtils.equals(s.toString(), "");
        // An empty result, such as a failed formula, becomes 0.0 instead of a parse error.
        return isEmpty ? 0d : Double.parseDouble(s.toString());
    }

    private String evalFormula(ParameterProvider[] parameterProviders, FormulaProvider formulaProvider) {
        // Each evaluation gets a fresh calculator whose name space holds the given parameters, so
        // formulas can refer to them by name.
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(parameterProviders));
        try {
            return String.valueOf(c.eval(formulaProvider.getContent()));
        } catch (UtilEvalError utilEvalError) {
            // Evaluation errors yield "", which the callers treat as an empty value.
            return "";
        }
    }

    private void dealWithStringField(JSONObject selectJsonObject, XMLATreeNodeField xmlATreeNodeField, ParameterProvider[] parameterProviders) throws JSONException {

        int type = 0;
        Object value = null;
        Integer firstCompare = xmlATreeNodeField.getFirstCompare();
        Object[] editValues = xmlATreeNodeField.getEditValues();

        String fieldEditValue;

        // Only the first edit value is used for string conditions; it is turned into text
        // according to its kind before the compare code is read.
        Object firstObject = editValues[0];
        if (firstObject instanceof FormulaProvider) {
            fieldEditValue = evalFormula(parameterProviders, (FormulaProvider) firstObject);
        } else if (firstObject instanceof Date) {
            fieldEditValue = ((Date) firstObject).toGMTString();
        } else if (firstObject instanceof ParameterProvider) {
            fieldEditValue = ParameterHelper.analyze4Templatee("${" + ((ParameterProvider) firstObject).getName() + "}", parameterProviders);
        } else {
            fieldEditValue = String.valueOf(firstObject);
        }


        // Codes 12 and 13 take a list: parentheses are stripped and the text is split on commas.
        // For example, "(a,b,c)" gives ["a","b","c"].
        if (ComparatorUtils.equals(firstCompare, Integer.valueOf(12))) {
            type = BI_TARGET_NUMBER;
            //包含
            value = fieldEditValue.replaceAll("[()]", "").split(",");

        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(13))) {
            type = 1;
            //不包含
            value = fieldEditValue.replaceAll("[()]", "").split(",");

        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(10))) {
            type = BI_STRING_TYPE_LIKE;
            value = fieldEditValue;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(11))) {
            type = BI_STRING_TYPE_NOTLIKE;
            value = fieldEditValue;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(14))) {
            type = BI_DATEGROUP_S;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(15))) {
            type = BI_DATEGROUP_M;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(6))) {
            type = BI_STRING_TYPE_START;
            value = fieldEditValue;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(8))) {
            type = BI_STRING_TYPE_END;
            value = fieldEditValue;
        }
        selectJsonObject.put("type", type);
        // Unlike numeric and date conditions, "value" is left out when no branch set it (codes 14,
        // 15 and unknown codes).
        if (value != null) {
            selectJsonObject.put("value", value);
        }
    }

    private void dealWithDateField(JSONObject selectJsonObject, XMLATreeNodeField xmlATreeNodeField, ParameterProvider[] parameterProviders) throws JSONException {
        int type = 0;
        JSONObject value = new JSONObject();

        Integer firstCompare = xmlATreeNodeField.getFirstCompare();
        // Same code mapping as numeric conditions, except that codes 12 and 13 fill start and end
        // times instead of a numeric range.
        if (ComparatorUtils.equals(firstCompare, Integer.valueOf(12))) {
            type = BI_TARGET_NUMBER;
            dealWithDateNumber(value, xmlATreeNodeField, parameterProviders);
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(13))) {
            type = 1;
            dealWithDateNumber(value, xmlATreeNodeField, parameterProviders);
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(14))) {
            type = BI_DATEGROUP_S;
        } else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(15))) {
            type = BI_DATEGROUP_M;
        }
        selectJsonObject.put("type", type);
        selectJsonObject.put("value", value);
    }

    // 处理日期类型的过滤条件，有两个值，需要判断是 “开始”，“结束” 数据但是不能为空
    private void dealWithDateNumber(JSONObject value, XMLATreeNodeField xmlATreeNodeField, ParameterProvider[] parameterProviders) throws JSONException {
        Object[] editValues = xmlATreeNodeField.getEditValues();
        // "start" is only written for a non-null first value, and "end" only when a second value
        // exists and is non-null, so either key may be missing.
        if (editValues[0] != null) {
            value.put("start", evalDatePara(editValues[0], parameterProviders));
        }
        if (editValues.length > 1 && editValues[1] != null) {
            value.put("end", evalDatePara(editValues[1], parameterProviders));
        }
    }

    //判断时间类型
    private Object evalDatePara(Object obj, ParameterProvider[] parameterProviders) {
        if (obj instanceof ParameterProvider) {
            String s = obj.toString();
            // Parameter text of the form "$x" with no brace is rewritten to "${x}" before template
            // resolution.
            if (s.indexOf("{") == -1 && s.startsWith("$")) {
                obj = "${" + s.substring(1) + "}";
            }
            obj = ParameterHelper.analyze4Templatee(obj.toString(), parameterProviders);
        } else if (obj instanceof FormulaProvider) {
            obj = evalFormula(parameterProviders, (FormulaProvider) obj);
        }
        // 字符串转换为日期
        if (obj instanceof String) {
            // Strings, whether resolved or evaluated above, are parsed as dates here.
            obj = DateUtils.string2Date((String) obj, true);
        }
        // 再获取其毫秒数返回
        if (obj instanceof Date) {
            // Dates leave as epoch milliseconds; a value that is not a Date by this point is
            // returned unchanged.
            obj = ((Date) obj).getTime();
        }
        return obj;
    }

    @Override
    public boolean isDatabaseConnection() {
        // Type flags: callers learn from these three methods that this is neither a database nor
        // an XMLA connection.
        return false;
    }

    @Override
    public boolean isXMLAConnection() {
        return false;
    }

    @Override
    public boolean isFineBIConnection() {
        return true;
    }

    /**
     * clone 方法
     *
     * @return 克隆结果
     * @throws CloneNotSupportedException 克隆对象不支持异常
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /*
     * 以下是属性的setter和getter方法
     */
    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getConPort() {
        return conPort;
    }

    public void setConPort(String conPort) {
        this.conPort = conPort;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getOriginalCharsetName() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {

        // Equality covers the six settings but not path, so connections with different explicit
        // paths still compare equal. hashCode uses the same six fields to stay consistent.
        if (!(obj instanceof FineBiCubeDatabaseConnection)) {
            return false;
        }
        FineBiCubeDatabaseConnection biConn = (FineBiCubeDatabaseConnection) obj;

        return ComparatorUtils.equals(this.hostName, biConn.hostName)
                && ComparatorUtils.equals(this.conPort, biConn.conPort)
                && ComparatorUtils.equals(this.webName, biConn.webName)
                && ComparatorUtils.equals(this.servletName, biConn.servletName)
                && ComparatorUtils.equals(this.user, biConn.user)
                && ComparatorUtils.equals(this.password, biConn.password);


    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{hostName, conPort, webName, servletName, user, password});
    }

    public String[] getAllCube() throws Exception {
        // A null package list means the request failed and becomes an exception here. Entries that
        // getString rejects become null slots.
        JSONArray json = getAllPackages();
        if (json == null) {
            throw new Exception("Failed to get packages");
        }
        String[] StrCube = new String[json.length()];

        for (int i = 0; i < json.length(); i++) {
            try {
                StrCube[i] = json.getString(i);
            } catch (JSONException e) {
                StrCube[i] = null;
            }
        }

        return StrCube;
    }

    private String getResponseMessage(HashMap<String, String> hm) throws Exception {
        if (StringUtils.isBlank(path)) {
            path = "http://" + hostName + ":" + conPort + "/" + webName + "/" + servletName + "?";
        }
        HttpClient hc = new HttpClient(path, hm);
        // The reply body is decoded as GBK.
        return hc.getResponseText("GBK");
    }

    private JSONArray getJSONData(HashMap<String, String> hm) {
        String response;
        try {
            response = getResponseMessage(hm);
            // Login errors, session timeouts, transport failures and replies that are not a JSON
            // array all give null, which the callers read as failure.
            if (ComparatorUtils.equals(response, "ERROR_LOGIN") || ComparatorUtils.equals(response, "ERROR_SESSION_TIMEOUT")) {
                return null;
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            return null;
        }
        try {
            return new JSONArray(response);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Overrides the built URL; setting it blank makes the next request rebuild it from the host
     * settings.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
