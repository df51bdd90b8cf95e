package com.fr.data;

import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of data and the pages that show it.
 */
public class DataUtils {

    private DataUtils() {
    }

    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        WebUtils.writeOutTemplate(resource, res, map);
    }
}
