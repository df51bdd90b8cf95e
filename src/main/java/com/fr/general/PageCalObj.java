package com.fr.general;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * A formula that can only be calculated on a page, such as one with $$page_number: executing leaves it
 * as it is, and each page calculates it.
 */
public class PageCalObj implements Serializable {

    /**
     * The result of a formula that waits for its page.
     */
    public static final Object MARK = new Object();

    private final String content;

    public PageCalObj(String content) {
        this.content = content;
    }

    /**
     * @return whether the formula names the page
     */
    public static boolean isPageFormula(String content) {
        return content != null && (content.indexOf("$$page_number") >= 0 || content.indexOf("$$totalPage_number") >= 0);
    }

    public String getContent() {
        return content;
    }

    public Object resolve(Calculator calculator) throws UtilEvalError {
        return calculator.evalValue(content);
    }

    public String toString() {
        return content;
    }
}
