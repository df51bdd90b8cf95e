package com.fr.stable;

/**
 * A formula: its content (written with a leading "=") and the result of its last evaluation.
 */
public interface FormulaProvider {

    String getContent();

    void setContent(String content);

    /**
     * @return the content without its leading "="
     */
    String getPureContent();

    Object getResult();

    void setResult(Object result);
}
