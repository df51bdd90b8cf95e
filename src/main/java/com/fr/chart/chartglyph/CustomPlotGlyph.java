/*
 * Combines several category chart kinds in one plot. Each data series goes, by the renderer code
 * of its CustomAttr, to one of four sub-plots: plain bars (1), stacked bars (3), lines (2, 4) or
 * stacked areas (5, 6). layoutAxisGlyph must run first, so every sub-plot takes this plot's bounds
 * and lays out its own axes. layoutDataSeriesGlyph then counts the bar series per group and passes
 * each series to its sub-plot along with its slot in that group. getPreSum4Area and getPreSum4Bar
 * give stacking offsets from earlier series. getDrawSequence orders series as areas, then bars,
 * then lines.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * CustomPlotGlyph.
 */
public class CustomPlotGlyph extends CategoryPlotGlyph{
    
    private static final long serialVersionUID = -717908304255012814L;
    private Bar2DPlotGlyph bar2DPlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyphStack;
    private LinePlotGlyph linePlotGlyph;
    private AreaPlotGlyph areaPlotGlyphStack;
    /**
     * Collects the renderer-3 series in series order during dealSeriesSingle; the list is then
     * passed whole to setTotalRectForStackedBar.
     */
    private ArrayList<DataSeries> stackList = new ArrayList<DataSeries>();
    /**
     * CustomPlotGlyph.
     */
    public CustomPlotGlyph(){
        
    }

    /**
     * 设置bar2DPlotGlyph 
     * @param bar2DPlotGlyph bar2DPlotGlyph
     */
    public void setBar2DPlotGlyph(Bar2DPlotGlyph bar2DPlotGlyph){
        this.bar2DPlotGlyph = bar2DPlotGlyph;
    }
    
    /**
     * 设置bar2DPlotGlyphStack
     * @param bar2DPlotGlyphStack bar2DPlotGlyphStack
     */
    public void setBar2DPlotGlyphStack(Bar2DPlotGlyph bar2DPlotGlyphStack){
        this.bar2DPlotGlyphStack = bar2DPlotGlyphStack;
    }
    
    /**
     * 设置linePlotGlyph 
     * @param linePlotGlyph linePlotGlyph
     */
    public void setLinePlotGlyph(LinePlotGlyph linePlotGlyph){
        this.linePlotGlyph = linePlotGlyph;
    }
    
    /**
     * 设置areaPlotGlyphStack 
     * @param areaPlotGlyphStack areaPlotGlyphStack
     */
    public void setAreaPlotGlyphStack(AreaPlotGlyph areaPlotGlyphStack){
    	this.areaPlotGlyphStack = areaPlotGlyphStack;
    }
   
    /**
     * doLayout前的准备设置AxisGlyph
     */
    @Override
    public void layoutAxisGlyph(int sheetIndex) {
        // This plot's own axes are laid out first. Its bounds are then copied into all four
        // sub-plots, each of which must already be set, because none is null-checked here.
        layoutDoubleAxisGlyph(this.getxAxisGlyph(), this.getyAxisGlyph(), this.getSecondAxisGlyph(), sheetIndex);
        setBounds4EachPlot(this.bar2DPlotGlyph, this.bounds);
        setBounds4EachPlot(this.bar2DPlotGlyphStack, this.bounds);
        setBounds4EachPlot(this.linePlotGlyph, this.bounds);
        setBounds4EachPlot(this.areaPlotGlyphStack, this.bounds);
        // Each sub-plot lays out its own axes inside the copied bounds so its shapes map values
        // the same way this plot does.
        layoutAxisGlyph4EachPlot(this.bar2DPlotGlyph,sheetIndex);
        layoutAxisGlyph4EachPlot(this.bar2DPlotGlyphStack, sheetIndex);
        layoutAxisGlyph4EachPlot(this.linePlotGlyph, sheetIndex);
        layoutAxisGlyph4EachPlot(this.areaPlotGlyphStack, sheetIndex);
    }

