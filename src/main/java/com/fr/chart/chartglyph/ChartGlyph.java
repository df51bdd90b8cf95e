/*
 * Builds a whole chart from a plot glyph and optional legend, title and data-sheet glyphs, then
 * paints it or serializes it for a browser-side renderer. draw runs ChartGlyphLayout first, then
 * paints the plot, legend, data sheet and title in that order, each on its own copy of the
 * graphics. Afterwards it restores the translation, paint and antialias hint. toImage sizes this
 * glyph's bounds to the image before calling draw. toJSONMap wraps toJSONObject with size,
 * dependency and rendering-mode entries. Both JSON outputs get their canvas entries from
 * getCanvasInfo and getCanvasCount.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class represent glyph of chart.
 */
public class ChartGlyph extends RectangleGlyph implements BaseChartGlyph {

    private static final long serialVersionUID = -4023596592305921803L;
    private PlotGlyph plotGlyph;
    private LegendGlyph legendGlyph;
    private TitleGlyph titleGlyph;
    private DataSheetGlyph dataSheetGlyph;
    /**
     * Read by toJSONMap to choose actionModel "0" and compared in equals; the two flags below are
     * only written into toJSONObject and take no part in equality.
     */
    private boolean isJSDraw = false;
    private boolean isUseChangeChart = false; // 是否作为中间图表  变更类型工具用预览
    private boolean isUseDragRefresh = false; // 是否做为轻量级刷新 预览
    public ChartGlyph() {

    }

