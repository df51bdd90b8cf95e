package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Helpers of the report engine.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return the names of the font families that the server can draw
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * Copies the file or folder (with all it holds) to the destination.
     */
    public static void copy(String from, File to) throws IOException {
        File source = new File(from);
        File[] children = source.listFiles();
        if (children == null) {
            StableUtils.mkdirs(to.getParentFile());
            Files.copy(source.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        StableUtils.mkdirs(to);
        for (int i = 0; i < children.length; i++) {
            copy(children[i].getPath(), new File(to, children[i].getName()));
        }
    }

    /**
     * Joins the texts of classpath resources; a missing resource adds nothing.
     */
    public static String concatFiles(String[] files, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            String content = BaseUtils.readResourceAsString(files[i]);
            if (content == null) {
                FRContext.getLogger().error("Resource not found: " + files[i]);
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * @return all the bytes of the stream
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * @return the number the text is written as, null when it is none
     */
    public static Number string2Number(String text) {
        try {
            return text == null ? null : new java.math.BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the text of the value, empty for null
     */
    /**
     * @return the smaller of the two, as ComparatorUtils orders them
     */
    public static Object min(Object value1, Object value2) {
        return ComparatorUtils.compare(value1, value2) <= 0 ? value1 : value2;
    }

    public static Object max(Object value1, Object value2) {
        return ComparatorUtils.compare(value1, value2) >= 0 ? value1 : value2;
    }

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * @return a value that can be shown: a large text (Clob) as its text, binary data (Blob, bytes) as the image
     * it holds when the cell shows images, the value itself otherwise
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage) throws Exception {
        if (value instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof java.sql.Blob) {
            java.sql.Blob blob = (java.sql.Blob) value;
            value = blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof byte[] && showAsImage) {
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream((byte[]) value));
        }
        return value;
    }

    /**
     * @return the value as a number (a number, or the number its text writes); when it is none, null if
     * returnNull, else 0
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        Number number = value instanceof Number ? (Number) value : string2Number(value == null ? null : value.toString());
        if (number == null && !returnNull) {
            return new Integer(0);
        }
        return number;
    }

    /**
     * Evaluates the formula with the calculator and keeps the result in it; a formula that can not be
     * evaluated is logged and keeps its old result.
     */
    public static void dealFormulaValue(Formula formula, Calculator calculator) {
        try {
            formula.setResult(calculator.eval(formula));
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return the number written without a needless fraction: 12 for 12.0, 0.5 for 0.5
     */
    public static String doubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }
}
