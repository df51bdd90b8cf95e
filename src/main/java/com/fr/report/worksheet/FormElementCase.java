/*
 * Runs a cell-grid form template through a FormSequenceExecuter built from its data source and
 * caches each report result in the widget session under that report's name. Later calls read the
 * cached result back under this case's own name. They use it to build page sets, to resolve cell
 * values and expansion directions, and to render a page as JSON, as HTML or as an image at 96 dpi.
 * executeAll, or generateNewPageSet which calls it, must run first, because resolveExpandAttr and
 * resolveVariable return 0 or null when nothing is cached. The case also reads and writes its
 * cells, report attributes and worksheet attributes as XML, and several workbook-level operations
 * throw UnsupportedOperationException.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.execute.ResultCell;
import com.fr.report.core.layer.form.FormSequenceExecuter;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.xml.SynchronizedStyleList;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇聚单元格.
 */
public class FormElementCase extends AbstractElementCase implements TemplateElementCase, FormElementCaseProvider {

    /**
     * Source for execution: getResultBook casts it to FormProvider, and toImage fills it from the
     * calculator when it is still null.
     */
    private TableDataSource datasource;

    /**
     * Holds the report settings that setReportSettings and getReportSettings delegate to without a
     * null check, so it must stay non-null.
     */
    private ReportAttrSet reportAttrSet = new ReportAttrSet();
    /**
     * Created lazily by getWorkSheetAttr or readXML, and writeXML skips it while it is null.
     */
    private WorkSheetAttr workSheetAttr = null;

    public static final int DEFAULT_TOOLBAR_HEIGHT = 21;

    /**
     * Key used to look up this case's cached result in the widget session; being transient, it is
     * left out of Java serialization.
     */
    private transient String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An unset name reads as the empty string here, but the session lookups in this class use the
     * raw field, which may be null.
     */
    public String getName(){
        return this.name == null ? "" : this.name;
    }

