package com.fr.chart.chartglyph;

/**
 * A plot drawn in three dimensions, at a depth through a projection.
 */
public interface Plot3DGlyph {

    Projection getProjection();

    /**
     * @return the depth of the plot, -1 until it is known
     */
    int getDeep();

    /**
     * @return the depth the plot's depth is projected from where it is not set
     */
    int getDeepBase();

    void set3DDeepBase(int deep);
}
