package com.fr.general;

import com.fr.base.Formula;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * General helpers.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * @return the object's text, empty for null
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * @return the names and values of a JSON object's text, none for an empty text
     */
    public static Map jsonString2Map(String json) throws Exception {
        return StringUtils.isEmpty(json) ? new HashMap() : new JSONObject(json).toMap();
    }

    /**
     * Writes the image in the format (png, jpg…).
     */
    public static void writeImage(BufferedImage image, String format, OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }

    /**
     * @return the names of the printers the server finds
     */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * Adds a formula to the sequence in which the formulas of a report element are evaluated; null adds nothing.
     */
    public static void dealBuidExecuteSequence(Formula formula, List sequence, Calculator calculator) {
        if (formula != null) {
            sequence.add(formula);
        }
    }
}
