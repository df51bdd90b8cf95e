package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.general.FRFont;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIRichStringAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.XssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.XssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.XssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * What the Excel exporters share: the sheets of a workbook, their paper, the styles, fonts, pictures and
 * formulas of their cells, written through POI.
 */
public abstract class AbstractExcelExporter extends AbstractAppExporter {

    protected static final String FORMULA_ERROR = "#VALUE!";

    protected List<PaperSettingProvider> paperSettingList;
    protected Hashtable hssfFontHash = new Hashtable();
    protected Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * The comment texts of each sheet by the column and row of their cells; none are kept by the reports here.
     */
    protected Map[] columnRowPostileMaps;

    /**
     * Writes the workbook into the stream.
     *
     * @param ignorePW whether the password of the workbook's export settings is left out
     */
    public abstract void export(OutputStream out, ResultWorkBook book, boolean ignorePW) throws Exception;

    /**
     * Writes each page as a sheet.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        export(out, toPageBook(pageSet, true), false);
    }

    /**
     * @return the pages of the workbook, on the papers given to the exporter or else each sheet's own
     */
    protected PageSetProvider generatePages(ResultWorkBook book) {
        return book.generateReportPageSet(paperSettingList == null ? ReportUtils.getPaperSettingListFromWorkBook(book) : paperSettingList)
                .traverse4Export();
    }

