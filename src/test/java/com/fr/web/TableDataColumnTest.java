package com.fr.web;

import com.fr.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * op=fr_server&cmd=gs_tabledata_column: the columns of a server data set, over HTTP.
 */
public class TableDataColumnTest {

    @Test
    public void columnsOfNamedDataSet() throws Exception {
        JSONArray columns = new JSONArray(TestServer.get("op=fr_server&cmd=gs_tabledata_column&name=Products").text());
        assertEquals(4, columns.length());
        assertEquals("NAME", columns.getJSONObject(1).getString("text"));
        assertEquals(1, columns.getJSONObject(1).getInt("value"));

        assertEquals("[]", TestServer.get("op=fr_server&cmd=gs_tabledata_column&name=NoSuchData").text());
    }
}
