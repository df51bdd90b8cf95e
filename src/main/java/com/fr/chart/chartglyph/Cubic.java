package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A box drawn through a projection: a bar of a 3D plot (a front face at a depth offset, with its top and side)
 * or the room a 3D plot stands in (its back wall and its floor, or left wall for a horizontal plot).
 */
public class Cubic extends ShapeGlyph {

    private static final Color WALL = new Color(240, 240, 240);

    private double x;
    private double y;
    private double width;
    private double height;
    private double offset;
    private double depth;
    private Projection projection = new Projection();
    private GeneralInfo generalInfo;
    private byte[] covers = new byte[0];
    private boolean horizontal = false;

    public Cubic() {
    }

    public Cubic(double x, double y, double width, double height) {
        setCubic(x, y, 0, width, height, 0);
    }

    /**
     * Sets the box: its front face, its offset in depth (negative further back) and its depth, no deeper than
     * its face is wide or high.
     */
    public void setCubic(double x, double y, double offset, double width, double height, double depth) {
        this.x = x;
        this.y = y;
        this.offset = offset;
        this.width = width;
        this.height = height;
        this.depth = Math.min(depth, Math.min(width, height));
        setShape(new Rectangle2D.Double(x, y, width, height));
    }

    public void setDeep(int deep) {
        this.depth = deep;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setGeneralInfo(GeneralInfo generalInfo) {
        this.generalInfo = generalInfo;
    }

    public void setCubicPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setCubicWidthHeight(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the walls of the room drawn besides its back wall: 1 the floor, 2 the left wall.
     */
    public void setCovers(byte[] covers) {
        this.covers = covers;
    }

    public void setIsHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getGapWidth() {
        return projection.getDeltaX(depth);
    }

    public double getGapHeight() {
        return projection.getDeltaY(depth);
    }

    /**
     * @return the top left corner of the back face
     */
    public Point2D getBasePoint() {
        return new Point2D.Double(x + getGapWidth(), y - getGapHeight());
    }

    /**
     * @return the corners of the box: the front face's (top left, top right, bottom right, bottom left), then
     * the back face's; the fifth, where the value axis of a 3D plot is drawn from, is the back face's top left
     * (bottom left for a horizontal plot)
     */
    public Point2D[] getPoints() {
        Point2D[] points = corners();
        if (horizontal) {
            Point2D top = points[4];
            points[4] = points[7];
            points[7] = top;
        }
        return points;
    }

    private Point2D[] corners() {
        double dx = getGapWidth();
        double dy = getGapHeight();
        Point2D[] points = new Point2D[8];
        points[0] = new Point2D.Double(x, y);
        points[1] = new Point2D.Double(x + width, y);
        points[2] = new Point2D.Double(x + width, y + height);
        points[3] = new Point2D.Double(x, y + height);
        for (int i = 0; i < 4; i++) {
            points[i + 4] = new Point2D.Double(points[i].getX() + dx, points[i].getY() - dy);
        }
        return points;
    }

    /**
     * Draws the room of a 3D plot: its back wall and its covers, in the plot's background or a light grey.
     */
    public void draw3DBase(Graphics g, int resolution) {
        Point2D[] p = corners();
        Background background = generalInfo == null || generalInfo.getBackground() == null ? ColorBackground.getInstance(WALL)
                : generalInfo.getBackground();
        background.paint(g, polygon(p[4], p[5], p[6], p[7]));
        for (int i = 0; i < covers.length; i++) {
            Shape wall = covers[i] == 1 ? polygon(p[3], p[2], p[6], p[7]) : polygon(p[0], p[4], p[7], p[3]);
            ColorBackground.getInstance(WALL.darker()).paint(g, wall);
        }
    }

    /**
     * Draws a bar: its front face in its fill, its top lighter and its right side darker.
     */
    public void draw(Graphics g, int resolution) {
        if (getShape() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        double ox = projection.getDeltaX(-offset);
        double oy = -projection.getDeltaY(-offset);
        double dx = projection.getDeltaX(depth);
        double dy = projection.getDeltaY(depth);
        Point2D tl = new Point2D.Double(x + ox, y + oy);
        Point2D tr = new Point2D.Double(x + ox + width, y + oy);
        Point2D br = new Point2D.Double(x + ox + width, y + oy + height);
        Point2D bl = new Point2D.Double(x + ox, y + oy + height);
        Color color = getBackground() instanceof ColorBackground ? ((ColorBackground) getBackground()).getColor() : Color.gray;
        ColorBackground.getInstance(color.brighter()).paint(g2d, polygon(tl, tr, shift(tr, dx, dy), shift(tl, dx, dy)));
        ColorBackground.getInstance(color.darker()).paint(g2d, polygon(tr, br, shift(br, dx, dy), shift(tr, dx, dy)));
        ShapeGlyph front = new ShapeGlyph(new Rectangle2D.Double(tl.getX(), tl.getY(), width, height));
        front.setBackground(getBackground());
        front.draw(g2d, resolution);
    }

    private static Point2D shift(Point2D p, double dx, double dy) {
        return new Point2D.Double(p.getX() + dx, p.getY() - dy);
    }

    private static GeneralPath polygon(Point2D a, Point2D b, Point2D c, Point2D d) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) a.getX(), (float) a.getY());
        path.lineTo((float) b.getX(), (float) b.getY());
        path.lineTo((float) c.getX(), (float) c.getY());
        path.lineTo((float) d.getX(), (float) d.getY());
        path.closePath();
        return path;
    }
}
