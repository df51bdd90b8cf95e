/*
 * Describes one alert line on a chart: a formula for its value, plus line colour, line style,
 * transparency, label text, font, position and a pane-select name. The formula joins the report's
 * formula steps through dealFormula, buidExecuteSequenceList, modFormulaString and dependence, and
 * each step skips a null formula. readXML handles one child node per call, while writeXML writes
 * an Attr tag followed by colour, style and font tags. clone makes deep copies of the formula,
 * style, colour and font.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 告警线
 *
 */
public class ChartAlertValue implements XMLable {
	private static final long serialVersionUID = -4932357846358003761L;

	public static final String XML_TAG = "ChartAlertValue";  
	
    /**
     * May be null, because both setAlertValueFormula and the one-argument constructor accept null;
     * every formula method checks for it.
     */
    private Formula alertValueFormula;
    
    private AttrColor alertLineColor;
    private AttrLineStyle alertLineStyle;
    private float alertLineAlpha;
    private String alertContent;
    private FRFont alertFont;
    private int alertPosition;
    private String alertNameInPaneSelect;
    
    /**
     * Defaults are a red line with style 1, full opacity (1f), the localized ChartF_Alert text,
     * the default FRFont and position 4.
     */
    public ChartAlertValue(){
    	alertValueFormula = new Formula();
    	alertLineColor = new AttrColor(Color.red);
    	alertLineStyle = new AttrLineStyle(1);
    	alertLineAlpha = 1f;
    	alertContent = Inter.getLocText("ChartF_Alert");
    	alertFont = FRFont.getInstance();
    	alertPosition = 4;
    	alertNameInPaneSelect = "";
    }
    
    /**
     * Keeps every default from the no-argument constructor and replaces only the formula.
     */
    public ChartAlertValue(Formula vf){
    	this();
        this.alertValueFormula = vf;
    }

    public void setAlertValueFormula(Formula vf){
        this.alertValueFormula = vf;
    }

    public Formula getAlertValueFormula(){
        return this.alertValueFormula;
    }
    
    
    public void setAlertPosition(int position) {
    	this.alertPosition = position;
    }
    
    public int getAlertPosition() {
    	return this.alertPosition;
    }
    
    public void setAlertContent(String alertContent) {
    	this.alertContent = alertContent;
    }
    
    public String getAlertContent() {
    	return this.alertContent;
    }
    
    public void setLineColor(AttrColor attrColor){
    	this.alertLineColor = attrColor;
    }
    
    public AttrColor getLineColor(){
    	return this.alertLineColor;
    }
    
    public void setLineStyle(AttrLineStyle attrLine) {
    	this.alertLineStyle = attrLine;
    }
    
    public AttrLineStyle getLineStyle() {
    	return this.alertLineStyle;
    }
    
    public void setAlertFont(FRFont alertFont) {
    	this.alertFont = alertFont;
    }
    
    public FRFont getAlertFont() {
    	return this.alertFont;
    }
    
    /**
     * 设置告警线条的透明度
     * @param alpha 透明度
     */
    public void setAlertLineAlpha(float alpha) {
    	this.alertLineAlpha = alpha;
    }
    
    /**
     * 获取告警线条的透明度
     * @return 透明度
     */
    public float getAlertLineAlpha() {
    	return this.alertLineAlpha;
    }

    public void setAlertPaneSelectName(String paneSelectName){
        this.alertNameInPaneSelect = paneSelectName;
    }
    
    public String getAlertPaneSelectName(){
        return this.alertNameInPaneSelect;
    }

	
	/**
	 * 公式处理
	 * @param c Calculator
	 */
	public void dealFormula(Calculator c) {
	    // Evaluates the formula in place through the Calculator; nothing happens when there is no
	    // formula.
	    if(alertValueFormula != null)
	    	Utils.dealFormulaValue(this.alertValueFormula, c);
	}

	
	/**
	 * 根据公式生成序列
	 * @param seq 序列
	 * @param c Calculator
	 */
	public void buidExecuteSequenceList(List seq, Calculator c){
		if(alertValueFormula != null)
		    GeneralUtils.dealBuidExecuteSequence(this.alertValueFormula, seq, c);
	}
	
	/**
	 * 修改告警值
	 * @param cr 列计算
	 */
    public void modFormulaString(MOD_COLUMN_ROW cr){
        if(alertValueFormula != null)
            alertValueFormula.modColumnRow(cr);
    }
    
