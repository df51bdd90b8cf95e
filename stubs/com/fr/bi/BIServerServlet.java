/*
 * Stand-in: the BI server that the BI cube connection talks to over HTTP, which can't be had here (see the README).
 */
package com.fr.bi;

import com.fr.data.impl.EmbeddedTableData;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the BI server (the maker's cube server, which can't be had) that FineBiCubeDatabaseConnection and
 * FineBiCubeDataModel talk to: a servlet answering op=fr_bi_third, the account given by the init parameters user and
 * password, with one package (Retail) of one table held in memory, sales (text fields region and product, number
 * fields amount and quantity). Commands: test_connection, create_session ({"sessionID"}), update_session,
 * close_session, get_all_package, get_all_targets (the number fields), get_all_dimensions (the text fields),
 * get_all_fields (all), each as [{table_name, fields: [{table_name, field_name, field_type}]}], and load_data: the
 * rows that pass the condition, grouped by the dimensions (in ascending order), the targets summed (a count target
 * counting the rows), as a Java-serialized EmbeddedTableData whose columns are the targets, then the dimensions.
 * Answers in GBK; a wrong account gets ERROR_LOGIN, an unknown session ERROR_SESSION_TIMEOUT.
 */
public class BIServerServlet extends HttpServlet {

    private static final String PACKAGE = "Retail";
    private static final String TABLE = "sales";
    private static final String[] FIELDS = {"region", "product", "amount", "quantity"};
    private static final int[] FIELD_TYPES = {1, 1, 0, 0};
    private static final Object[][] ROWS = {
            {"East", "Pen", 120, 12},
            {"East", "Book", 300, 10},
            {"East", "Book", 150, 5},
            {"North", "Pen", 50, 5},
            {"West", "Pen", 80, 8},
            {"West", "Pen", 90, 9},
            {"West", "Book", 240, 8},
    };

    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String cmd = req.getParameter("cmd");
        if (!"fr_bi_third".equals(req.getParameter("op"))) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (!getInitParameter("user").equals(req.getParameter("fsusername"))
                || !getInitParameter("password").equals(req.getParameter("fspassword"))) {
            text(res, "ERROR_LOGIN");
        } else if ("test_connection".equals(cmd)) {
            text(res, "OK");
        } else if ("create_session".equals(cmd)) {
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            text(res, new JSONObject().put("sessionID", id).toString());
        } else if (!sessions.contains(req.getParameter("sessionID"))) {
            text(res, "ERROR_SESSION_TIMEOUT");
        } else if ("update_session".equals(cmd)) {
            text(res, "");
        } else if ("close_session".equals(cmd)) {
            sessions.remove(req.getParameter("sessionID"));
            text(res, "");
        } else if ("get_all_package".equals(cmd)) {
            text(res, new JSONArray().put(PACKAGE).toString());
        } else if ("get_all_targets".equals(cmd)) {
            text(res, fields(req, 0, 0).toString());
        } else if ("get_all_dimensions".equals(cmd)) {
            text(res, fields(req, 1, 3).toString());
        } else if ("get_all_fields".equals(cmd)) {
            text(res, fields(req, 0, 3).toString());
        } else if ("load_data".equals(cmd)) {
            res.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
            out.writeObject(load(new JSONArray(req.getParameter("dimensions")), new JSONArray(req.getParameter("targets")),
                    new JSONObject(req.getParameter("condition"))));
            out.close();
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown command " + cmd);
        }
    }

    private static void text(HttpServletResponse res, String text) throws IOException {
        res.setContentType("text/plain; charset=GBK");
        res.getWriter().write(text);
    }

    /**
     * @return the table of the package with its fields of the types from min to max, none for another package
     */
    private static JSONArray fields(HttpServletRequest req, int min, int max) {
        JSONArray tables = new JSONArray();
        if (PACKAGE.equals(req.getParameter("package_name"))) {
            JSONArray fields = new JSONArray();
            for (int i = 0; i < FIELDS.length; i++) {
                if (FIELD_TYPES[i] >= min && FIELD_TYPES[i] <= max) {
                    fields.put(new JSONObject().put("table_name", TABLE).put("field_name", FIELDS[i]).put("field_type", FIELD_TYPES[i]));
                }
            }
            tables.put(new JSONObject().put("table_name", TABLE).put("fields", fields));
        }
        return tables;
    }

    private static EmbeddedTableData load(JSONArray dimensions, JSONArray targets, JSONObject condition) {
        TreeMap<List<String>, double[]> groups = new TreeMap<List<String>, double[]>(new java.util.Comparator<List<String>>() {
            public int compare(List<String> a, List<String> b) {
                return a.toString().compareTo(b.toString());
            }
        });
        for (Object[] row : ROWS) {
            if (!passes(row, condition.optJSONArray("condition"))) {
                continue;
            }
            List<String> key = new ArrayList<String>();
            for (int i = 0; i < dimensions.length(); i++) {
                key.add(String.valueOf(row[column(dimensions.getJSONObject(i).getJSONObject("statistics_element"))]));
            }
            if (!groups.containsKey(key)) {
                groups.put(key, new double[targets.length()]);
            }
            for (int i = 0; i < targets.length(); i++) {
                JSONObject target = targets.getJSONObject(i);
                groups.get(key)[i] += target.getInt("type") == 4 ? 1
                        : ((Number) row[column(target.getJSONObject("statistics_element"))]).doubleValue();
            }
        }
        EmbeddedTableData data = new EmbeddedTableData();
        for (int i = 0; i < targets.length(); i++) {
            data.addColumn(targets.getJSONObject(i).getString("name"), Double.class);
        }
        for (int i = 0; i < dimensions.length(); i++) {
            data.addColumn(dimensions.getJSONObject(i).getString("name"), String.class);
        }
        for (List<String> key : groups.keySet()) {
            List<Object> row = new ArrayList<Object>();
            for (double value : groups.get(key)) {
                row.add(Double.valueOf(value));
            }
            row.addAll(key);
            data.addRow(row);
        }
        return data;
    }

    private static int column(JSONObject field) {
        return Arrays.asList(FIELDS).indexOf(field.getString("field_name"));
    }

    /**
     * @return whether the row passes each condition: text in (type 0) or not in (1) the values, containing (4) or
     * not (5), starting (6) or ending (7) with the value; number in (0) or not in (1) the range of min and max
     */
    private static boolean passes(Object[] row, JSONArray conditions) {
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            Object cell = row[column(condition.getJSONObject("statistics_element"))];
            int type = condition.getInt("type");
            boolean pass;
            if (condition.getInt("field_type") == 0) {
                JSONObject range = condition.getJSONObject("value");
                double value = ((Number) cell).doubleValue();
                double min = range.getDouble("min");
                double max = range.getDouble("max");
                pass = (range.getBoolean("closemin") ? value >= min : value > min)
                        && (range.getBoolean("closemax") ? value <= max : value < max);
                pass = type == 1 ? !pass : pass;
            } else if (type == 0 || type == 1) {
                JSONArray values = condition.getJSONArray("value");
                pass = false;
                for (int j = 0; j < values.length(); j++) {
                    pass = pass || cell.equals(values.getString(j).trim());
                }
                pass = type == 1 ? !pass : pass;
            } else {
                String value = condition.getString("value");
                String text = cell.toString();
                pass = type == 4 ? text.contains(value) : type == 5 ? !text.contains(value)
                        : type == 6 ? text.startsWith(value) : !(type == 7) || text.endsWith(value);
            }
            if (!pass) {
                return false;
            }
        }
        return true;
    }
}
