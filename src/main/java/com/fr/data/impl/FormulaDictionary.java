/*
 * Builds a dictionary of model/view pairs from two formulas. The produce formula is evaluated once
 * to get the keys. The execute formula is then evaluated once per key, with that key bound to $$$,
 * to get each view. The pairs are cached in kvs, which entrys, get and the inner iterator share,
 * and reset clears that cache. Dependence and relation analysis read both formulas with a leading
 * '=' stripped.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 公式字典
 */
public class FormulaDictionary extends AbstractDict {
	
    public  final static String XML_TAG = "FormulaDict"; //$NON-NLS-1$
    public final static String E_XML_TAG = "EFormulaDict"; //$NON-NLS-1$

    private String produceFormula;
    private String excuteFormula;

    /**
     * Cached Dictionary.MV pairs, replaced by every createKVS call and cleared by reset; being
     * transient, it starts null after deserialization.
     */
    private transient List kvs;

    
    public String getProduceFormula(){
        return this.produceFormula;
    }

    
    public void setProduceFormula(String produceFormula){
        this.produceFormula = produceFormula;
    }

    
    public String getExcuteFormula(){
        return this.excuteFormula;
    }

    
    public void setExcuteFormula(String excuteFormula){
        this.excuteFormula = excuteFormula;
    }

    
	public String[] dependence(CalculatorProvider cal) {
		// An empty formula contributes no dependencies, and a leading '=' is stripped before the
		// formula is parsed.
		String[] produceDependence = new String[0], excuteDependence = new String[0], superDepence;
		if(StringUtils.isNotEmpty(excuteFormula)){
			excuteDependence = BaseScriptUtils.getDependenceByFormula(getPureFormulaContent(excuteFormula));
		}
		if(StringUtils.isNotEmpty(produceFormula)){
			produceDependence = BaseScriptUtils.getDependenceByFormula(getPureFormulaContent(produceFormula));
		}
		superDepence = (String[])ArrayUtils.addAll(excuteDependence, produceDependence);
		
		return (String[])ArrayUtils.addAll(super.dependence(cal), superDepence);
	}

	
    public Iterator entrys(Calculator cal){
        // 没有传入calculator且已有缓存时，直接使用已生成的键值
        if(cal != null || kvs == null){
            createKVS(cal);
        }
        return new EntryIterator();
    }

    
    public Iterator entrys(Calculator cal, int start, int end) {
        // formula 不需要
        return entrys(cal);
    }

    
    public Object get(Object key, Calculator cal) {//创建某一个key对应的values
        // The key is pushed as the current value while the whole pair list is rebuilt, and the
        // namespace is removed before the lookup. Unlike entrys, this needs a non-null cal. The
        // rebuild also replaces the shared cache. Returns the view of the first pair whose model
        // equals key, or null.
        CurrentValueNameSpace vns = new CurrentValueNameSpace(key);
        cal.pushNameSpace(vns);
        createKVS(cal);
        cal.removeNameSpace(vns);
        for(int i = 0, len = kvs.size(); i < len; i++) {
            Dictionary.MV mv = (Dictionary.MV)kvs.get(i);
            if(ComparatorUtils.equals(mv.getModel(), key))
                return mv.getView();
        }
        
        return null;
    }

    /**
     * 字典生成后再编辑或刷新时,不需要再次生成,但其值可能发生的变化了,每次重算时都调用此方法对其值复位.
     * 
     */
    public void reset(){
        kvs = null;
    }
    
    /**
     * 用当前cal生成key和value
     * @param cal
     */
    private void createKVS(Calculator cal){
        // With no calculator, keys and views are computed in a fresh one without report context.
        if (cal == null) {
            cal = Calculator.createCalculator();
        }
        List keys = keyProduce(cal);
        kvs = new ArrayList(keys.size());
        int len = keys.size();
        for(int i = 0; i < len; i++) {
            Object key = keys.get(i);
            if(len > 0){                
                // Binding each key to $$$ before evaluating lets the execute formula compute the
                // view for that key.
                cal.set("$$$", key);//重复传值进去
            }
            kvs.add(new Dictionary.MV(key, valueProduce(key,cal)));
        }
        // Keeps the last key from leaking into later evaluations on the same calculator.
        cal.remove("$$$");//最后删除值
    }

    
    private List keyProduce(Calculator cal){
        if (cal == null) {//解析特殊情况，calculator为空的处理
            cal = Calculator.createCalculator();
        }
        Object k = null;
        try {
        	if (!StringUtils.isEmpty(produceFormula)) {
        		k = cal.evalValue(produceFormula);
        	}
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        FArray arr;
        // A non-array result becomes a one-element list, so a produce formula yielding 5 gives
        // keys [5]; an empty or failing formula leaves k null and gives a single null key.
        if(k instanceof FArray){
            arr = (FArray)k;
        }else{
            arr = new FArray(new Object[]{k});
        }
        return arr.toList();
    }

    
    private Object valueProduce(Object k, Calculator cal){
        // The view defaults to the key, so an empty or failing execute formula maps each key to
        // itself.
        Object v = k;
        try {
        	if (!StringUtils.isEmpty(excuteFormula)) {
        		v = cal.evalValue(excuteFormula);        		
        	}
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return v;
    }

    
    public void analyzeCorrelative(CalculatorProvider cal, ExTool exTool, ColumnRow cr) {
        // Relation creation is on only while the two formulas run against cell cr.
        exTool.setCreateRelation(true);
        if(StringUtils.isNotEmpty(produceFormula)){
            cal.exStatement(cr, getPureFormulaContent(produceFormula));
        }
        if(StringUtils.isNotEmpty(excuteFormula)){
            cal.exStatement(cr,getPureFormulaContent(excuteFormula));
        }
        exTool.setCreateRelation(false);
    }
    
    private String getPureFormulaContent(String formulaContent){
        // '=A1' becomes 'A1' and 'A1' is returned unchanged; the argument must not be null.
        return formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent;
    }

    
    public void readXML(XMLableReader reader){
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (XML_TAG.equals(reader.getTagName())) {
                setProduceFormula(reader.getElementValue());
            }
            else if (E_XML_TAG.equals(reader.getTagName())) { 
            	setExcuteFormula(reader.getElementValue());
            }
        }
    }

    
	  public void writeXML(XMLPrintWriter writer) {
		  super.writeXML(writer);
		  // Empty formulas are omitted, so reading back leaves that field unset.
		  if (!StringUtils.isEmpty(produceFormula)) {
			  writer.startTAG(XML_TAG).textNode(produceFormula).end(); //$NON-NLS-1$
		  }
		  if (!StringUtils.isEmpty(excuteFormula)) {
        	writer.startTAG(E_XML_TAG).textNode(excuteFormula).end(); //$NON-NLS-1$
		  }
    }

    
    /**
     * Compares only the two formulas, not superclass state or cached pairs.
     */
    public boolean equals(Object obj){
        return (obj instanceof FormulaDictionary)
                && ComparatorUtils.equals(((FormulaDictionary)obj).excuteFormula, this.excuteFormula)
                && ComparatorUtils.equals(((FormulaDictionary)obj).produceFormula, this.produceFormula);

    }

    /**
     * Indexes kvs on each call, so a rebuild during iteration moves it onto the new list; calling
     * next past the end throws from the list's get.
     */
    private class EntryIterator implements Iterator{
        private int next = 0;

        EntryIterator(){}

        public boolean hasNext(){
            return next < kvs.size();
        }

        public Object next(){
            Object next = kvs.get(this.next);
            this.next++;
            return next;
        }

        public void remove(){
        }
    }
}