    /**
     * @param sheetPerPage each page on a sheet of its own, or all pages one below the other on one sheet
     * @return a workbook of the cells of the pages
     */
    protected static ResultWorkBook toPageBook(PageSetProvider pageSet, boolean sheetPerPage) throws CloneNotSupportedException {
        PageRWorkBook book = new PageRWorkBook(null, new HashMap());
        PageRWorkSheet sheet = null;
        int top = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (sheet == null || sheetPerPage) {
                sheet = new PageRWorkSheet();
                sheet.setReportSettings((ReportSettings) page.getReportSettings());
                sheet.setResultWorkBook(book);
                book.addReport("Page" + (i + 1), sheet);
                top = 0;
            }
            ClippedPageProvider[] clippedPages = page.getClippedPages();
            for (int p = 0; p < clippedPages.length; p++) {
                ClippedPageProvider clipped = clippedPages[p];
                for (int c = 0; c < clipped.getColumnCount(); c++) {
                    sheet.setColumnWidth(c, clipped.getColumnWidth(c));
                }
                for (int r = 0; r < clipped.getRowCount(); r++) {
                    sheet.setRowHeight(top + r, clipped.getRowHeight(r));
                }
                for (Iterator it = clipped.cellIterator(); it.hasNext(); ) {
                    CellElement cell = (CellElement) ((CellElement) it.next()).clone();
                    cell.setRow(cell.getRow() + top);
                    sheet.addCellElement(cell);
                }
                top += clipped.getRowCount();
            }
        }
        return book;
    }

    protected abstract void innerExportReports(ResultECReport ec, ResultWorkBook resultWorkbook, POIWorkbookAction wb,
                                               List formulaCells, List<String> formulaTexts, List<Report> reportlets, int reportIndex);

    protected abstract POIFontAction createFont(POIWorkbookAction wrapper, Font font);

    protected abstract short getFormat(POIWorkbookAction wrapper, String format);

    protected abstract short getRotation(Style style);

    protected abstract POIRichStringAction initRichString(String text);

    protected abstract Object evalFormulaValue(Object obj, boolean isExportHidedRow, boolean isExportHidedColumn, List formulaCells,
                                               POICellAction action, Calculator c, List formulaTexts);

    /**
     * @return the x of a floating element's anchor in a cell, from pixels
     */
    protected abstract int getFloatLeftMax(double x);

    protected abstract int getFloatTopMax(double y);

    /**
     * Exports each sheet of cells of the workbook.
     */
    protected void exportBook(ResultWorkBook book, POIWorkbookAction wb, List formulaCells, List formulaTexts,
                              List<Report> reportList, boolean ignorePW) {
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (report instanceof ResultECReport) {
                reportList.add(report);
                innerExportReports((ResultECReport) report, book, wb, formulaCells, formulaTexts, reportList, i);
            }
        }
    }

    /**
     * The default font of the workbook is the font of the default style.
     */
    protected void setDefaultFont(POIWorkbookAction wb) {
        FRFont font = Style.DEFAULT_STYLE.getFRFont();
        org.apache.poi.ss.usermodel.Font poiFont = ((Workbook) wb.getWorkbook()).getFontAt((short) 0);
        poiFont.setFontName(font.getFamily());
        poiFont.setFontHeightInPoints((short) font.getSize());
    }

    protected String getPassword(ResultWorkBook book) {
        return book.getReportExportAttr() == null || book.getReportExportAttr().getExcelExportAttr() == null
                ? null : book.getReportExportAttr().getExcelExportAttr().getProtectedWord();
    }

    /**
     * Names the last sheet; Excel takes no name twice, none longer than 31 characters nor with []:*?/\.
     */
    protected void setSheetName(POIWorkbookAction wrapper, String name) {
        Workbook wb = (Workbook) wrapper.getWorkbook();
        String safe = name.replaceAll("[\\[\\]:*?/\\\\]", "_");
        safe = safe.length() > 31 ? safe.substring(0, 31) : safe;
        String unique = safe;
        for (int n = 2; wb.getSheetIndex(unique) >= 0; n++) {
            unique = safe.substring(0, Math.min(safe.length(), 31 - String.valueOf(n).length() - 2)) + "(" + n + ")";
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, unique);
    }

    /**
     * The formulas written into the sheet are calculated on its cells.
     */
    protected void setAttr4ECReportSIL(Calculator c, IntList hiddenRow, IntList hiddenColumn, ElementCase ec) {
        c.setAttribute(ElementCase.class, ec);
    }

    /**
     * @return the first place and the span of a cell once the hidden rows (or columns) are left out
     */
    protected int[] dealWithHiddenCR(int start, int span, IntList hidden) {
        int first = start;
        int count = span;
        for (int i = 0; i < hidden.size(); i++) {
            int h = hidden.get(i);
            if (h < start) {
                first--;
            } else if (h < start + span) {
                count--;
            }
        }
        return new int[]{first, count};
    }

    protected void dealWithAlignAndMargin(XssfSheetWrapper wrapper, ReportSettingsProvider reportSettings, Margin margin) {
        Sheet sheet = wrapper.getSheet();
        sheet.setMargin(Sheet.TopMargin, inches(margin.getTop()));
        sheet.setMargin(Sheet.LeftMargin, inches(margin.getLeft()));
        sheet.setMargin(Sheet.BottomMargin, inches(margin.getBottom()));
        sheet.setMargin(Sheet.RightMargin, inches(margin.getRight()));
        sheet.setMargin(Sheet.HeaderMargin, inches(reportSettings.getHeaderHeight()));
        sheet.setMargin(Sheet.FooterMargin, inches(reportSettings.getFooterHeight()));
    }

    private static double inches(UNIT unit) {
        return unit.toFU() / (double) UNIT.FU_PER_INCH;
    }

    protected void dealWithPrintSetUp(XssfPrintSetupWrapper1 wrapper, PaperSize paperSize, int orientation, ReportSettingsProvider reportSettings) {
        PrintSetup printSetup = wrapper.getPrintSetup();
        printSetup.setLandscape(orientation == PaperSettingProvider.LANDSCAPE);
        long width = paperSize.getWidth().toFU() / (UNIT.FU_PER_INCH / 100);
        printSetup.setPaperSize(width == 850 ? PrintSetup.LETTER_PAPERSIZE : (width == 1169 ? PrintSetup.A3_PAPERSIZE : PrintSetup.A4_PAPERSIZE));
    }

    protected void applyReportHFHeader(ReportHFProvider hf, XssfHeaderWrapper wrapper) {
        if (hf != null) {
            wrapper.getHeader().setLeft(hfText(hf.getLeftList()));
            wrapper.getHeader().setCenter(hfText(hf.getCenterList()));
            wrapper.getHeader().setRight(hfText(hf.getRightList()));
        }
    }

    protected void applyReportHFFooter(ReportHFProvider hf, XssfFooterWrapper wrapper) {
        if (hf != null) {
            wrapper.getFooter().setLeft(hfText(hf.getLeftList()));
            wrapper.getFooter().setCenter(hfText(hf.getCenterList()));
            wrapper.getFooter().setRight(hfText(hf.getRightList()));
        }
    }

    /**
     * @return the text of a part of a header or footer, the page numbers as Excel's fields
     */
    private static String hfText(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list != null && i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof com.fr.base.headerfooter.PageNumberHFElement) {
                sb.append("&P");
            } else if (o instanceof com.fr.base.headerfooter.NumberOfPageHFElement) {
                sb.append("&N");
            } else if (!(o instanceof com.fr.base.headerfooter.ImageHFElement)) {
                sb.append(o);
            }
        }
        return sb.toString();
    }

    /**
     * @return the cells a floating element starts and ends in, and its offsets in them
     */
    protected POIPictureLocation locateFloatElementInExcel(FloatElement fe, DynamicUnitList heightList, DynamicUnitList widthList,
                                                           ElementCase ec, Object value) {
        POIPictureLocation location = new POIPictureLocation();
        int[] left = locate(widthList, fe.getLeftDistance().toPixI(96));
        int[] right = locate(widthList, fe.getLeftDistance().add(fe.getWidth()).toPixI(96));
        int[] top = locate(heightList, fe.getTopDistance().toPixI(96));
        int[] bottom = locate(heightList, fe.getTopDistance().add(fe.getHeight()).toPixI(96));
        location.first_cell_col = left[0];
        location.first_cell_x = getFloatLeftMax(left[1]);
        location.second_cell_col = right[0];
        location.second_cell_x = getFloatLeftMax(right[1]);
        location.first_cell_row = top[0];
        location.first_cell_y = getFloatTopMax(top[1]);
        location.second_cell_row = bottom[0];
        location.second_cell_y = getFloatTopMax(bottom[1]);
        return location;
    }

    /**
     * @return the index of the row (or column) a distance in pixels falls in, and the pixels into it
     */
    private static int[] locate(DynamicUnitList sizes, int pixels) {
        int index = 0;
        int rest = pixels;
        while (rest >= sizes.get(index).toPixI(96) && (rest > 0 || sizes.get(index).toPixI(96) > 0)) {
            rest -= sizes.get(index).toPixI(96);
            index++;
        }
        return new int[]{index, rest};
    }

    protected void dealWithBufferImage(Object obj, XssfClientAnchorWrapper anchor, XssfPatriarchWrapper patriarch, Style style,
                                       int width, int height, BufferedImage image, XssfWorkbookWrapper wb) {
        try {
            patriarch.getPatriarch().createPicture(anchor.getAnchor(), loadPicture(image, wb));
        } catch (IOException e) {
            com.fr.base.FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * @return the index of the image added to the workbook as a PNG
     */
    protected int loadPicture(BufferedImage image, XssfWorkbookWrapper wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return ((Workbook) wb.getWorkbook()).addPicture(out.toByteArray(), Workbook.PICTURE_TYPE_PNG);
    }

    /**
     * @return a text in a number format as the number, so Excel keeps it as a number
     */
    protected Object checkNumberFormat(Format format, Object obj) {
        if (format instanceof NumberFormat && obj instanceof String) {
            try {
                return Double.valueOf((String) obj);
            } catch (NumberFormatException e) {
                return obj;
            }
        }
        return obj;
    }

    /**
     * @return the value to write into the cell: a formula's result (or the formula itself, kept for Excel), the
     * text of HTML as a rich string, any other value as it is
     */
    protected Object evalCellValue(CellElement ce, boolean isExportHidedRow, boolean isExportHidedColumn, List formulaCells,
                                   POICellAction cell, Calculator c, Style style, List<String> formulaTexts, CellGUIAttr cellGUIAttr,
                                   DynamicUnitList heightList, DynamicUnitList widthList, int firstColumn, int firstRow,
                                   int columnSpan, int rowSpan, POIWorkbookAction wb) {
        Object value = ce.getValue();
        if (value instanceof Formula) {
            return evalFormulaValue(value, isExportHidedRow, isExportHidedColumn, formulaCells, cell, c, formulaTexts);
        }
        value = ce.getShowValue();
        if (!cellGUIAttr.isPrintContent()) {
            return null;
        }
        if (cellGUIAttr.isShowAsHTML() && value != null) {
            return initRichString(value.toString().replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")).getRichString();
        }
        return value;
    }

    /**
     * @return the text with its written line breaks (\n) as breaks
     */
    protected String replaceNewLineChar(String text) {
        return text.replace("\\n", "\n");
    }

    /**
     * Writes the formula of a cell kept for Excel, or its value where Excel can't take it as a formula.
     */
    protected void dealWithFormula(POICellAction action, String text) {
        org.apache.poi.ss.usermodel.Cell cell = (org.apache.poi.ss.usermodel.Cell) action.getCell();
        try {
            cell.setCellFormula(text);
        } catch (RuntimeException e) {
            cell.setCellValue(text);
        }
    }

    /**
     * @return the formula Excel is given for a result formula: its content on the result's cells
     */
    protected String dealWithSumFormula(String content, Object obj, Formula formula, boolean needCal) {
        String transfer = ((ResultFormula) obj).getTransferContent();
        return transfer == null || transfer.length() == 0 ? content : transfer;
    }

    /**
     * @return the style as it is exported
     */
    protected Style adjustProperFontSize(Style style) {
        return style;
    }

    /**
     * Sets the font, alignment, wrapping, rotation, borders and format of the style into the POI style.
     */
    protected void executeCellStyle(XssfWorkbookWrapper wb, XssfCellStyleWrapper wrapper, Style style) {
        CellStyle cellStyle = wrapper.getCellStyle();
        cellStyle.setFont((org.apache.poi.ss.usermodel.Font) createFont(wb, style.getFRFont()).getFont());
        int h = style.getHorizontalAlignment();
        cellStyle.setAlignment(h == Style.CENTER ? CellStyle.ALIGN_CENTER : (h == Style.RIGHT ? CellStyle.ALIGN_RIGHT : CellStyle.ALIGN_LEFT));
        int v = style.getVerticalAlignment();
        cellStyle.setVerticalAlignment(v == Style.TOP ? CellStyle.VERTICAL_TOP : (v == Style.BOTTOM ? CellStyle.VERTICAL_BOTTOM : CellStyle.VERTICAL_CENTER));
        cellStyle.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        cellStyle.setRotation(getRotation(style));
        cellStyle.setBorderTop(border(style.getBorderTop()));
        cellStyle.setBorderLeft(border(style.getBorderLeft()));
        cellStyle.setBorderBottom(border(style.getBorderBottom()));
        cellStyle.setBorderRight(border(style.getBorderRight()));
        String format = excelFormat(style.getFormat());
        if (format != null) {
            cellStyle.setDataFormat(getFormat(wb, format));
        }
    }

    private static short border(int line) {
        switch (line) {
            case Style.LINE_NONE:
                return CellStyle.BORDER_NONE;
            case Style.LINE_MEDIUM:
                return CellStyle.BORDER_MEDIUM;
            case Style.LINE_DASH:
                return CellStyle.BORDER_DASHED;
            case Style.LINE_THICK:
                return CellStyle.BORDER_THICK;
            case Style.LINE_DOUBLE:
                return CellStyle.BORDER_DOUBLE;
            case Style.LINE_DOT:
                return CellStyle.BORDER_DOTTED;
            default:
                return CellStyle.BORDER_THIN;
        }
    }

    /**
     * @return the Excel format of a number or date format, "@" for text, null for none
     */
    private static String excelFormat(Format format) {
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return format instanceof com.fr.base.TextFormat ? "@" : null;
    }

    /**
     * @return the font of the name, size, boldness and slant, made once for the workbook
     */
    protected POIFontAction createSimpleFont(POIWorkbookAction wrapper, FontAdapter font, POIFontAction action, String fontName) {
        String key = fontName + "," + font.getSize() + "," + font.isBold() + "," + font.isItalic();
        org.apache.poi.ss.usermodel.Font poiFont = (org.apache.poi.ss.usermodel.Font) hssfFontHash.get(key);
        if (poiFont == null) {
            poiFont = ((Workbook) wrapper.getWorkbook()).createFont();
            poiFont.setFontName(fontName);
            poiFont.setFontHeightInPoints((short) font.getSize());
            poiFont.setBold(font.isBold());
            poiFont.setItalic(font.isItalic());
            hssfFontHash.put(key, poiFont);
        }
        action.setFont(poiFont);
        return action;
    }

    /**
     * Underlines and strikes the font as the report's font is.
     */
    protected void createComplexFont4FR(FRFont frFont, POIFontAction action) {
        org.apache.poi.ss.usermodel.Font font = (org.apache.poi.ss.usermodel.Font) action.getFont();
        if (frFont.getUnderline() != FRFont.UNDERLINE_NONE) {
            font.setUnderline(org.apache.poi.ss.usermodel.Font.U_SINGLE);
        }
        font.setStrikeout(frFont.isStrikethrough());
    }

    /**
     * A font as the Excel font is made from.
     */
    protected interface FontAdapter {
        int getSize();

        boolean isBold();

        boolean isItalic();
    }

    protected static class JavaFontAdapter implements FontAdapter {
        private final Font font;

        public JavaFontAdapter(Font font) {
            this.font = font;
        }

        public int getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }
    }

    /**
     * Where a picture lies: the cells of its corners and the offsets in them.
     */
    protected static class POIPictureLocation {
        private int first_cell_row;
        private int first_cell_col;
        private int second_cell_row;
        private int second_cell_col;
        private int first_cell_x;
        private int first_cell_y;
        private int second_cell_x;
        private int second_cell_y;

        public int getFirst_cell_row() {
            return first_cell_row;
        }

        public int getFirst_cell_col() {
            return first_cell_col;
        }

        public int getSecond_cell_row() {
            return second_cell_row;
        }

        public int getSecond_cell_col() {
            return second_cell_col;
        }

        public int getFirst_cell_x() {
            return first_cell_x;
        }

        public int getFirst_cell_y() {
            return first_cell_y;
        }

        public int getSecond_cell_x() {
            return second_cell_x;
        }

        public int getSecond_cell_y() {
            return second_cell_y;
        }
    }
}
