/*
 * Holds the value bands and colours used to shade map regions by value. In automatic mode it
 * derives equal-width bands from a value range and a main colour, and in custom mode it uses bands
 * supplied through addAreaColor. Callers set the range with refreshMinMax and then call initColor,
 * which rebuilds areaColorList in automatic mode. getColorWithValue, getColorsIndex and
 * getLabelWithInt read that list, so they see stale or empty bands until initColor has run. The
 * list and the scalar settings round-trip through readXML and writeXML and are copied by clone.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapHotAreaColor implements XMLable{
	
	private static final long serialVersionUID = 1532455023184207954L;
	public static final String XML_TAG = "MapHotAreaColor";
	
	private static final double TEN = 10.0;
	private static final double FOUR = 4.0;
	private static final double BASEVALUE = 0.4;
	
	public static final int AUTO = 0;
	public static final int CUSTOM = 1;
	
	private double maxValue = 100.0;
	private double minValue = 0.0;
	private Color mainColor = Color.blue;
	/**
	 * Ordered list of AreaColor bands; in automatic mode initColor fills it highest band first,
	 * and lookups return the first band whose closed range contains a value.
	 */
	private List areaColorList = new ArrayList();//区域颜色集合
	/**
	 * Band count used by automatic mode; in custom mode refreshMinMax overwrites it with the list
	 * size.
	 */
	private int areaNumber = 5;
	private int useType = 0;//自动或者自定义
	
	/**
	 * In automatic mode the arguments replace the stored range. In custom mode they are ignored
	 * and the stored range is only widened to cover every band, never narrowed: stored 0..100 with
	 * bands 10..50 and 50..150 becomes 0..150.
	 */
	public void refreshMinMax(double min, double max) {
		if (this.useType == AUTO){
			this.minValue = min;
			this.maxValue = max;
		} else {
			this.areaNumber = areaColorList.size();
			for (int i = 0, size = areaNumber; i < size; i++){
				AreaColor areacolor = (AreaColor) areaColorList.get(i);
				minValue = Math.min(minValue, areacolor.getMin());
				maxValue = Math.max(maxValue, areacolor.getMax());
			}
		}
	}
	
	public int getAreaNumber() {
		return this.areaNumber;
	}
	
	public void clearColor() {
		this.areaColorList.clear();
	}

	public void addAreaColor(AreaColor areacolor){
		this.areaColorList.add(areacolor);
	}
	
	/**
	 * In automatic mode the start is rounded down, and the total width grows in steps of
	 * areaNumber/10 times ten to the move value until it covers the range; the width is then split
	 * into equal pieces. With min 0, max 100, 5 areas and a move value of 1: zoom 10, start 0,
	 * step 5, width 100, piece 20, giving bands 80–100, 60–80 … 0–20 paired with colors[0] to
	 * colors[4].
	 */
	public Color[] initColor() {    //在auto模式下对地图色域细分
		if (this.useType == AUTO){
			this.clearColor();
			Color[] colors = ChartBaseUtils.createColorsWithAlpha(this.getMainColor(), this.areaNumber);
			
			double valueBegin = this.minValue;
			BigDecimal bd = new BigDecimal(Double.toString(this.maxValue-this.minValue));
			double valueMoveInt = AxisHelper.getMoveInt(bd);
			if(valueMoveInt <= 0){
				BigDecimal a = new BigDecimal(Double.toString(valueBegin));
				a = a.setScale(1-((int)valueMoveInt),BigDecimal.ROUND_FLOOR);
				valueBegin = a.doubleValue();
			}else{
				int valueZoom = (int)Math.pow(TEN, valueMoveInt);
				// Rounds the minimum down to a multiple of the zoom, e.g. 137 with zoom 10
				// gives 130.
				valueBegin = Math.floor(this.minValue / valueZoom)*valueZoom;
			}
			
			//生成一个细分的精度值
			BigDecimal cut = new BigDecimal(Double.toString((this.areaNumber / TEN) * Math.pow(TEN, valueMoveInt)));
			BigDecimal width = new BigDecimal(Double.toString(0.0));
			// Grows the width in whole steps so band edges land on round numbers.
			while(width.doubleValue() < bd.doubleValue() ){
				width = width.add(cut);
			}
			double piece = width.doubleValue() / this.areaNumber;
			
			// Widens further when the rounded-down start leaves the last band short of maxValue:
			// range 5..100 with step 5 gives width 95, but from start 0 that reaches only 95, so
			// one more step makes it 100.
			while(valueBegin +piece *this.areaNumber < this.maxValue){
				width = width.add(cut);
				piece = width.doubleValue() / this.areaNumber;
			}
			piece = width.doubleValue() / this.areaNumber;
			for (int i = 0; i < this.areaNumber; i++) {
				// Index 0 gets the top band, so the list and the colour array both run from high
				// values to low.
				AreaColor areaColor = new AreaColor(valueBegin
						+ (this.areaNumber - i - 1) * piece, valueBegin
						+ (this.areaNumber - i) * piece, colors[i]);
				areaColorList.add(i, areaColor);
			}
			return colors;
		} else {
			// Custom mode returns the stored bands' colours in list order without changing the
			// list.
			int size = this.areaColorList.size();
			Color[] colors = new Color[size];
			for (int i = 0; i < size; i++ ) {
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				colors[i] = areaColor.getAreaColor();
			}
			return colors;
		}
	}
	
	/**
	 * Custom mode only: each band writes its upper bound at i and its lower bound at i+1, so the
	 * next band's upper bound overwrites the previous lower one; bands 80–100 and 60–80 give {100,
	 * 80, 60}. An empty list gives a single zero, and automatic mode gives an empty array.
	 */
	public double[] initValues(){ //自定义模式下initValues
		if (this.useType == CUSTOM) {
			int size = this.areaColorList.size();
			double[] values = new double[size+1];
			for (int i = 0; i < size; i++) {
				AreaColor areaColor = (AreaColor)areaColorList.get(i);
				values[i] = Math.max(areaColor.getMin(), areaColor.getMax());
				values[i+1] = Math.min(areaColor.getMin(), areaColor.getMax());
			}
			return values;
		} else {
			return new double[0];
		}
	}
	
	public void setUseType(int type){
		this.useType = type;
	}
	
	public int getUseType(){
		return this.useType;
	}
	
	public void setMainColor(Color color){
		this.mainColor = color;
	}
	
	public Color getMainColor(){
		return mainColor;
	}
	
	public List getAreaColorList(){
		return areaColorList;
	}
	
	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
	}
	
	/**
	 * True when every band bound is a whole number, including when the list is empty.
	 */
	private boolean isUseChartFormat() {
		boolean use = true;
		for (int i = 0; i < areaColorList.size(); i++) {
			AreaColor ac = (AreaColor) areaColorList.get(i);
			if((ac.getMin() != (int)ac.getMin()) || (ac.getMax() != (int)ac.getMax())) {
				use = false;
				break;
			}
		}
		
		return use;
	}
	
	/**
	 * 得到区间最小值和最大值的表示：所有区间的值都是整数时用图表的通用格式，
	 * 否则最多保留两位小数
	 * @param index 区间索引
	 * @return String 表示
	 */
	public String getLabelWithInt(int index) {
		AreaColor ac = (AreaColor) areaColorList.get(index);
		
		boolean isUseChartFormat = isUseChartFormat();
		String temp = "";
		String bvalue = "";
		String svalue = "";
		// Bounds are ordered by value, so a band stored with min above max still prints the
		// smaller value first, e.g. "0--20", or "0.33--1.5" with fractions under the #.## pattern.
		double big = Math.max(ac.getMax(), ac.getMin());
		double small = Math.min(ac.getMax(), ac.getMin());
		if (isUseChartFormat) {
			bvalue = ChartBaseUtils.generalFormat(small);
			svalue = ChartBaseUtils.generalFormat(big);
		} else {
			DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(), "#.##");
			bvalue = df.format(small);
			svalue = df.format(big);
		}
		temp = bvalue + "--" + svalue;
		return temp;
	}
	
	/**
	 * 获取当前这个值 在 地图上的颜色 对应的颜色索引。
	 * @param value 当前值
	 * @return 颜色索引
	 */
	public int getColorsIndex(double value) {
		// A value outside every band also yields 0, the same result as a match on the first band;
		// on a shared bound such as 80, the earlier band wins.
		int index = 0;
		for (int i = 0; i < this.areaColorList.size(); i++) {
			AreaColor ac = (AreaColor) areaColorList.get(i);
			double small = Math.min(ac.getMin(), ac.getMax());
			double big = Math.max(ac.getMin(), ac.getMax());
			if (small <= value && value <= big) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * 获取区域颜色
	 * @param value 当前值
	 * @return 值所在区域的颜色，没有对应区域时为白色
	 */
	public Color getColorWithValue(double value) {
		Color color = Color.white; //白色
		for (int i = 0, size = areaColorList.size(); i < size; i++) {
			AreaColor ac = (AreaColor) areaColorList.get(i);
			double small = Math.min(ac.getMin(), ac.getMax());
			double big = Math.max(ac.getMin(), ac.getMax());
			if (small <= value && value <= big) {
				color = ac.getAreaColor();
				break;
			}
		}
		return color;
	}
	
	/**
	 * Only the bands are serialised; the range, mode, band count and main colour are not included.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		Object[] array = new Object[areaColorList.size()];
		for(int i = 0; i < areaColorList.size(); i++){
			array[i] = ((AreaColor)areaColorList.get(i)).toJSONObject();
		}
		jo.put("areaColors", array);
		return jo;
	}

	/**
	 * 从XML文件中读取
	 * @param reader XML读取器
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child element. MC_Attr sets the scalar settings with the same defaults
		// as the field initialisers. Each AreaColor inside ColorList is appended to the current
		// list, which is not cleared first.
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("MC_Attr".equals(tagName)){
				this.minValue = reader.getAttrAsDouble("minValue", 0.0);
				this.maxValue = reader.getAttrAsDouble("maxValue", 100.0);
				this.useType = reader.getAttrAsInt("useType", 0);//自动或者自定义
				this.areaNumber = reader.getAttrAsInt("areaNumber", 5);
				this.mainColor = reader.getAttrAsColor("mainColor", Color.blue);
			} else if("ColorList".equals(tagName)){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(),"AreaColor")){
							addAreaColor((AreaColor)reader.readXMLObject(new AreaColor()));
						}
					}
				});
			} 
		}
	}
	
	/**
	 * 生成XML文件.
	 * @param writer Writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// ColorList is written only when bands exist, and mainColor only when it is set, as an RGB
		// int; readXML falls back to blue when the colour is absent.
		writer.startTAG(XML_TAG);
		writer.startTAG("MC_Attr").attr("minValue", minValue).attr("maxValue", maxValue)
								  .attr("useType", useType).attr("areaNumber", areaNumber);
		if (mainColor != null)
			writer.attr("mainColor", mainColor.getRGB());
		
		writer.end();
		
		if ( areaColorList.size() > 0 ) {
			writer.startTAG("ColorList");
			for (int i = 0; i < areaColorList.size(); i++){
				((AreaColor)areaColorList.get(i)).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only the list reference, so the copy gets its own list of cloned
		// bands; without this, edits to one object's bands would show in the other.
		MapHotAreaColor hc = (MapHotAreaColor)super.clone();
		hc.areaColorList = new ArrayList();
		hc.clearColor();
	    if (!areaColorList.isEmpty()) {
	      for (int i = 0; i < areaColorList.size(); i++) {
	        hc.addAreaColor((AreaColor)((AreaColor)areaColorList.get(i)).clone());
	      }
	    }
	    return hc;
	}
	
	/**
     * 判断是否相等
	 * @param o 比较对象
     * @return 相等返回true
     */
	public boolean equals(Object o) {
		if(!(o instanceof MapHotAreaColor)){
			return false;
		}
		MapHotAreaColor hotAreaColor = (MapHotAreaColor)o;
		
		if (areaColorList.size() != hotAreaColor.areaColorList.size()) {
			return false;
		}
		
		for (int i = 0, size = areaColorList.size(); i < size; i++){
			if (!ComparatorUtils.equals(areaColorList.get(i), hotAreaColor.getAreaColorList().get(i))){
				return false;
			}
		}

		// Compares the bands in order, then mode, band count and main colour; minValue and
		// maxValue are not compared.
		return (useType == hotAreaColor.useType) && (areaNumber == hotAreaColor.areaNumber) && ComparatorUtils.equals(mainColor, hotAreaColor.mainColor);
	}
}
