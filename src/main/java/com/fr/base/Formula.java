package com.fr.base;

import com.fr.stable.FormulaProvider;

/**
 * A formula value of a cell or a setting. Its content is kept with a leading "=", whether it was
 * given with one or not; the result is that of its last evaluation, null before.
 */
public class Formula implements FormulaProvider {

    private String content;
    private Object result;

    public Formula() {
        this("");
    }

    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null || !content.startsWith("=") ? "=" + (content == null ? "" : content) : content;
    }

    public String getPureContent() {
        return content.substring(1);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String toString() {
        return content;
    }

    /**
     * @return whether the formula is written into exports as a formula: templates mark none, so its result is
     */
    public boolean isReserveInResult() {
        return false;
    }
}