    /**
     * Gives an empty array instead of null when there is no formula, so callers can loop over the
     * result directly.
     */
    public String[] dependence(CalculatorProvider ds ){
        return alertValueFormula == null ? ArrayUtils.EMPTY_STRING_ARRAY
                                         : alertValueFormula.dependence(ds);       
    }

	
	public boolean equals(Object o){
		// Compares the alpha with exact float equality. Example: 0.5f and 0.50001f make the alert
		// values unequal.
		return (o instanceof ChartAlertValue)
									&& ComparatorUtils.equals(((ChartAlertValue) o).getLineColor(), this.alertLineColor)
									&& ComparatorUtils.equals(((ChartAlertValue) o).getLineStyle(), this.alertLineStyle)
									&& ComparatorUtils.equals(((ChartAlertValue) o).getAlertValueFormula(), this.alertValueFormula)
									&& ComparatorUtils.equals(((ChartAlertValue) o).getAlertPaneSelectName(), this.alertNameInPaneSelect)
									&& ((ChartAlertValue) o).getAlertPosition() == this.alertPosition
									&& ComparatorUtils.equals(((ChartAlertValue) o).getAlertContent(), this.alertContent)
									&& ComparatorUtils.equals(((ChartAlertValue) o).getAlertFont(), this.alertFont)
									&& ((ChartAlertValue) o).alertLineAlpha == this.alertLineAlpha;
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Any attribute that is missing falls back to a default. alertPosition falls back to
			// 2, not the constructor's 4. A missing formula attribute builds a Formula from the
			// empty default, never null.
			if (tagName.equals("Attr")) {
				this.setAlertPaneSelectName(reader.getAttrAsString("name", ""));
				this.setAlertValueFormula( new Formula( reader.getAttrAsString("formula", "") ) );
				this.setAlertContent(reader.getAttrAsString("alertContent", Inter.getLocText("ChartF_Alert")));
				this.setAlertPosition(reader.getAttrAsInt("alertPosition", 2));
				this.setAlertLineAlpha(reader.getAttrAsFloat("alertLineAlpha", 1f));
			} else if (tagName.equals("AttrLine")) {
				// An AttrLine child holds colour and style together, and they are split into a
				// separate AttrColor and AttrLineStyle. writeXML never writes this tag.
				AttrLine attrLine = (AttrLine) reader.readXMLObject(new AttrLine());
				this.alertLineColor = new AttrColor(attrLine.getSeriesLineColor());
				this.alertLineStyle = new AttrLineStyle(attrLine.getSeriesLineStyle());
			} else if (tagName.equals("FRFont")) {
				this.alertFont = BaseXMLUtils.readFRFont(reader);
			} else if (tagName.equals("AttrColor")) {
				// The AttrColor and AttrLineStyle tags are the ones writeXML writes. A tag read
				// later overrides a value set earlier by an AttrLine.
				this.alertLineColor = (AttrColor) reader.readXMLObject(new AttrColor());
			} else if (tagName.equals("AttrLineStyle")) {
				this.alertLineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
			}
		}
	}

   public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        {
        	writer.startTAG("Attr");
        	{
        		// The formula attribute is left out when the formula is null, so reading it back
        		// gives a Formula built from the empty default, not null.
        		writer.attr("name", this.alertNameInPaneSelect)
        			.attr("alertPosition", this.alertPosition)
        			.attr("alertLineAlpha", this.alertLineAlpha)
        			.attr("alertContent", this.alertContent);
                if(this.alertValueFormula != null)
        			writer.attr("formula", this.alertValueFormula.toString());
        	}
        	writer.end();
            // The colour, style and font tags are written only when non-null, matching the child
            // tags that readXML accepts.
            if (this.getLineColor() != null) {
            	this.getLineColor().writeXML(writer);
            }
            
            if (this.getLineStyle() != null) {
            	this.getLineStyle().writeXML(writer);
            }
            
            if (this.alertFont != null) {
            	BaseXMLUtils.writeFRFont(writer, this.alertFont);
            }
        }
        writer.end();
    }
   
   public Object clone() throws CloneNotSupportedException{
	   // super.clone copies fields shallowly. The formula, line style, line colour and font are
	   // then cloned, so changing the copy never touches this alert line.
	   ChartAlertValue cloned = (ChartAlertValue)super.clone();
	   if(this.alertValueFormula != null)
		   cloned.setAlertValueFormula((Formula)this.alertValueFormula.clone());
	   if (this.getLineStyle() != null) {
		   cloned.setLineStyle((AttrLineStyle)this.getLineStyle().clone());
       }	     
       if (this.getLineColor() != null) {
    	   cloned.setLineColor((AttrColor)this.getLineColor().clone());
       }
       if (this.alertFont != null) {
    	   cloned.setAlertFont((FRFont)this.alertFont.clone());
       }
	   return cloned;
   }
}
