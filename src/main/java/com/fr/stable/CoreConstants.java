package com.fr.stable;

import java.awt.font.FontRenderContext;

/**
 * Constants of the drawing code.
 */
public class CoreConstants {

    /**
     * The context in which texts are measured: antialiased, with fractional metrics.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);

    private CoreConstants() {
    }
}
