package com.fr.base;

import com.fr.script.Calculator;
import com.fr.script.Operators;
import com.fr.stable.UtilEvalError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the ${name} places of a text, from a map or a calculator, or the ${formula} places with their values.
 */
public class TemplateUtils {

    private static final Pattern PLACE = Pattern.compile("\\$\\{([^}]*)\\}");
    private static final Pattern SQL_TEXT = Pattern.compile("'(?:[^']|'')*'");

    private TemplateUtils() {
    }

    public static String render(String text) {
        return render(text, Calculator.createCalculator());
    }

    public static String render(String text, Calculator calculator) {
        return render(text, Collections.EMPTY_MAP, calculator);
    }

    /**
     * A place is filled from the map, else from the calculator; a name that neither knows leaves it empty.
     */
    public static String render(String text, Map map, Calculator calculator) {
        return fill(text, map, calculator, false);
    }

    /**
     * Fills each ${formula} place with the value of the formula (${name} with the parameter name), evaluated
     * by the calculator; a place that can't be evaluated is left empty.
     */
    public static String renderTpl(Calculator calculator, String text) {
        return fill(text, Collections.EMPTY_MAP, calculator, true);
    }

    /**
     * Fills the places of an SQL query as renderTpl does, but a quoted text of the query that holds a place becomes
     * a ? whose value, the text with its places filled, is added to the values: a value is never read as SQL.
     */
    public static String renderSql(Calculator calculator, String sql, List values) {
        if (sql == null) {
            return null;
        }
        Matcher matcher = SQL_TEXT.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String text = matcher.group();
            if (PLACE.matcher(text).find()) {
                values.add(renderTpl(calculator, text.substring(1, text.length() - 1).replace("''", "'")));
                text = "?";
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(sb);
        return renderTpl(calculator, sb.toString());
    }

    private static String fill(String text, Map map, Calculator calculator, boolean formula) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            Object value = null;
            try {
                value = formula ? Operators.toText(calculator.eval(name))
                        : map.containsKey(name) ? map.get(name) : calculator.resolveVariable(name);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Fills the template held in a classpath resource.
     */
    public static String renderTemplate(String resource, Map map) throws IOException {
        String text = BaseUtils.readResourceAsString(resource);
        if (text == null) {
            throw new IOException("Resource not found: " + resource);
        }
        return render(text, map, Calculator.createCalculator());
    }

    /**
     * @return the text of the file in the charset
     */
    public static String readTemplate2String(String filePath, String charset) throws IOException {
        return new String(Files.readAllBytes(Paths.get(filePath)), charset);
    }

    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        dealWithTemplate(reader, writer, Collections.EMPTY_MAP);
    }

    public static void dealWithTemplate(Reader reader, Writer writer, Map map) throws IOException {
        StringWriter text = new StringWriter();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        writer.write(render(text.toString(), map, Calculator.createCalculator()));
        writer.flush();
    }
}