    /**
     * Lazily creates an empty attribute object so callers never receive null.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        if (workSheetAttr == null) {
            workSheetAttr = new WorkSheetAttr();
        }
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * 执行整个报表所有的数据计算
     *
     * @param widgetSessionID Session ID
     * @param parameterMap    参数
     */
    public void executeAll(WidgetSessionIDInfor widgetSessionID, Map<String, Object> parameterMap) {
        // Skips execution when a result is already cached under this name, so a later call with
        // different parameters reuses the old result.
        if (widgetSessionID.getElementCaseResult(this.name) != null) {
            return;
        }

        // Each report in the result book is cached under its own report name, and only the entry
        // whose name equals this.name is read back by the other methods.
        ResultWorkBook form = getResultBook(parameterMap);
        int reportCount = form.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            FormElementCaseResultProvider resultReport = (FormElementCaseResultProvider) form.getResultReport(i);
            widgetSessionID.putElementCaseResult(form.getReportName(i), resultReport);
        }
    }

    /**
     * 初始化参数,并且执行报表计算
     *
     * @param parameterMap 参数
     * @return 执行结果
     */
    private ResultWorkBook getResultBook(Map<String, Object> parameterMap) {
        // Replaces null parameters with an empty map so the executer always receives a map.
        if (parameterMap == null) {
            parameterMap = Collections.emptyMap();
        }
        // The data source must be a FormProvider, otherwise this cast throws ClassCastException.
        return new FormSequenceExecuter((FormProvider) ((FormElementCase) this).datasource, parameterMap).buildResultBook();
    }

    /**
     * Returns the empty string rather than null when no cell exists at (c, r).
     */
    public Object getCellElementValue(int c, int r) {
        CellElement ce = this.getCellElement(c, r);
        return ce == null ? "" : ce.getValue();
    }

    /**
     * Parses colRowStr into a single-cell range, fetches that cell's result cells and returns the
     * expand direction of the first one. It returns 0 when nothing is cached, the string is empty
     * or no result cells exist.
     */
    public int resolveExpandAttr(WidgetSessionIDInfor widgetSessionID, String colRowStr) {
        ElementCaseResultWorkSheet resultWorkSheet = (ElementCaseResultWorkSheet) widgetSessionID.getElementCaseResult(this.name);
        if (resultWorkSheet == null || StringUtils.isEmpty(colRowStr)) {
            return 0;
        }
        ColumnRow colRow = ColumnRow.valueOf(colRowStr);
        FormExecuter formExecuter = resultWorkSheet.getSe();
        ResultCell[] resultCells = formExecuter.getCellElements(ColumnRowRange.columnRow2Range(colRow));
        return ArrayUtils.isEmpty(resultCells) ? 0 : getCellExpandDir(resultCells[0]);
    }

    public Object resolveVariable(WidgetSessionIDInfor widgetSessionID, ColumnRowRange colRowRange, CalculatorProvider calculator) {
        ElementCaseResultWorkSheet resultWorkSheet = (ElementCaseResultWorkSheet) widgetSessionID.getElementCaseResult(this.name);
        if (resultWorkSheet == null) {
            return null;
        }
        FormExecuter formExecuter = resultWorkSheet.getSe();
        // Wraps the caller's calculator in a namespace pushed onto the executer's calculator and
        // clears its ColumnRow attribute before the cells are read; the namespace is removed again
        // before returning.
        CalculatorNameSpace floatNameSpace = new CalculatorNameSpace((Calculator) calculator);
        formExecuter.calculator.pushNameSpace(floatNameSpace);
        formExecuter.calculator.removeAttribute(ColumnRow.class);

        ResultCell[] resultCells = formExecuter.getCellElements(colRowRange);

        // Builds an array in which each value is repeated by the cell's span along its expand
        // direction. For example, a cell with value 5, direction 1 and column span 3 contributes
        // 5, 5, 5, while a cell with any other direction contributes its value row-span times.
        int cellCount = ArrayUtils.getLength(resultCells);
        FArray array = new FArray();
        for (int i = 0; i < cellCount; i++) {
            Object value = getCellValue(resultCells[i]);
            int count = getCellExpandSize(resultCells[i]);
            for (int j = 0; j < count; j++) {
                array.add(value);
            }
        }
        formExecuter.calculator.removeNameSpace(floatNameSpace);
        return array;
    }

    /**
     * Replaces a formula with its computed result and turns null into Primitive.NULL, so the
     * caller never adds a Java null to the array.
     */
    private Object getCellValue(CellElement ce) {
        Object v = ce.getValue();
        if (v instanceof Formula) {
            v = ((Formula) v).getResult();
        }
        if (v == null) {
            v = Primitive.NULL;
        }
        return v;
    }

    /**
     * Cells without an expand attribute count as direction 0.
     */
    private int getCellExpandDir(CellElement ce) {
        CellExpandAttr expandAttr = ce.getCellExpandAttr();
        return expandAttr == null ? 0 : (int) expandAttr.getDirection();
    }

    private int getCellExpandSize(CellElement ce) {
        // 方向为 1 时按列扩展
        boolean isExpandColumn = getCellExpandDir(ce) == 1;
        // Any direction other than 1, including 0 for cells without an expand attribute, uses the
        // row span.
        return isExpandColumn ? ce.getColumnSpan() : ce.getRowSpan();
    }

    /**
     * 利用与当前 elementCase 对应的结果 provider 来构建分页 Page 供给者对象
     *
     * @param parameterMap   参数
     * @param widgetSessionID Session Id
     * @return 返回页面设置的 PageSet
     */
    public PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor widgetSessionID) {
        // A null session yields an empty page set. After executeAll runs, the result is still
        // empty when nothing was cached under this name, for example when no report in the book
        // carries it.
        if (widgetSessionID == null) {
            return PageSetProvider.EMPTY_PAGE;
        }
        executeAll(widgetSessionID, parameterMap);
        FormElementCaseResultProvider resultProvider = (FormElementCaseResultProvider) widgetSessionID.getElementCaseResult(this.name);
        if (resultProvider == null) {
            return PageSetProvider.EMPTY_PAGE;
        }
        return generateCachedPageset(resultProvider);
    }


    /**
     * 将 provider 结果执行后生成器的缓存对象, 因为有多种情况..
     *
     * @param provider 执行脚本结果
     * @return 返回生成器缓存对象
     */
    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider provider) {
        // Applies this case's report settings to the result before paging so that the output
        // follows them.
        provider.setReportSettings(getReportSettings());

        // 只获取第一页..
        int browserWidth = Integer.MAX_VALUE;
        // Integer.MAX_VALUE is passed directly as FU amounts, not converted from pixels as in the
        // int overload. The paper is so large that the content fits on a single page.
        int pageHeight = Integer.MAX_VALUE;
        FU width = FU.getInstance(browserWidth);
        FU height = FU.getInstance(pageHeight);
        return provider.generateReportPageSet(initPaperSetting(width, height));
    }

    /**
     * 数据转为 json 的方式写入到页面
     *
     * @param pageIndex   当前页
     * @param request     HttpServletRequest
     * @param sessionInfo SessionIDInfor
     * @param writer      PrintWriter
     * @param widgetID    widgetID
     * @param pageSetProvider PageSetProvider
     */
    @Override
    public void toJsonTag(int pageIndex, HttpServletRequest request, SessionIDInfor sessionInfo, PrintWriter writer, String widgetID, PageSetProvider pageSetProvider) {
        // pageIndex is 1-based, so page 1 maps to index 0. The page is rescaled to 96 dpi, and a
        // failure while building the JSON is only logged. The writer is flushed and closed in
        // every case, so the caller cannot write to it afterwards.
        ReportPageProvider reportPage = pageSetProvider.getPage(pageIndex - 1);
        ReportPageProvider pageForWeb = reportPage.deriveResolution(96);
        try {
            Repository repository = new ReportRepositoryDeal(request, sessionInfo, 96);
            JSONObject jo = pageForWeb.toJSONObject(repository);
            writer.write(jo.toString());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        writer.flush();
        writer.close();
    }

    /**
     * 页面转为 html 的方式写入到页面
     *
     * @param pageIndex    当前页
     * @param request      HttpServletRequest
     * @param sessionInfo  SessionIDInfor
     * @param writer       PrintWriter
     * @param widgetID     widgetID
     *
     * @param pageSetProvider PageSetProvider
     */
    @Override
    public void toHtmlTag(int pageIndex, HttpServletRequest request, SessionIDInfor sessionInfo, PrintWriter writer, String widgetID,PageSetProvider pageSetProvider) {
        //将页面生成的代码转换为JSON格式 传递给前台
        ReportPageProvider reportPage = pageSetProvider.getPage(pageIndex - 1);
        // Same 1-based index and 96 dpi. The response is a JSON object with the rendered HTML
        // under "htmlTag" and the page count under "totalPage". As in toJsonTag, the writer is
        // closed afterwards.
        ReportPageProvider pageForWeb = reportPage.deriveResolution(96);
        Tag ct = createAndfillPageContentTag(sessionInfo, pageForWeb, request, widgetID);

        JSONObject jo = new JSONObject();
        try {
            jo.put("htmlTag", ct.toString());
            //总页数
            jo.put("totalPage", pageSetProvider.size());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Converts pixel sizes to units at 96 dpi. For example, 960 by 480 pixels become a 10 by 5
     * inch paper with no margins.
     */
    private PaperSettingProvider initPaperSetting(int browserWidth, int browserHeight) {
        int resolution = 96;
        return initPaperSetting(FU.valueOfPix(browserWidth, resolution), FU.valueOfPix(browserHeight, resolution));
    }

    /**
     * Creates the paper setting through StableFactory under the key "PaperSetting" and sets all
     * four margins to zero, so the whole paper area holds content.
     */
    private PaperSettingProvider initPaperSetting(UNIT width, UNIT height) {
        PaperSettingProvider paperSetting = (PaperSettingProvider) StableFactory.createNewObject("PaperSetting");
        paperSetting.setPaperSize(new PaperSize(width, height));
        paperSetting.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
        return paperSetting;
    }

    private Tag createAndfillPageContentTag(SessionIDInfor sessionInfo, ReportPageProvider pages,
                                            HttpServletRequest request, String widgetID) {
        // Wraps the page in a div carrying the pageContentDIV class and the widget id as its id.
        Tag contentTag = new Tag("div").cls("pageContentDIV").ids(widgetID);
        Repository repository = new ReportRepositoryDeal(request, sessionInfo, 96);
        // The cell writer gets fresh default ReportSettings rather than this case's settings, and
        // it renders in quirks mode when the browser reports that mode.
        ReportSettings reportSettings = new ReportSettings();
        PageCellWriter chwriter = new PageCellWriter(repository, 0, reportSettings, false);
        chwriter.setQuickModel(repository.getBrowser().isQuirksModel());
        writeContent(contentTag, pages, chwriter, repository);
        return contentTag;
    }

    private void writeContent(Tag tag, ReportPageProvider pages, PageCellWriter chwriter, Repository repository) {
        //在此处能够知道浏览器的类型..
        if (repository.getBrowser().shouldRelativePosition4ZoomCSS()) {
            tag.css("position", "relative");
        }
        HTMLOutlet webOutlet = new HTMLOutlet(pages, chwriter, repository);
        // Freeze settings are taken from the page attributes, or left null when the page has none.
        // Headers and footers are always shown.
        webOutlet.setFrozenColumnRow(pages.getReportPageAttr() == null ? null : pages.getReportPageAttr().getFreezeColumnRow());
        webOutlet.setShowHeaderAndFooter(true);
        webOutlet.out(tag);
    }

    /**
     * 读取xml.
     * <p>
     * 读取xml里存放的元素块信息.
     * <p>
     * 若不存在其中的一个就不读取.
     * <p>
     * 读取xml的时候,避免对对象进行置null操作.因为在初始化的时候会给其分配存储空间.
     * <p>
     * 而此处读取的时候只是对内容进行赋值,而不对对象进行重新的赋值.
     *
     * @param reader XML读取器.
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads the node first, then this class handles its own child tags; any tag
        // not listed here is ignored at this level.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ElementCase".equals(tagName)) {
                readElementCase(reader);
            } else if ("CellElementList".equals(tagName)) {
                readCellElementList(reader);
            } else if ("ReportAttrSet".equals(tagName)) {
                // An existing attribute object is reused and filled in place; a new one is created
                // only when the field is null.
                if (this.reportAttrSet == null) {
                    this.reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(this.reportAttrSet);
            }else if ("WorkSheetAttr".equals(tagName)){
                if (workSheetAttr == null) {
                    workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(workSheetAttr);
            }
        }        
    }

    /**
     * Child nodes inside an ElementCase wrapper are passed straight to the superclass reader,
     * which bypasses this class's tag dispatch.
     */
    private void readElementCase(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode()) {
                    FormElementCase.super.readXML(r);
                }
            }
        });
    }

    /**
     * Each child node becomes a new DefaultTemplateCellElement that is added with the repeat alert
     * turned off.
     */
    private void readCellElementList(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode()) {
                    DefaultTemplateCellElement ce = new DefaultTemplateCellElement();
                    r.readXMLObject(ce);
                    FormElementCase.this.addCellElement((CellElement) ce, false);
                }
            }
        });
    }

    /**
     * A null report is ignored; otherwise the report's block is passed to the superclass clone.
     */
    public void cloneWithoutCellCase(AbstractECReport report) throws CloneNotSupportedException {
        if (report == null) {
            return;
        }

        super.cloneWithoutCellCase(report.getBlock());
    }

    /**
     * Default cells are DefaultTemplateCellElement, which matches the cast that dependence applies
     * to every cell.
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    //以下是写XML

    /**
     * 写入XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the superclass content first, then the report attributes and worksheet
        // attributes, each only when it is non-null.
        super.writeXML(writer);
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }
        if (workSheetAttr != null){
            workSheetAttr.writeXML(writer);
        }
    }

    @Override
    public void writeStyleXML(XMLPrintWriter writer) {
        // Styles go through the shared list returned by the static accessor rather than through
        // per-case state.
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
    }

    @Override
    public void readStyleXML(XMLableReader xmlableReader) {
        SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(xmlableReader);
    }


    /**
     * 转化为图片.
     *
     * @param calculator Calculator
     * @param width      宽度
     * @param height     高度
     * @return 返回图片.
     */
    public BufferedImage toImage(Calculator calculator, int width, int height) {
        // Takes the data source from the calculator's TableDataSource attribute when none is set,
        // so that getResultBook has a source to execute.
        if (datasource == null) {
            this.setTabledataSource((TableDataSource) calculator.getAttribute(TableDataSource.class));
        }
        // Executes again with no parameters and does not use the session cache.
        ResultWorkBook form = getResultBook(Collections.EMPTY_MAP);
        PageRWorkSheet frm = new PageRWorkSheet();
        int reportCount = form.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            String reportName = form.getReportName(i);
            // Picks the first report whose name matches this.name, ignoring case. If none matches,
            // the empty PageRWorkSheet created above is paged.
            if (ComparatorUtils.equalsIgnoreCase(reportName, this.name)) {
                frm = (PageRWorkSheet) form.getResultReport(i);
                break;
            }
        }

        int resolution = 96;
        // width and height are pixels at 96 dpi, and only the first page of the resulting page set
        // is drawn.
        PaperSettingProvider ps = initPaperSetting(width, height);
        PageSetProvider pageSet = frm.generateReportPageSet(ps);
        ReportPageProvider page = pageSet.getPage(0).deriveResolution(resolution);
        BufferedImage image = (BufferedImage) page.toImage(false, false);

        return image;
    }

    /**
     * 设置数据源
     *
     * @param datasource 数据源
     */
    public void setTabledataSource(TableDataSource datasource) {
        this.datasource = datasource;
    }


    /***
     * 取得数据源.
     *
     * @return 返回数据源.
     */
    public TableDataSource getTableDataSource() {
        return this.datasource;
    }

    /**
     * 是否是单元格case..
     *
     * @return 返回ture.
     */
    public boolean isElementCaseReport() {
        return true;
    }

    public void addCellElement(TemplateCellElement ce) {
        // The single-argument form always asks for the repeat alert.
        this.addCellElement(ce, true);
    }

    /**
     * 添加整个单元格elementcase到模板ElementCase里面.
     *
     * @param ce          单元格elementcase
     * @param alertRepeat 是否提示重复添加
     */

    public void addCellElement(TemplateCellElement ce, boolean alertRepeat) {
        // A null cell is ignored silently.
        if (ce == null) {
            return;
        }
        super.addCellElement(ce, alertRepeat);
    }

    public boolean removeCellElement(TemplateCellElement cellElement) {
        // Removing null counts as a success and returns true.
        if (cellElement == null) {
            return true;
        }
        return super.removeCellElement(cellElement);
    }

    /**
     * 取得指定位置的模板单元格.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // Only -1 for either coordinate is rejected; other values go to the superclass.
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        }
        return (TemplateCellElement) super.getCellElement(column, row);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        // Same -1 guard as getTemplateCellElement.
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        }
        return (TemplateCellElement) super.removeCellElement(column, row);
    }

    public String[] dependence(CalculatorProvider cal) {
        // Gathers dependency names from every cell's value when it implements DependenceProvider,
        // from its present and from its highlight group. A HashSet removes duplicates, so the
        // order of the returned array is unspecified.
        Iterator iterator = this.cellIterator();
        ArrayList depends = new ArrayList();
        while (iterator.hasNext()) {
            DefaultTemplateCellElement cellElement = (DefaultTemplateCellElement) iterator.next();
            Object value = cellElement.getValue();
            if (value instanceof DependenceProvider) {
                depends.addAll(Arrays.asList(((DependenceProvider) value).dependence(cal)));
            }
            Present present = cellElement.getPresent();
            if (present != null) {
                depends.addAll(Arrays.asList(present.dependence(cal)));
            }

            HighlightGroup highlightGroup = cellElement.getHighlightGroup();
            if (highlightGroup != null) {
                depends.addAll(Arrays.asList(highlightGroup.dependence(cal)));
            }
        }

        HashSet dependSet = new HashSet(depends);
        return (String[]) dependSet.toArray(new String[dependSet.size()]);
    }

    /**
     * Workbook, header and footer, book access and privilege operations below all throw
     * UnsupportedOperationException for this case.
     */
    public FineBook getBook() {
        throw new UnsupportedOperationException();
    }


    public void setHeader(int row, ReportHF rhf) {
        throw new UnsupportedOperationException();
    }


    public void setFooter(int row, ReportHF rhf) {
        throw new UnsupportedOperationException();
    }


    public ReportHFProvider getHeader(int row) {
        throw new UnsupportedOperationException();
    }


    public ReportHFProvider getFooter(int row) {
        throw new UnsupportedOperationException();
    }


    public void setReportSettings(ReportSettingsProvider rs) {
        // Settings live in reportAttrSet, so they are written and read with it in the XML.
        reportAttrSet.setReportSettings(rs);
    }


    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }


    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        throw new UnsupportedOperationException();
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        throw new UnsupportedOperationException();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        throw new UnsupportedOperationException();
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetAccessPrivilegeControl) {
        throw new UnsupportedOperationException();
    }
}
