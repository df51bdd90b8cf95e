package com.fr.base;

/**
 * Helpers for drawing lines.
 */
public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * @return the thickness in pixels of a line style (of a border or an underline)
     */
    public static int getLineStyleSize(int lineStyle) {
        return BaseUtils.getBorderWidth(lineStyle);
    }
}