    /**
     * set the plot glyph.
     * @param plotGlyph The plot glyph.
     */
    public void setPlotGlyph(PlotGlyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }
    /**
     * return the plot glyph.
     * @return The plot glyph.
     */
    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }
    /**
     * set the legend glyph.
     * @param legendGlyph The legend glyph.
     */
    public void setLegendGlyph(LegendGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }
    /**
     * return the legend glyph.
     * @return The legend glyph.
     */
    public LegendGlyph getLegendGlyph() {
        return legendGlyph;
    }
    /**
     * set the title  glyph.
     * @param titleGlyph The title glyph.
     */
    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    /**
     * return the title glyph.
     * @return The title glyph.
     */
    public TitleGlyph getTitleGlyph() {
        return titleGlyph;
    }
    public void setJSDraw(boolean JSDraw) {
        isJSDraw = JSDraw;
    }

    public boolean isJSDraw() {
        return isJSDraw;
    }
    public void setUseChangeChart(boolean useChangeChart) {
        isUseChangeChart = useChangeChart;
    }

    public boolean isUseChangeChart() {
        return isUseChangeChart;
    }
    public void setUseDragRefresh(boolean useDragRefresh) {
        isUseDragRefresh = useDragRefresh;
    }

    public boolean isUseDragRefresh() {
        return isUseDragRefresh;
    }
    /**
     * set the data sheet glyph.
     * @param dataSheetGlyph The data sheet glyph.
     */
    public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph) {
        this.dataSheetGlyph = dataSheetGlyph;
    }

    /**
     * return the data sheet glyph.
     * @return The data sheet glyph.
     */
    public DataSheetGlyph getDataSheetGlyph() {
        return dataSheetGlyph;
    }

    /**
     * Return selectable children iterator of this glyph.
     * @return The selectable children iterator of this glyph.
     */
    public Iterator selectableChildren() {
        // Children come back in the order plot, legend, title, data sheet; the three optional ones
        // are added only when set.
        List list = new ArrayList();
        list.add(plotGlyph);
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }

        if (titleGlyph != null) {
            list.add(titleGlyph);
        }

        if (dataSheetGlyph != null) {
            list.add(dataSheetGlyph);
        }
        
        return list.iterator();
    }
    
    /**
     * to Image.
     * @param width image's width
     * @param height image's height
     * @param sheetIndex sheet Index
     */
     public Image toImage(int width, int height, int sheetIndex){
    	 // The image type has an alpha channel, so pixels the chart does not paint keep whatever
    	 // the new image holds rather than an opaque fill.
    	 BufferedImage bImg = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
    	 Graphics2D g = bImg.createGraphics();
         
         // Worked values: border line size 1 gives lineSize4IE 2 and gap 1, so a 400x300 image
         // gets bounds 398x298 drawn at offset 0.5. Size 2 gives 2 and gap 0 with no offset. Size
         // 0 gives full-size bounds.
         double lineSize4IE = do4IEBorderSize(GraphHelper.getLineStyleSize(getBorderStyle()));
         double gap = do4IEGap(GraphHelper.getLineStyleSize(getBorderStyle()));
         
         // Bounds are set before draw because draw and ChartGlyphLayout read getBounds; the origin
         // stays 0,0 and the half-gap offset is applied by translation instead.
         makeSureBounds(lineSize4IE, width, height);
                  
         // Shifting by half the gap keeps the border stroke inside the image; the reverse
         // translate below returns g to its original origin before dispose.
         g.translate(gap/2.0, gap/2.0);
         this.draw(g, sheetIndex);
         bImg.flush();
	     g.translate(-gap/2.0, -gap/2.0);
	     
         g.dispose();
         
         return bImg;
     }
     /**
      * Hot hyperlink attributes are processed before toJSONObject runs, and only when the plot
      * asks for it.
      */
     public Map toJSONMap(String[] dependences, double w, double h,Repository repository, int sheetIndex, String ecName) {
        PlotGlyph pg = this.getPlotGlyph();
        if(pg != null && pg.isNeedDealHotHyperlink()) {
            pg.dealPlotHotAttr(repository);
        }
         Object chatAttr = null;
         String s = "";

         // On a JSONException the error is logged, chartAttr falls back to an empty JSONObject and
         // dependence keeps the empty string, so the map is still complete.
         try {
             chatAttr = this.toJSONObject(repository);
             s = JSONObject.valueToString(dependences);

         } catch (com.fr.json.JSONException ex) {
        	 FRContext.getLogger().error("ChartGlyph error in toJS");
             chatAttr = new JSONObject();
         }

         Map returnValue = new HashMap();

         returnValue.put("chartAttr", chatAttr);
         // Sizes are stored as strings of the doubles, e.g. 400 becomes "400.0".
         returnValue.put("width", String.valueOf(w));

         returnValue.put("height", String.valueOf(h));
         returnValue.put("dependence", s);

         // 自动刷新的时间
         if(pg != null){
            returnValue.put("autoRefreshTime", pg.getAutoRefreshPerSecond()); 
         }
         
         // A map plot on an IE browser always gets "1". Every other case gets "0" when isJSDraw is
         // set and "1" otherwise.
         if((getPlotGlyph() instanceof MapPlotGlyph) && repository.getBrowser().isIE()) {
             returnValue.put("actionModel", "1");
         } else {
        	 if(isJSDraw()) {
                 returnValue.put("actionModel", "0");
             } else {
                 returnValue.put("actionModel", "1");
             }
         }
         
         returnValue.put("sheetIndex", sheetIndex);
         returnValue.put("ecName", ecName);
         String canvasInfo = getCanvasInfo();
         // canvasInfo and canvasCount are computed from the same string, so they always agree.
         returnValue.put("canvasInfo", canvasInfo);
    	 returnValue.put("canvasCount", getCanvasCount(canvasInfo));
         return returnValue;
     }
     
     public Image toImageWithoutDefaultTitle(int width, int height, int sheetIndex) {
    	 // Delegates unchanged; this class applies no separate title handling.
    	 return this.toImage(width, height, sheetIndex);
     }
     
     private double do4IEBorderSize(double lineSize4IE) {
         // Only a line size of exactly 1.0 is widened to 2; any other size passes through.
         if(lineSize4IE == 1.0) {
        	 return 2;
         }
         return lineSize4IE;
     }
     
     private double do4IEGap(double gap) {
         // Only a gap of exactly 2.0 becomes 0; a 1.0 line keeps a gap of 1, which toImage splits
         // into a 0.5 offset.
         if(gap == 2.0) {
        	 return 0.0;
         }
         return gap;
     }
     
     private void makeSureBounds(double lineSize4IE, int width, int height){
         // A round border uses a 10x10 corner arc. Both shapes shrink the image size by
         // lineSize4IE so the stroke fits.
         if (isRoundBorder()) {
        	 this.setBounds(
              		new RoundRectangle2D.Double(0.0, 
                 			0.0, 
             				width - lineSize4IE,
             				height - lineSize4IE,
             				10, 10));
         } else {
        	 this.setBounds(
             		new Rectangle2D.Double(0.0, 
                			0.0, 
            				width - lineSize4IE,
            				height - lineSize4IE)); 
         }
     }
    /**
     * Draw.
     * @param g The target to paint chart.
     */
    @Override
    public void draw(Graphics g, int sheetIndex) {
        // The cast requires a Graphics2D. The paint and antialias hint are saved so renewGraphics
        // can put them back after the children have drawn.
        Graphics2D g2d = ((Graphics2D) g);
        Paint ob = g2d.getPaint();
        Object ho = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        // 设置绘图属性使图形抗锯齿.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // After this translation the border and all children draw in chart-local coordinates;
        // renewGraphics reverses it using the same getBounds values.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        super.draw(g2d, sheetIndex);
        
        // ChartGlyphLayout.
        ChartGlyphLayout.doLayout(this, sheetIndex);

        // 画PlotGlyph 
        drawGlyph(plotGlyph, g2d, sheetIndex);
       
        // 画LegendGlyph
        drawGlyph(legendGlyph, g2d, sheetIndex);
        
        // 画dataSheetGlyph
        drawGlyph(dataSheetGlyph, g2d, sheetIndex);
        
        // titleGlyph最后画
        drawGlyph(titleGlyph, g2d, sheetIndex);

        renewGraphics(g2d, ob, ho);
    }

    private void drawGlyph(Glyph g, Graphics2D g2d, int sheetIndex){
    	if(g != null) {
    		// create() hands each child its own copy of the graphics, so a transform, paint or
    		// clip set by one child does not carry into the next child or back into g2d.
    		Graphics gc = g2d.create();
    		try {
    			g.draw(gc, sheetIndex);
    		} finally {
    			gc.dispose();
    		}
    	}
    }
    
    private void renewGraphics(Graphics2D g2d, Paint ob, Object ho){
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        
        // A missing saved hint is restored as antialiasing off rather than left on.
        if (ho == null) {
            ho = RenderingHints.VALUE_ANTIALIAS_OFF;
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, ho);
        g2d.setPaint(ob);
    }

    /**
     * @param a The glyph.
     * @return True if this equal to a.
     */
    @Override
    public boolean equals(Object a) {
        // The four children are compared with ComparatorUtils.equals along with isJSDraw. The
        // change-chart and drag-refresh flags are not compared.
        return a instanceof ChartGlyph && super.equals(a)
               && ComparatorUtils.equals(((ChartGlyph) a).getPlotGlyph(),
                                         this.getPlotGlyph())
               && ComparatorUtils.equals(((ChartGlyph) a).getTitleGlyph(),
                                         this.getTitleGlyph())
               && ComparatorUtils.equals(((ChartGlyph) a).getLegendGlyph(),
                                         this.getLegendGlyph())
               && ComparatorUtils.equals(((ChartGlyph) a).getDataSheetGlyph(),
                                         this.getDataSheetGlyph())
               && ((ChartGlyph) a).isJSDraw() == this.isJSDraw;
    }

    /**
     * Clone.
     * @return The cloned glyph.
     * @throws CloneNotSupportedException CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each non-null child is replaced by its own clone so the copy shares no child glyph with
        // this one.
        ChartGlyph c = (ChartGlyph) super.clone();

        if (this.legendGlyph != null) {
            c.legendGlyph = (LegendGlyph) this.legendGlyph.clone();
        }

        if (this.titleGlyph != null) {
            c.titleGlyph = (TitleGlyph) this.titleGlyph.clone();
        }

        if (this.plotGlyph != null) {
            c.plotGlyph = (PlotGlyph) this.plotGlyph.clone();
        }

        // The data sheet is cloned last because it is re-bound to the copy's plot; that plot must
        // already be cloned, or it would point back at this instance's plot.
        if (this.dataSheetGlyph != null) {
            c.dataSheetGlyph = (DataSheetGlyph) this.dataSheetGlyph.clone();
            c.dataSheetGlyph.setDataWithoutLegendItems(c.plotGlyph);
        }

        return c;
    }
    
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository);
        
        if (plotGlyph != null) {
            // plotType comes from the plot's getPlotGlyphType, e.g. "CustomPlotGlyph" for the
            // combined plot.
            jo.put("plotType", plotGlyph.getPlotGlyphType());
            jo.put("plotGlyph", plotGlyph.toJSONObject(repository));
        }

        if (legendGlyph != null) {
            jo.put("legendGlyph", legendGlyph.toJSONObject(repository));
        }
        
        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject(repository));
        }

        if (dataSheetGlyph != null) {
            jo.put("dataSheetGlyph", dataSheetGlyph.toJSONObject(repository));
        }
        
        jo.put("isUseChangeChart", this.isUseChangeChart);
        
        jo.put("isUseDragRefresh", this.isUseDragRefresh);
        //存currentStyle
        AttrFillStyle fillStyle = ChartUtils.getColorFillStyleInPre();
        if(fillStyle!=null){
        	jo.put("currentStyle",fillStyle.toJSONObject(repository));
        }
        
        String cs = getCanvasInfo();
        jo.put("canvasInfo", cs);
        jo.put("canvasCount", getCanvasCount(cs));
        // isFromReport is always true for this glyph.
        jo.put("isFromReport", true);
        return jo;
    }
    
    /**
     * Possible results are "", "chart", "plot" or "chartplot". "chart" is added when the chart
     * background type is ImageBackground or PatterBackground. "plot" is added for the same plot
     * background types, or whenever the plot is a MapPlotGlyph.
     */
    private String getCanvasInfo() {
    	
    	String cs = "";    	
    	
    	String type = "";
    	if(this.getBackground() == null) {
    		type = "";
    	} else {
    		type = this.getBackground().getBackgroundType();
    	}
    	// 如果图表背景是图片，或者填充的是图片，也需要canvas
    	if(ComparatorUtils.equals(type, "ImageBackground")
        		|| ComparatorUtils.equals(type, "PatterBackground")) {
        	cs += "chart";
        }
    	
    	type = "";
    	if(this.plotGlyph == null
    			|| this.plotGlyph.getBackground() == null) {
    		type = "";
    	} else {
    		type = this.plotGlyph.getBackground().getBackgroundType();
    	}
        if(ComparatorUtils.equals(type, "ImageBackground")
        		|| ComparatorUtils.equals(type, "PatterBackground")
                || plotGlyph instanceof MapPlotGlyph) {
        	cs += "plot";
        }
        
        return cs;
    }
    
    private int getCanvasCount(String cs) {
    	// There are three canvases at minimum, plus one for each marker present, so "chartplot"
    	// gives 5 and "plot" gives 4.
    	int c = 3;
    	if(cs.indexOf("chart") != -1) {
    		c += 1;
    	}
    	if(cs.indexOf("plot") != -1) {
    		c += 1;
    	}
    	
    	return c;
    }
}
