/*
 * Base class for actions run on generated report files. It offers extension lookups that each
 * return the first matching file, and it substitutes parameters into strings. For that
 * substitution it uses a parameter map and a result workbook, which are set through setters before
 * dealWithParameter is called. Filtering, running the action and JSON conversion are left to
 * subclasses. XML reading and writing are no-ops here.
 */
package com.fr.schedule.output;

import com.fr.base.TemplateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 输出
 * 
 * 
 */
public abstract class AbstractOutputFileAction implements OutputFileAction {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * -1 until setId assigns a real id.
     */
    private long id = -1;

    /**
     * Null until setParameters; it is passed as-is to TemplateUtils.render for every parameter
     * match.
     */
    private Map parameterMap = null;
    
    /**
     * Optional; the cell-reference fallback in analysisSingleParameter is skipped while this is
     * null.
     */
    private ResultWorkBook book;
    
    /**
     * 不读取任何属性
     * 
     * @param reader
     *            reader
     */
    public void readXML(XMLableReader reader) {
    	
    }
    
    /**
     * 不写出任何内容
     * 
     * @param writer
     *            xml写出的包装软件
     */
    public void writeXML(XMLPrintWriter writer) {
    	
    }
    
    /**
     * 得到传入文件中的Pdf文件
     * 
     * @param files 输出文件
     * @return Pdf文件，没有则为null
     */
    public File getPdfFromOutputFile(File[] files) {
        // Returns the first name ending in ".pdf". The match is case-sensitive, so "A.PDF" is not
        // found. A null array throws, and an empty one returns null.
        int length = files.length;
        for (int i = 0; i < length; i++)
            if (files[i].getName().endsWith(".pdf"))
                return files[i];
        
        return null;
    }
    
    /**
     * 得到传入文件中的Word文件
     * 
     * @param files 输出文件
     * @return Word文件，没有则为null
     */
    public File getWordFromOutputFile(File[] files) {
        // Matches either ".doc" or ".docx" and returns the first hit in array order.
        int length = files.length;
        for (int i = 0; i < length; i++)
            if (files[i].getName().endsWith(".doc") || files[i].getName().endsWith(".docx"))
                return files[i];
        
        return null;
    }
    
    /**
     * 得到传入文件中的Excel文件
     * 
     * @param files 输出文件
     * @return Excel文件，没有则为null
     */
    public File getExcelFromOutputFile(File[] files) {
        // Matches ".xls" or ".xlsx" case-sensitively and returns the first in array order.
        int length = files.length;
        for (int i = 0; i < length; i++)
            if (files[i].getName().endsWith(".xls") || files[i].getName().endsWith(".xlsx"))
                return files[i];
        
        return null;
    }
    
    /**
     * 得到传入文件中的Cpr文件
     * 
     * @param files 输出文件
     * @return Cpr文件，没有则为null
     */
    public File getCprFromOutputFile(File[] files) {
        // Same first-match, case-sensitive scan, for ".cpr".
        int length = files.length;
        for (int i = 0; i < length; i++)
            if (files[i].getName().endsWith(".cpr"))
                return files[i];
        
        return null;
    }
    
    /**
     * 得到传入文件中的Png文件
     * 
     * @param files 输出文件
     * @return Png文件，没有则为null
     */
    public File getPngFromOutputFile(File[] files) {
        // Same first-match, case-sensitive scan, for ".png".
        int length = files.length;
        for (int i = 0; i < length; i++)
            if (files[i].getName().endsWith(".png"))
                return files[i];
        
        return null;
    }
    
    /**
     * 选择文件过滤
     * 
     * @param files
     *            所有文件
     * @return 需要处理的文件
     */
    public abstract File[] getFilesToDealWith(File[] files);
    
    /**
     * 对文件运行操作
     * 
     * @param files
     *            输出文件
     * @throws Exception
     *             异常
     */
    public abstract void doFileAction(File[] files) throws Exception;
    
    /**
     * 替换字符串中的参数
     * 
     * @return 替换后的字符串
     */
    public String dealWithParameter(String value) throws Exception {
        // Each PARAMETERPATTERN match is replaced by its resolved value, and the text between
        // matches is copied unchanged. quoteReplacement keeps any '$' or '\' in a value literal
        // instead of treating it as a group reference.
        StringBuffer sb = new StringBuffer();
        
        Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(value);
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(analysisSingleParameter(matcher.group())));
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    private String analysisSingleParameter(String value) throws Exception {

    	// First tries the parameter map. Any non-empty render result wins, and the cell lookup
    	// below runs only when the result is empty.
    	String result = TemplateUtils.render(value, parameterMap, Calculator.createCalculator());
    	if(StringUtils.isNotEmpty(result)) {
    		return result;
    	}
    	
    	// 参数未取到值时，按单元格引用从结果报表的第一个ElementCase取值
    	ColumnRow cr = ColumnRow.valueOf(value.substring(2,
                value.length() - 1));
        // The match loses its first two characters and its last one before ColumnRow parsing. Only
        // a non-negative column and row, with a book set, are resolved as a cell.
        if (cr.getColumn() >= 0 && cr.getRow() >= 0 && book != null) {
            // Only the first ElementCase of the first result report is consulted, and other sheets
            // are ignored.
            Iterator it = book.getResultReport(0).iteratorOfElementCase();
            if (it.hasNext()) {
                ElementCase ec = (ElementCase) it.next();
                return String
                        .valueOf(CellElementValueConverter.cellElement2CellValue(SimpleColumnRowNameSpace.resolveColumnRowRange(ColumnRowRange.columnRow2Range(cr), ec)));
            }
        }
        // An unresolved match returns its own text, so the placeholder stays visible in the
        // output.
        return value;
    }
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParameters(Map map) {
        this.parameterMap = map;
    }
    
    public ResultWorkBook getBook() {
        return book;
    }
    
    public void setBook(ResultWorkBook book) {
        this.book = book;
    }
    
    /**
     * 生成JSON配置
     */
    public abstract JSONObject createJSONConfig() throws JSONException ;
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone here is Object.clone, a shallow copy, so the clone shares parameterMap and
        // book with the original.
        return (AbstractOutputFileAction)super.clone();
    }
    public abstract String getJsonTag();
    
    public abstract OutputFileAction analyzeJSON(JSONObject action);
}