    /**
     * 设置每个组合的bound
     * @param plot 组合
     * @param bounds 绘图区域bounds
     */
    private void setBounds4EachPlot(PlotGlyph plot, RectangularShape bounds) {
        // A new rectangle is built from the bounds' values, so each sub-plot holds its own bounds
        // object, not this plot's shape.
        plot.setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                                bounds.getWidth(), bounds.getHeight()));
    }
    
    /**
     * 每一个PlotGlyph的AxisGlyph设置
     */
    private void layoutAxisGlyph4EachPlot(CategoryPlotGlyph cplot,int sheetIndex){
        // Runs the sub-plot's own double-axis layout with its own x, y and second axis glyphs.
        cplot.layoutDoubleAxisGlyph(cplot.getxAxisGlyph(), cplot.getyAxisGlyph(), cplot.getSecondAxisGlyph(), sheetIndex);
    }
    
    /**
     * doLayout前的准备设置DataSeriesGlyph
     */
    @Override
    public void layoutDataSeriesGlyph(int sheetIndex) {
       //bar的个数
       int barRenderNum = 0;
       // The "positive" count takes renderer-3 series whose axis position equals "LEFT"; the
       // "negative" count takes every other renderer-3 series, regardless of the sign of their
       // values.
       int positiveStackBarRenderNum = 0;
       int negativeStackBarRenderNum = 0;
        
       for(int i=0; i<this.getSeriesSize(); i++){      
           // Every series must resolve to a CustomAttr, and renderer-3 series also need an
           // AttrAxisPosition condition; both are dereferenced without checks.
           CustomAttr attr = (CustomAttr) this.getConditionCollection().getAttrByResult(this.getSeries(i)); 
           AttrAxisPosition AxisPositionCondition = (AttrAxisPosition) 
                                    this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, this.getSeries(i));
           final int LINE_RENDERER = attr.getRenderer();
           if(LINE_RENDERER == 1){
               barRenderNum = barRenderNum + 1;
           }else if(LINE_RENDERER == 3){
               if(ComparatorUtils.equals(AxisPositionCondition.getAxisPosition(), "LEFT")){
                 positiveStackBarRenderNum = positiveStackBarRenderNum + 1;
               }else{
                 negativeStackBarRenderNum = negativeStackBarRenderNum + 1; 
               } 
           }
       }
       // Example with renderers [1, 3 on LEFT, 1, 2]: barRenderNum 2, positive 1, negative 0.
       // Series 0 and 2 then get bar slots 0 and 1 of 2, and series 1 gets stack slot 0 of 1.
       dealSeriesSingle(barRenderNum, positiveStackBarRenderNum, negativeStackBarRenderNum, sheetIndex);
       // Runs only after dealSeriesSingle has filled stackList, so the stacked totals see every
       // renderer-3 series.
       this.bar2DPlotGlyphStack.setTotalRectForStackedBar(this.stackList);
       this.dealLabelBoundsInOrder();
    }
    
    /**
     * 分开设置bar2DPlotGlyph bar2DPlotGlyphStack linePlotGlyph areaPlotGlyphStack
     * @param barRenderNum bar个数
     * @param positiveStackBarRenderNum 正堆积矩形个数
     * @param negativeStackBarRenderNum 负堆积矩形个数
     */
    private void dealSeriesSingle(int barRenderNum, int positiveStackBarRenderNum, int negativeStackBarRenderNum, int sheetIndex){
        // Each counter numbers the series within its own group, so a series' slot never depends on
        // series of another group.
        int barSeriesIndex = 0 ;
        int positiveStackBarSeriesIndex = 0;
        int negativeStackBarSeriesIndex = 0;
        for(int i=0; i<this.getSeriesSize(); i++){
            DataSeries ds = this.getSeries(i); 
            AxisGlyph ag = getSeriesAxisGlyph(i);
            AttrAxisPosition AxisPositionCondition = (AttrAxisPosition)this.getConditionCollection()
                                .getDataSeriesCondition(AttrAxisPosition.class, ds);
            
            CustomAttr attr = (CustomAttr) this.getConditionCollection().getAttrByResult(ds);      
            final int LINE_RENDERER = attr.getRenderer();
            if(LINE_RENDERER == 1){
                // Each sub-plot's bounds are reset to this plot's bounds before it builds shapes
                // for the series.
                this.bar2DPlotGlyph.setBounds(this.getBounds());
                this.bar2DPlotGlyph.dealShape4Bar(ds, this,
                        new BarDataWithAxisGlyph(this.getxAxisGlyph(), ag, barRenderNum, barSeriesIndex),sheetIndex);
                barSeriesIndex ++;   
                        }else if(LINE_RENDERER == 3){
                this.bar2DPlotGlyphStack.setBounds(this.getBounds());
                // The same AxisGlyph ag is used either way; the LEFT test only decides which count
                // and slot counter the series uses.
                if(ComparatorUtils.equals(AxisPositionCondition.getAxisPosition(), "LEFT")){
                  
                  this.bar2DPlotGlyphStack.dealShape4Bar(ds, this,
                          new BarDataWithAxisGlyph(this.getxAxisGlyph(), ag, positiveStackBarRenderNum, positiveStackBarSeriesIndex),sheetIndex);
                  positiveStackBarSeriesIndex ++;
                }else{
                  this.bar2DPlotGlyphStack.dealShape4Bar(ds, this,
                          new BarDataWithAxisGlyph(this.getxAxisGlyph(), ag, negativeStackBarRenderNum, negativeStackBarSeriesIndex),sheetIndex);
                  negativeStackBarSeriesIndex ++;
                }
                this.stackList.add(ds);
            }else if(LINE_RENDERER == 2|| 
                    LINE_RENDERER == 4){
                // Line series carry no slot; each is drawn against the shared x axis and its own
                // value axis.
                this.linePlotGlyph.setBounds(this.getBounds());
                this.linePlotGlyph.dealLine4PlotGlyph(ds, this, this.getxAxisGlyph(), ag,sheetIndex);
            }else if(LINE_RENDERER == 6 ||
                    LINE_RENDERER == 5){
            	this.areaPlotGlyphStack.setBounds(this.getBounds());
            	// Area series must be DataSeries4Area instances for this cast. Renderer codes
            	// outside 1–6 produce no shape at all.
            	this.areaPlotGlyphStack.dealAreaShape4PlotGlyph((DataSeries4Area)ds, this, this.getxAxisGlyph(), ag,sheetIndex);
            }
        }
    }
    
    /**
     * 返回i点pointIndex下所有的堆积的percentValue的总和
     * @param i 第i个序列
     * @param pointIndex 第pointIndex个点
     */
    private double getPreType(int i, int pointIndex, int type){
    
        // Walks earlier series j < i and adds the point's percent value of those with the given
        // renderer on the same axis position as series i. Later series and other axes never
        // contribute.
        AttrAxisPosition AxisPositionCondition = (AttrAxisPosition)
                this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, this.getSeries(i));

        double stackSum = 0.0;
        for(int j = i - 1; j>=0; j--){
            CustomAttr attrPre = (CustomAttr)this.getConditionCollection().getAttrByResult(this.getSeries(j));
            AttrAxisPosition preAxisPositionCondition = (AttrAxisPosition)this.getConditionCollection()
                        .getDataSeriesCondition(AttrAxisPosition.class, this.getSeries(j));
            int typePre = attrPre.getRenderer();
            boolean inSameAxis = ComparatorUtils.equals(AxisPositionCondition.getAxisPosition(), preAxisPositionCondition.getAxisPosition());
            if(typePre == type && inSameAxis){
                 stackSum = stackSum + this.getDataPointPercentValue(j,pointIndex);  
            }
        }
        return stackSum;
    }
   
    /**
     * @param i 第i个序列
     * @param pointIndex 第pointIndex个点
     * 返回i点pointIndex下所有的面积堆积的percentValue的总和
     */
    public double getPreSum4Area(int i, int pointIndex){
        // Example: series 0 is renderer 5 on LEFT with percent value p0, series 1 is a line, and
        // series 2 is renderer 6 on LEFT. Then getPreSum4Area(2, k) is 0 from type 6 plus p0 from
        // type 5, which is p0.
        return this.getPreType(i, pointIndex, 6)+
                this.getPreType(i, pointIndex, 5);
    }
        
    /**
     * 返回i点pointIndex下所有的bar堆积的percentValue的总和
     * 目前用于求当前点的正堆积或负堆积的和
     * @param dsIndex 第i个序列
     * @param pointIndex 第pointIndex个点
     * @param isPositiveStackBar 是否需要正堆积的
     */
    public double getPreSum4Bar(int dsIndex, int pointIndex, boolean isPositiveStackBar){
        AttrAxisPosition AxisPositionCondition = (AttrAxisPosition)this.getConditionCollection()
                .getDataSeriesCondition(AttrAxisPosition.class, this.getSeries(dsIndex));
        String axisPosition = AxisPositionCondition.getAxisPosition();
        // Earlier renderer-3 series on the same axis are split by sign. A percent value of exactly
        // zero falls into the negative total because only values above zero count as positive.
        double positiveStackSum = 0.0, nagetiveStackSum = 0.0;
        for(int i = dsIndex - 1; i>=0; i--){
            double percentValue = this.getDataPointPercentValue(i, pointIndex);
            CustomAttr attrPre = (CustomAttr)this.getConditionCollection().getAttrByResult(this.getSeries(i));
            final int renderer = attrPre.getRenderer();
            AttrAxisPosition preAxisPositionCondition = (AttrAxisPosition)this.getConditionCollection()
                          .getDataSeriesCondition(AttrAxisPosition.class, this.getSeries(i));
            boolean inSameAxis = ComparatorUtils.equals(axisPosition, preAxisPositionCondition.getAxisPosition()); 
            if(renderer == 3 && inSameAxis){
                if(percentValue > 0){
                  positiveStackSum = positiveStackSum + percentValue;
                }else{
                  nagetiveStackSum = nagetiveStackSum + percentValue;
                } 
            }
        }
        if(isPositiveStackBar){
            return nagetiveStackSum;
        }
        return positiveStackSum;
    }
    
    /**
     * 获取绘制顺序
     * 面积在最底层,柱形次之，线在最上面
     */
    @Override
	public int[] getDrawSequence() {
    	// Holds series indices that get reordered into paint order; seriesMaxArrayValue and type
    	// stay indexed by the original series number.
    	Integer[] chooseSeriesIndex4Draw = new Integer[this.getSeriesSize()]; 
    	final double[] seriesMaxArrayValue = new double[this.getSeriesSize()];
    	final int[] type = new int[this.getSeriesSize()];
        double stackArea = 0.0;
        double stackBar = 0.0;
        for (int i=0; i<this.getSeriesSize(); i++) {
            chooseSeriesIndex4Draw[i] = new Integer(i);
            // Double.MIN_VALUE marks a series with no value above zero in magnitude. An all-null
            // or all-zero series keeps it and is left out of the stacked totals below.
            seriesMaxArrayValue[i] = Double.MIN_VALUE;
            DataSeries ds = this.getSeries(i);
            final CustomAttr customAttr = (CustomAttr)
                               this.getConditionCollection().getAttrByResult(ds);
            type[i] = customAttr.getRenderer();
            for (int j=0; j < ds.getDataPointCount(); j++) {
                if(ds.getDataPoint(j).isValueIsNull()){
                   continue;
                }
                // Magnitudes are used, so a series of large negative values ranks like a large
                // positive one.
                if (Math.abs(ds.getDataPoint(j).getValue()) > seriesMaxArrayValue[i]){
                    seriesMaxArrayValue[i] = Math.abs(ds.getDataPoint(j).getValue());
                }
            }
            if((type[i] == 6
            		|| type[i] == 5)
            		&& seriesMaxArrayValue[i] != Double.MIN_VALUE){
                stackArea = stackArea + seriesMaxArrayValue[i];
            }
            if(type[i] == 3 && seriesMaxArrayValue[i] != Double.MIN_VALUE){
            	stackBar = stackBar + seriesMaxArrayValue[i];
            }
        }
        /**
         * 将面积堆积系列和柱形堆积系列的数值分别设置成它们的总和,这样能够按照总和进行排序
         */
        reDealValue(type, seriesMaxArrayValue, stackArea, stackBar);
        this.order4LineBar(chooseSeriesIndex4Draw,type);
        int areaIndex = -1, barIndex = -1; 
        for(int q = 0; q<chooseSeriesIndex4Draw.length; q++){
            if(isBarIndexCre(areaIndex, barIndex, type, chooseSeriesIndex4Draw, q)){
              barIndex = q;
            } 
            if(isAreaIndexCre(areaIndex, q, type, chooseSeriesIndex4Draw)){
              areaIndex = q;
            }
        }
        //分完类后面积的index和第一个bar的index对应的q值  保证下一个arraw数组> areaIndex 且小于barIndex
        if(areaIndex < 0){
            areaIndex = chooseSeriesIndex4Draw.length;
        }
        if(barIndex < 0){
            barIndex = chooseSeriesIndex4Draw.length;
        }
        // Both blocks sort by descending value, so the largest series is painted first and smaller
        // ones end up in front of it.
        order4Area(areaIndex, seriesMaxArrayValue, chooseSeriesIndex4Draw);
        order4Bar(areaIndex, barIndex, chooseSeriesIndex4Draw, seriesMaxArrayValue);
        int[] drawSequence = new int[chooseSeriesIndex4Draw.length];
        for (int j=0; j<chooseSeriesIndex4Draw.length; j++) {
            drawSequence[j] = chooseSeriesIndex4Draw[j].intValue();
        }
        return  drawSequence;
    }
       
    /**
     * 面积按值从大到小排序
     * 
     */
    private void order4Area(int areaIndex, final double[] v,
            Integer[] chooseSeriesIndex4Draw) {
        // Sorts only the range [0, areaIndex) in descending order; equal values compare as 0.
        Arrays.sort(chooseSeriesIndex4Draw, 0, areaIndex, new Comparator(){
            public int compare(Object o1, Object o2) {
                Integer i1 = (Integer)o1;
                Integer i2 = (Integer)o2;
                return v[i1.intValue()]>v[i2.intValue()]?-1 : ((v[i1.intValue()] < v[i2.intValue()])?1:0);
            }
        });
    }

    /**
     * 柱形按值从大到小排序
     * 
     */
    private void order4Bar(int areaIndex, int barIndex,
            Integer[] chooseSeriesIndex4Draw, final double[] v) {
        // Sorts only the range [areaIndex, barIndex) in descending order; stacked bars share one
        // total, while plain bars keep their own maximum.
        Arrays.sort(chooseSeriesIndex4Draw, areaIndex, barIndex, new Comparator(){
            public int compare(Object o1, Object o2) {
                Integer i1 = (Integer)o1;
                Integer i2 = (Integer)o2;
                return v[i1.intValue()]>v[i2.intValue()]?-1 : ((v[i1.intValue()] < v[i2.intValue()])?1:0);
            }
        });
    }

    
    /**
     * 将面积堆积系列和柱形堆积系列的数值分别设置成它们的总和,这样能够按照总和进行排序。
     * maxArray为序列中点的最大值
     */
    private void reDealValue(int[] type, double[] maxArray,
            double stackArea, double stackBar) {
        // Example: stacked areas with maxima 40 and 60 both become 100. Stacked bars likewise all
        // get stackBar, so each stack sorts as a single value against plain bars.
        for(int i=0; i<this.getSeriesSize(); i++){
            if((type[i] == 6 
            	|| type[i] == 5)
                && maxArray[i] != Double.MIN_VALUE){
                maxArray[i] = stackArea;
            }
            if(type[i] == 3 && maxArray[i] != Double.MIN_VALUE){
             maxArray[i] = stackBar;
            }
        }
    }

    /**
     * 判断面积面层是否创建或者是面积类型 分了面积类型后也就知道了各类型开始的index
     * 
     */
    private boolean isAreaIndexCre(int areaIndex, int q, int[] type,
            Integer[] chooseSeriesIndex4Draw) {
        // True only until the first position holding a type other than 5 or 6 sets areaIndex.
        return areaIndex < 0 && type[chooseSeriesIndex4Draw[q]] != 5 
                && type[chooseSeriesIndex4Draw[q]] != 6 ;
    }

    /**
     * 判断柱形面层是否创建或者是柱形类型
     * 
     */
    private boolean isBarIndexCre(int areaIndex, int barIndex, int[] type,
            Integer[] chooseSeriesIndex4Draw, int q) {
        // Becomes true only after areaIndex is set, at the first position whose type is neither 1
        // nor 3.
        return areaIndex >= 0 && barIndex < 0 && type[chooseSeriesIndex4Draw[q]] != 1
                && type[chooseSeriesIndex4Draw[q]] != 3;
    }

    /**
     * 将这些点的中的类型划分一下，无非是bar line  area定
     * 
     */
    private void order4LineBar(Integer[] chooseSeriesIndex4Draw,
            final int[] type) {
        // Any element that is a line compares as greater, and failing that any bar does. Lines
        // therefore sink to the end and bars to just before them, with everything else in front.
        Arrays.sort(chooseSeriesIndex4Draw, new Comparator(){
            public int compare(Object o1, Object o2) {
                Integer i1 = (Integer)o1;
                Integer i2 = (Integer)o2;
                if(type[i1.intValue()] == 2 ||
                        type[i1.intValue()] == 4){
                    return 1;
                }else if(type[i2.intValue()] == 2 ||
                        type[i2.intValue()] == 4){
                    return -1;
                }else if(type[i1.intValue()] == 1 ||
                        type[i1.intValue()] == 3){
                    return 1;
                }else if(type[i2.intValue()] == 1 ||
                        type[i2.intValue()] == 3){
                    return -1;
                }
                return 0;
              
            }
        }); 
    }
    
    
    
    /**
     * 判断两个Glyph是否相等.
     */
    @Override
    public boolean equals(Object o) {
        // Equality rests on CustomPlotGlyph type and superclass state only; the four sub-plots are
        // not compared.
        return o instanceof CustomPlotGlyph && super.equals(o);
    }
    
    /**
     * 克隆一个对象.
     * @return 克隆生成的新对象.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // No sub-plot or stackList copy is made here beyond what the superclass clone does.
        CustomPlotGlyph cpg = (CustomPlotGlyph)super.clone();
        return cpg;
    }
    
    /**
     * 生成一个json object
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Each non-null sub-plot is nested under its own key; a missing sub-plot leaves its key
        // absent.
        JSONObject jo = super.toJSONObject(repository);
        
        if(this.bar2DPlotGlyph != null){
            jo.put("bar2DPlotGlyph", this.bar2DPlotGlyph.toJSONObject(repository));  
        }
        
        if(this.bar2DPlotGlyphStack != null){
            jo.put("bar2DPlotGlyphStack", this.bar2DPlotGlyphStack.toJSONObject(repository));  
        }
        
        if(this.areaPlotGlyphStack != null){
        	jo.put("areaPlotGlyphStack", this.areaPlotGlyphStack.toJSONObject(repository));  
        }
        
        if(this.linePlotGlyph != null){
            jo.put("linePlotGlyph", this.linePlotGlyph.toJSONObject(repository)); 
        }
        
        return jo;
    }
    /**
     * 获取自定义图类型
     */
   public String getPlotGlyphType(){
       // ChartGlyph.toJSONObject writes this value as plotType.
       return "CustomPlotGlyph";
   }
}
