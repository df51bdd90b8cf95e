/*
 * Stands in for a GIS map in a chart: locally it only paints a fixed placeholder image stretched
 * over its bounds and has no axes or series to lay out. Its flags and service keys are passed on
 * through toJSONObject, which sends only the key that matches the chosen map type.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class GisMapPlotGlyph extends PlotGlyph {


    private static final long serialVersionUID = -1382651172653550801L;
    //true说明GIS下的百度地图.
    private boolean gisType;
    //true说明想显示具体地址，false照样显示区域.
    private boolean addressType;
    //google
    private String googleKey = "";
    //baidu
    private String baiduKey = "";
    private String id4div = null;
    private boolean isOpen = false;

    /**
     * 绘制地图的占位图片.
     */
    @Override
    public void draw(Graphics g, int quality) {
        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the glyph's corner so the image is painted at 0,0, and translates
        // back afterwards so the caller's transform is unchanged.
        g2d.translate(getBounds().getX(), getBounds().getY());
        BufferedImage image = BaseUtils.readImage(getImagePath());
        Rectangle2D bounds = getBounds();
        GraphHelper.paintImage(g2d, (int) bounds.getWidth(), (int) bounds.getHeight(), image, 4, -1, -1, -1, -1);//区域地图
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 图标路径
     *
     * @return 图标路径
     */
    public String getImagePath() {
        return "/com/fr/chart/chartglyph/gisMap.png";
    }

    @Override
    public void layoutAxisGlyph(int mutipleNum) {
    }

    @Override
    public void layoutDataSeriesGlyph(int mutipleNum) {
    }

    @Override
    public String getPlotGlyphType() {
        return "GisMapPlotGlyph";
    }


    public void setAddressType(boolean addressType) {
        this.addressType = addressType;
    }

    public void setGisType(boolean gisType) {
        this.gisType = gisType;
    }


    public String getBaiduKey() {
        return baiduKey;
    }

    public void setBaiduKey(String baiduKey) {
        this.baiduKey = baiduKey;
    }

    /**
     * 得到Google的Key.
     *
     * @return string.
     */
    public String getGoogleKey() {
        return googleKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }


    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository);
        jo.put("gisType", gisType);
        jo.put("addressType", addressType);
        // When gisType is true the client receives baiduKey, otherwise googleKey, both under the
        // single key field.
        jo.put("key", gisType ? baiduKey : googleKey);
        jo.put("isOpen", isOpen);
        return jo;
    }

    @Override
    public boolean equals(Object rhs) {
        // Equality checks addressType, gisType and the parent's state only; the keys and isOpen
        // are not compared.
        return rhs instanceof GisMapPlotGlyph
                && ((GisMapPlotGlyph) rhs).addressType == addressType
                && ((GisMapPlotGlyph) rhs).gisType == gisType
                && super.equals(rhs);
    }
}
