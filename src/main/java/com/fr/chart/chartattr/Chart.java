/*
 * Holds one chart's settings on top of the border and background info it inherits from
 * GeneralInfo: a title, a plot, an optional data filter definition and a flag for drawing with JS.
 * createGlyph turns these into a ChartGlyph for drawing. It builds the title first, then the plot,
 * then the legend and data sheet, which both come from the plot glyph. Formula work is handed on
 * to the title, the plot and, when renaming cells, the filter definition. readXML and writeXML
 * store the same parts, fixing some of them on read, and clone makes deep copies of the title,
 * plot and definition.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.List;

public class Chart extends GeneralInfo implements BaseChart {

	private static final long serialVersionUID = -2818043793300636874L;
	public static final String XML_TAG = "Chart";

	/**
	 * The title starts as an empty Title, while the plot stays null until a constructor,
	 * initChart, setPlot, switchPlot or readXML sets it; most methods check the plot for null
	 * first.
	 */
	private Title title = new Title();
    private Plot plot;
	/**
	 * May stay null; isUseMoreDate treats null as having no extra categories, and writeXML then
	 * leaves out the ChartDefinition tag.
	 */
	private TopDefinition filterDefinition;
	private boolean isJSDraw = true; // 是否采用JS绘图
	
	public Chart() {
		this(null);
	}
	
	/**
	 * Sets the same grey border (150,150,150) and border style 0 as initChart, so both ways of
	 * getting a plot end with the same border.
	 */
	public Chart(Plot plot) {
		this.plot = plot;
		setBorderColor(new Color(150, 150, 150));
		setBorderStyle(0);
	}
	
	/**
	 * 设置不同的图形
	 * @param basePlot 图表设置
	 */
	public void initChart(BasePlot basePlot) {	
		// The cast needs a Plot subclass; any other BasePlot throws ClassCastException.
		this.plot = (Plot) basePlot;
		setBorderColor(new Color(150, 150, 150));
		setBorderStyle(0);
	}
	
	public Title getTitle() {
		return this.title;
	}
	
	public void setTitle(Title title) {
		this.title = title;
	}
	
	public Plot getPlot() {
        return this.plot;
    }

	public BasePlot getBasePlot() {
		return this.plot;
	}

	/**
	 * 创建chartglyph
	 * @param userChartData 用户填写的图表数据
	 * @return 图表Glyph
	 */
	public BaseChartGlyph createGlyph(ChartData userChartData) {
		// The glyph keeps this Chart as its GeneralInfo, so border and background settings are
		// read live from this object and are not copied.
		ChartGlyph chartGlyph = new ChartGlyph();
		chartGlyph.setGeneralInfo(this);
		chartGlyph.setJSDraw(isJSDraw());
		createTitleGlyph4ChartGlyph(chartGlyph);
		PlotGlyph plotGlyph =  createPlotGlyph4ChartGlyph(userChartData, chartGlyph);
		// The legend and data sheet are built from the plot glyph. If the plot failed they get a
		// null plotGlyph.
		createLegendGlyph(chartGlyph, plotGlyph);
        String diyStr = "aaaaa";
        // When the data has second-level categories, no data sheet glyph is built at all.
        boolean usedIterate = isMoreCateData(userChartData);
        if (!usedIterate) {
            createDataSheetGlyph4ChartGlyph(chartGlyph, plotGlyph);
        }
		return chartGlyph;
	}

    private boolean isMoreCateData(ChartData userChartData) {
        // Only NormalChartData can report second-level categories. Example: getSecondCates() gives
        // null or an empty array, so the result is false and the data sheet is still built.
        if (userChartData instanceof NormalChartData) {
            Object[] allCats = ((NormalChartData) userChartData).getSecondCates();
            return allCats != null && allCats.length > 0;
        }
        return false;
    }
	
    /**
     * 返回空的数据
     * @return 空的数据
     */
	public ChartData createNullChartData() {
		// With no plot, this gives placeholder data of one blank category, one blank series and a
		// 1x1 value grid. Otherwise the plot supplies its own empty data.
		return (getPlot()==null) ? new NormalChartData(new Object[]{""}, 
															   new Object[]{""}, 
															   new Object[][]{{""}}) 
								 : getPlot().createNullChartData();
	}
	
    /**
     * 通过标题生成相应的Glyph
     * @param chartGlyph 图表Glyph
     */
	private void createTitleGlyph4ChartGlyph(ChartGlyph chartGlyph) {
		// A null title leaves the glyph without a title. If the title fails, an empty TitleGlyph
		// is used and the error is logged, so the rest of the chart still builds.
		if (this.title != null) {
			try {
				TitleGlyph titleglyph = this.title.createGlyph();
				chartGlyph.setTitleGlyph(titleglyph);
			} catch (Exception e) {
				chartGlyph.setTitleGlyph(new TitleGlyph());
				String error = "Error happens at Chart Title.\n" +
				"error message is " + e.getMessage();
				FRContext.getLogger().error(error, e);
			}
		}
	}
	
	private void createLegendGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
		// The legend is only added when a plot exists.
		if (plot != null) {
		    chartGlyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
		}
	}
	
	/**
	 * 通过画图区域生成相应的Glyph
	 * @param chartData 用户编辑的复杂列表的给定数据
	 * @param chartGlyph 图表Glyph
	 * @return 画图区域的Glyph
	 */
	private PlotGlyph createPlotGlyph4ChartGlyph(ChartData chartData, ChartGlyph chartGlyph) {
		PlotGlyph plotGlyph = null;
		// Any exception, including the NullPointerException from a null plot, is caught here. The
		// error is logged, the plot glyph is set to null and null is returned to createGlyph.
		try {
			plotGlyph =  plot.createPlotGlyph(chartData);
			chartGlyph.setPlotGlyph(plotGlyph);
		} catch (Exception e) {
			chartGlyph.setPlotGlyph(null);
			String error = "Error happens at Chart Plot.\n" +
			"error message is " + e.getMessage();
			FRContext.getLogger().error(error, e);
		}
		return plotGlyph;
	}
	
	/**
	 * 生成相应的DataSheetGlyph
	 * @param chartGlyph 图表Glyph
	 * @param plotGlyph 绘图区域
	 */
	private void createDataSheetGlyph4ChartGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
		// Failures are only logged, and the chart glyph keeps no data sheet.
		try {
			chartGlyph.setDataSheetGlyph(plot.createDataSheetGlyph(plotGlyph));	
		} catch (Exception e) {
			String error = "Error happens at Chart Legend or DataSheet.\n" +
	  		"error message is " + e.getMessage();
			FRContext.getLogger().error(error, e);
		}
	}

	/**
	 * 公式处理
	 * @param c Calculator
	 */
	public void dealFormula(Calculator c) {
	   // Works on the title first and then the plot; a null part is skipped.
	   if(this.title != null )
	      this.title.dealFormula(c);
	   if(this.plot != null )
	      this.plot.dealFormula(c);
	}
	
	/**
	 * 根据公式生成序列
	 * @param seq 种子列表
	 * @param c Calculator
	 */
	public void buidExecuteSequenceList(List seq, Calculator c){
		if(this.title != null )
		   this.title.buidExecuteSequenceList(seq, c);
		if(this.plot != null )
		   this.plot.buidExecuteSequenceList(seq, c);
	}
    
	/**
	 * 钻取或者行列删除等情况发生时执行此操作
	 * @param cr 钻取的列数据
	 */
    public void modFormulaString(MOD_COLUMN_ROW cr){
    		// Unlike dealFormula, this also rewrites the cell references in the filter definition,
    		// so data bindings follow rows and columns that move.
    		if(this.title != null )
 		   this.title.modFormulaString(cr);
 		   if(this.plot != null )
 		   this.plot.modFormulaString(cr);
 		   if(this.getFilterDefinition() != null)
 		      this.getFilterDefinition().modDefinitionFormulaString(cr);
    }

    /**
     * 更换图形类型
     * @param newPlot 图形
     */
	public void changePlotInNewType(Plot newPlot){
        // A null plot is ignored. The plot is only replaced when matchPlotType says the types
        // differ, so choosing the same type keeps the current plot and all its settings.
        if (newPlot == null) return;
        if(!newPlot.matchPlotType(this.plot)){
        	this.setPlot(newPlot);
        }
	}

	/**
	 * 替换相应的Plot
	 * @param ca 新的图形
	 */
	public void switchPlot(Plot ca) {
	    if (ca == null) return;
	    // Only when the GUI type differs does the new plot take over. It first clears condition
	    // attributes and renews the legend against the old plot, then it is installed.
	    if (!ca.match4GUI(getPlot())) { 
	        ca.clearConditionAttrAndRenewLegend(getPlot());
	        
	        Plot plot = getPlot();
	        // The hyperlink is only carried over when old and new plots have the same concrete
	        // class. If the clone fails, the error is logged and the switch still goes on without
	        // it.
	        if (plot != null && plot.getHotHyperLink() != null 
	        		&& ComparatorUtils.equals(ca.getClass(), plot.getClass())) {
	        		
	        	NameJavaScriptGroup group = plot.getHotHyperLink();
	        	try {
					ca.setHotHyperLink((NameJavaScriptGroup) group.clone());
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error("Error in Hyperlink, Please Check it.", e);
				}
	        }
	        
	        this.setPlot(ca);
	    }
	}
	
    public void setPlot(Plot plot) {
    		this.plot = plot;
    }
    
    /**
     * 针对ADHOC中的文本数据类型进行特殊处理 
     * @param format 文本的格式
     */
    public void changePlotFormat4ADHOC(Format format) {
    		Plot plot = this.getPlot();
    		// Needs a non-null plot and tooltip style; there is no null check here.
    		plot.getHotTooltipStyle().setFormat(format);
    }

    /**
     * 针对ADHOC-仪表盘中的不同数字Format的线值表字体变小处理
     */
    public void changeSimDemo4ADHOC() {
		// Removes the title and legend, sets the data sheet font to SimSun at size 1, and for
		// meter plots hides the tick labels. It needs a non-null plot.
		setTitle((Title) null);
		getPlot().setLegend((Legend) null);
	    if (getPlot().getDataSheet() != null){
	    	getPlot().getDataSheet().setFont(FRFont.getInstance("SimSun", Font.PLAIN, 1f));
	    }

		if (getPlot() instanceof MeterPlot) {
			((MeterPlot) getPlot()).getMeterStyle().setTickLabelsVisible(false);
		}
	}

    /**
     * ChartData定义部分 子类可以覆盖
     * @return 传回默认的ChartData定义
     */
	public ChartData defaultChartData() {
		if (plot != null) {
		    // isUseMoreDate has already proved that filterDefinition is non-null here. Example:
		    // getMoreCateSize() of 1 gives the second-level default; 2 or more gives the
		    // third-level default.
		    if (isUseMoreDate() && plot.isSupportMoreCate()) {
		        if (filterDefinition.getMoreCateSize() == 1) {
		            return plot.defaultSecondMoreCate();
                }
		        return (ChartData) plot.defaultThirdMoreCate();
		    }
			return plot.defaultChartData();
		} else {
			return null;
		}
	}

	/**
	 * 是否使用了多分类
	 * @return 过滤定义中有多分类时返回true
	 */
	public boolean isUseMoreDate() {
		// Example: a definition whose getMoreCateSize() is 0 gives false, just as a null
		// definition does.
		return filterDefinition != null && filterDefinition.getMoreCateSize() > 0;
	}

    public void setJSDraw(boolean b){
       this.isJSDraw = b;
    }
    
    public boolean isJSDraw(){
       return this.isJSDraw;
    }

	/**
	 * 获取Definition
	 * @return 传回Definition
	 */
	public TopDefinition getFilterDefinition() {
		return this.filterDefinition;
	}
	

    /**
     * 设置Definition
     * @param filterDefinition 设置过滤条件
     */	
	public void setFilterDefinition(TopDefinition filterDefinition) {
		this.filterDefinition = filterDefinition;
	}
	
	public String getChartName() {
		// Gives an empty name rather than null when there is no plot.
		return plot == null ? "" : plot.getPlotName();
	}

	/**
	 * super.readXML handles the GeneralInfo part. Each call then deals with at most one child node
	 * of this chart.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Title")) {
				title = new Title();
				reader.readXMLObject(title);
                
                // The title's text alignment and rotation are always reset to 0, whatever the
                // stored XML says.
                changeTitleStyle4XML();
            } else if (tagName.equals("Plot")) {
            	// The plot class comes from the class attribute. Names ending in Line3DPlot are
            	// read into a LinePlot, and names ending in MeterCustomPlot into a MeterPlot.
            	// These two branches skip the map licence check and check4Custom.
            	String pn = reader.getAttrAsString("class", null);
            	if (pn != null && pn.endsWith("Line3DPlot")) {
            		plot = (Plot) reader.readXMLObject(new LinePlot());
            	} else if (pn != null && pn.endsWith("MeterCustomPlot")) {
            		plot = (Plot) reader.readXMLObject(new MeterPlot());
            	} else {
            		plot = (Plot) GeneralXMLTools.readXMLable(reader);
            		//如果是地图的话，那么就需要进行license的校验。
        			if (plot instanceof MapPlot) {
        				// A map plot needs a valid licence with CHART_MAP support; otherwise
        				// RegistEditionException stops the whole read.
        				if (!(VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.CHART_MAP.support())) {
        		    		throw new RegistEditionException(VT4FR.CHART_MAP);
        				}
        			}
        			check4Custom();
                }
            } else if (tagName.equals("ChartAttr")) {
				// If the isJSDraw attribute is missing, JS drawing stays on.
				setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
			} else if (ComparatorUtils.equals(tagName, "ChartDefinition")) {
				reader.readXMLObject(new XMLReadable() {

					public void readXML(XMLableReader reader) {
						// The anonymous reader replaces filterDefinition with whatever the two
						// helpers return for this chart.
						filterDefinition = ChartXMLUtils.deal65XMLDefinition(Chart.this, ChartXMLCompatibleUtils.readDefinition(reader));
					}

				});
				
				// Pie fixes run right after the definition is read, and they depend on the plot
				// already read. This works because writeXML writes Plot before ChartDefinition.
				comChange4PiePlot(this, reader);
			}
		}
	}
	
    private void check4Custom() {
        // A CustomPlot's condition collection must have a CustomAttr default. Any other default is
        // replaced with a new CustomAttr, and a null collection is left as it is.
        if ((plot instanceof CustomPlot)) {
            ConditionCollection con = plot.getConditionCollection();
            if (con != null && !(con.getDefaultAttr() instanceof CustomAttr)) {
                con.setDefaultAttr(new CustomAttr());
            }
        }
    }
    
    
    /**
     * 饼图兼容
     * @param batten 图表块
     * @param reader 读取器
     */
    public static void comChange4PiePlot(Chart batten, XMLableReader reader) {
    	// Only pie plots are changed. A null chart or a null definition ends the method early.
    	if (batten == null) {
    			return;
    	}
    	if (batten.getPlot() instanceof PiePlot) {
    		//旧版本中的饼图与其他配置的不同
    		if (reader.getXMLVersion().isBefore702_FOR_CHART_PIE()) { 
    			Chart.readPieDefinition(batten);
    		}
    		//饼图就简化SeriesPresent与CateGoryPresent,默认配置为SeriesPresent
    		TopDefinition definition = batten.getFilterDefinition();
    		if (definition == null) {
    			return;
    		}
    		
    		// Example: category present set and series present null means the category present
    		// moves to series present and the category present becomes null. Table and report
    		// definitions then get an empty category name.
    		if (definition.getCategoryPresent() != null && definition.getSeriesPresent() == null) {
    			definition.setSeriesPresent(definition.getCategoryPresent());
    		    definition.setCategoryPresent(null);
    		}
    		if (definition instanceof NormalTableDataDefinition) {
    			((NormalTableDataDefinition)definition).setCategoryName("");
    		} else if (definition instanceof NormalReportDataDefinition) {
    			((NormalReportDataDefinition)definition).setCategoryName("");
    		}
    	}
    }
    
    /**
     * 把系列名放在系统列数据中去;系列名与分类互换后的情况。
     */
    private static void readPieDefinition(Chart chart) {
        // Handles three kinds of definition: multi-name, one-value and report. Any other kind is
        // left unchanged.
        TopDefinition td = chart.getFilterDefinition();
        //多指标的饼图
        if (td instanceof MoreNameCDDefinition) {
            MoreNameCDDefinition cdDefition = (MoreNameCDDefinition) td;
            String categoryName = cdDefition.getCategoryName();
            // A multi-name definition with an empty category name is kept as it is.
            if (StringUtils.isEmpty(categoryName)) {
                return;
            }
            //获取系统列
            ChartSummaryColumn[] chartSummaryColumns = cdDefition.getChartSummaryColumn();
            if (chartSummaryColumns != null && chartSummaryColumns.length > 0) {
                // Only the first summary column is used. Its name and function become the value
                // column of a new OneValueCDDefinition built on the same table data, with the old
                // category name.
                ChartSummaryColumn chartSummaryColumn = chartSummaryColumns[0];
                String s = chartSummaryColumn.getName();
                DataFunction f = chartSummaryColumn.getFunction();
                //把series放到OneValue系列中去
                OneValueCDDefinition oneValueDefinition = new OneValueCDDefinition(cdDefition.getTableData(), "", categoryName, s, f);
                if (cdDefition.getCategoryPresent() != null && cdDefition.getSeriesPresent() == null) {
                    oneValueDefinition.setSeriesPresent(cdDefition.getCategoryPresent());
                }
                // The new definition replaces the multi-name one, but only when at least one
                // summary column exists.
                chart.setFilterDefinition(oneValueDefinition);
            }
        } else if (td instanceof OneValueCDDefinition) { //系列名与分类互换兼容
            OneValueCDDefinition oneValueCDDefinition = (OneValueCDDefinition) td;
            // A one-value definition with a category name but no series column gets the category
            // name copied into the series column.
            if (!StringUtils.isEmpty(oneValueCDDefinition.getCategoryName()) && StringUtils.isEmpty(oneValueCDDefinition.getSeriesColumnName())) {
                oneValueCDDefinition.setSeriesColumnName(oneValueCDDefinition.getCategoryName());
            }
        } else if (td instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition reportDataDefinition = (NormalReportDataDefinition) td;
            // Only a report definition with exactly one series is changed; its first
            // SeriesDefinition is the one checked.
            if (reportDataDefinition.size() == 1) {
                SeriesDefinition tempSeriesDefinition = (SeriesDefinition) reportDataDefinition.get(0);
                if (tempSeriesDefinition != null) {
                    Object seriesName = tempSeriesDefinition.getSeriesName();
                    if (seriesName != null) {
                        String series = seriesName.toString();
                        if (series.startsWith("=")) {
                            if (StringUtils.isEmpty(series.substring(1))) {
                                tempSeriesDefinition.setSeriesName(reportDataDefinition.getCategoryName());
                            }
                        } else {
                            if (StringUtils.isEmpty(seriesName.toString())) {
                                tempSeriesDefinition.setSeriesName(reportDataDefinition.getCategoryName());
                            }
                        }
                    }
                }
            }
        }
    }
    
	/**
	 * 读取标题时重置其对齐方式与旋转角度，忽略xml中的配置
	 */
    private void changeTitleStyle4XML() {
        if (title != null && title.getTextAttr() != null) {
            title.getTextAttr().setAlignText(0);
            title.getTextAttr().setRotation(0);
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
    	
    	// The class attribute stores the runtime class name. Children are written in this order:
    	// ChartAttr, Title, Plot, ChartDefinition. readXML depends on Plot coming before
    	// ChartDefinition.
    	writer.startTAG(XML_TAG).attr("class", getClass().getName());	
    	super.writeXML(writer);
		writer.startTAG("ChartAttr").attr("isJSDraw", isJSDraw).end();

        if (this.title != null) {
            this.title.writeXML(writer);
        }
		
        if (this.plot != null) {
        		// The plot is written under a Plot tag; readXML uses that tag's class attribute to
        		// choose how to rebuild it.
        		GeneralXMLTools.writeXMLable(writer, this.plot, "Plot");
        }
		
		if (this.filterDefinition != null) {
			writer.startTAG("ChartDefinition");
			this.filterDefinition.writeXML(writer);
			writer.end();
		}
		
        writer.end();
    	
    }
    
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The title, plot and definition are then cloned one
		// by one, so the copy shares none of them, and the isJSDraw flag is copied as a value.
		Chart cloned = (Chart) super.clone();
		if (title != null )
		   cloned.title = (Title) title.clone();
		if (plot != null)
		   cloned.plot = (Plot) plot.clone();
		if (this.getFilterDefinition() != null)
		   cloned.setFilterDefinition((TopDefinition)this.getFilterDefinition().clone());
		return cloned;
	}
	
	/**
	 * Equal
	 * @param o 比较的对象
	 * @return 相等返回true，否则false
	 */
	public boolean equals(Object o) {
		// Equality covers the inherited GeneralInfo state, the plot, title and filter definition
		// (null-safe through ComparatorUtils), and the JS-draw flag.
		return (o instanceof Chart) 
									&& super.equals(o)
									&& ComparatorUtils.equals(((Chart) o).getPlot(), this.plot)
									&& ComparatorUtils.equals(((Chart) o).getTitle(), this.title)
									&& ComparatorUtils.equals(((Chart) o).getFilterDefinition(), this.getFilterDefinition())
									&& ((Chart) o).isJSDraw() == this.isJSDraw;
	}
	
	public String getPlotType() {
		return this.plot == null ? "" : this.plot.getPlotType();
	}
}
