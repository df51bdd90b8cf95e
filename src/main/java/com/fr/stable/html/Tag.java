package com.fr.stable.html;

import com.fr.stable.CodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element: its attributes, its style, its classes and what it holds.
 */
public class Tag implements Html {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String> styles = new LinkedHashMap<String, String>();
    private final List<String> classes = new ArrayList<String>();
    private final List<Html> subs = new ArrayList<Html>();

    public Tag(String name) {
        this.name = name;
    }

    public Tag attr(String key, String value) {
        if (value != null) {
            attributes.put(key, value);
        }
        return this;
    }

    public Tag css(String key, String value) {
        if (value != null) {
            styles.put(key, value);
        }
        return this;
    }

    /**
     * @return the value of the style property, null when it has none
     */
    public String getCss(String key) {
        return styles.get(key);
    }

    public Tag css(Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            css(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return this;
    }

    /**
     * Adds classes, given as a space-joined text; none for an empty one.
     */
    /**
     * Gives the tag its id.
     */
    public Tag ids(String id) {
        return attr("id", id);
    }

    public Tag cls(String cls) {
        if (cls != null && cls.trim().length() > 0 && !classes.contains(cls.trim())) {
            classes.add(cls.trim());
        }
        return this;
    }

    public Tag sub(Html html) {
        if (html != null) {
            subs.add(html);
        }
        return this;
    }

    /**
     * Adds HTML text, as it is.
     */
    public Tag sub(String html) {
        return sub(new TextHtml(html));
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(CodeUtils.htmlEncode(entry.getValue())).append('"');
        }
        if (!classes.isEmpty()) {
            sb.append(" class=\"");
            for (int i = 0; i < classes.size(); i++) {
                sb.append(i == 0 ? "" : " ").append(CodeUtils.htmlEncode(classes.get(i)));
            }
            sb.append('"');
        }
        if (!styles.isEmpty()) {
            sb.append(" style=\"");
            for (Map.Entry<String, String> entry : styles.entrySet()) {
                sb.append(entry.getKey()).append(':').append(CodeUtils.htmlEncode(entry.getValue())).append(';');
            }
            sb.append('"');
        }
        sb.append('>');
        for (int i = 0; i < subs.size(); i++) {
            sb.append(subs.get(i).toHtml());
        }
        sb.append("</").append(name).append('>');
        return sb.toString();
    }

    public String toString() {
        return toHtml();
    }
}
