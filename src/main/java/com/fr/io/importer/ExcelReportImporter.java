/*
 * Turns a legacy binary Excel workbook (read through Apache POI's HSSF model) into a report
 * workbook, and copies cell values from one report book into a fill-in book. On the read path,
 * `generate` collects every embedded picture once for the whole workbook. For each sheet it copies
 * print settings, walks the rows to build cells with styles derived from the HSSF cell styles, and
 * then places that sheet's pictures. On the fill-in path, each sheet is either copied cell by cell
 * when both sides have the same size, or matched against expanding areas by title text and
 * trailing cells, with extra records appended before the values are written. Both paths report
 * progress to an optional `ProgressCalculator` taken from the parameter map; the fill-in path then
 * recalculates and resizes cells.
 */
package com.fr.io.importer;

import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.file.CustomConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.stable.xml.FRFile;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.web.core.actions.ProgressCalculator;
import com.fr.write.WriteException;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-import state between calls; every method works only on its arguments and locals,
 * and the fill-in helpers are all static.
 */
public class ExcelReportImporter {
    /**
     * Number of mismatching trailing cells `matchReportToVerify` tolerates; at 0 the first
     * mismatch ends the comparison for that candidate.
     */
    private static final int EXCEL_IMPORT_UC_MAPPING_ERR_SIZE = 0;
    
    /**
     * HSSF rotation value that the style conversion turns into vertical text with zero rotation,
     * instead of passing it on as a rotation angle.
     */
    private static final int VERTICALROTATION = -165;

    /**
     * POI column widths are in 1/256 of a character, so this is 8 characters (2048); columns at
     * exactly this width keep the report's default width.
     */
    public static int DEFAULT_EXCEL_CELL_WIDTH = 8 * 256;

    public static int KILO = 1023;
    public static int FULL_COLOR = 256;

    /**
     * An empty parameter map means no progress object is found, so no progress is reported.
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception {
        return this.generateWorkBookByStream(in, new HashMap());
    }

    /**
     * Builds the book through a fresh `TemplateBookAdapter` and returns it cast to `WorkBook`.
     */
    public WorkBook generateWorkBookByStream(InputStream in, Map parameterMap) throws Exception {
        TemplateBookAdapter adapter = new TemplateBookAdapter();

        Object book = this.generate(in, adapter, parameterMap);
        return (WorkBook) book;
    }

    /**
     * Reads the stream as an OLE2 file system, so only the binary Excel format is accepted; a read
     * failure is rethrown as an `IOException` carrying a localized message.
     */
    private FineBook generate(InputStream in, TemplateBookAdapter adapter, Map parameterMap) throws Exception {
        POIFSFileSystem fs = null;
        try {
            fs = new POIFSFileSystem(in);
        } catch (IOException ex) {
            throw new IOException(Inter.getLocText("NS_exception_readExcelError"));
        }

        HSSFWorkbook hwb = new HSSFWorkbook(fs);
        FineBook fineBook = adapter.getBookInstance();
        // Pictures are gathered for the whole workbook before the sheet loop; `dealWithImage`
        // later keeps only those whose sheet matches the current one.
        List picture = getAllPictures(hwb);

        int reportCount = hwb.getNumberOfSheets();

        // Progress step index 2 maps to step 3 in `setProcessPercent`: first the sheet count is
        // set as the total, then each loop pass sets the index of the sheet being started.
        Object processTag = parameterMap.get(ProgressCalculator.processTag);
        if (processTag != null) {
            setProcessPercent((ProgressCalculator) processTag, 2, reportCount, true);
        }

        for (int i = 0; i < reportCount; i++) {
            if (processTag != null) {
                setProcessPercent((ProgressCalculator) processTag, 2, i, false);
            }

            String sheetName = hwb.getSheetName(i);
            HSSFSheet sheet = hwb.getSheetAt(i);
            ECReport report = adapter.getChildReportInstance(sheetName);
            ReportSettingsProvider reportAttr = report.getReportSettings();
            PaperSettingProvider paperSetting = reportAttr.getPaperSetting();
            HSSFPrintSetup setup = sheet.getPrintSetup();

            // HSSF stores header, footer and page margins in inches as doubles, so each value is
            // narrowed to float and wrapped in `INCH`.
            reportAttr.setHeaderHeight(new INCH((float) setup.getHeaderMargin()));
            reportAttr.setFooterHeight(new INCH((float) setup.getFooterMargin()));

            // Landscape maps to orientation 1, otherwise 0; left-to-right page order maps to 1,
            // otherwise 0.
            paperSetting.setOrientation(setup.getLandscape() ? 1 : 0);
            reportAttr.setPageOrder(setup.getLeftToRight() == true ? 1 : 0);

            Margin fineMargin = paperSetting.getMargin();
            fineMargin.setTop(new INCH((float) sheet.getMargin(HSSFSheet.TopMargin)));
            fineMargin.setLeft(new INCH((float) sheet.getMargin(HSSFSheet.LeftMargin)));
            fineMargin.setBottom(new INCH((float) sheet.getMargin(HSSFSheet.BottomMargin)));
            fineMargin.setRight(new INCH((float) sheet.getMargin(HSSFSheet.RightMargin)));

            // Cells are created before pictures, so a picture anchored on a cell that already
            // holds a value is added to that same position afterwards.
            traverseByRows(report, hwb, sheet, adapter, picture, processTag);
            dealWithImage(sheet, report, adapter, picture);
        }
        in.close();
        return fineBook;
    }

    /**
     * Walks every row from the first to the last row number; rows POI returns as null are skipped
     * but still counted for progress (step 4, total = last minus first row).
     */
    private void traverseByRows(ECReport report, HSSFWorkbook hwb, HSSFSheet sheet, TemplateBookAdapter adapter,
                                List picture, Object processTag) {
        int lastRowNum = sheet.getLastRowNum();
        int firstRowNum = sheet.getFirstRowNum();

        if (processTag != null) {
            setProcessPercent((ProgressCalculator) processTag, 3, lastRowNum - firstRowNum, true);
        }
        for (int r = firstRowNum; r <= lastRowNum; r++) {

            if (processTag != null) {
                setProcessPercent((ProgressCalculator) processTag, 3, r - firstRowNum, false);
            }
            HSSFRow hssfRow = sheet.getRow(r);
            if (hssfRow != null) {
                // Row heights are divided by the configured height factor before being wrapped in
                // points, and column widths by the configured width factor.
                report.setRowHeight(r, new PT(hssfRow.getHeight() / CustomConfigManager.getInstance().getExcelAdjustHeight()));

                short lcn = hssfRow.getLastCellNum();
                // POI gives -1 as the first cell number of a row with no cells, so it is clamped
                // to 0 before the column loop.
                short fcn = (short) Math.max(0, hssfRow.getFirstCellNum());
                for (int c = fcn; c <= lcn; c++) {
                    // The column width is checked again for every row that reaches this column;
                    // only non-default widths are written.
                    if (sheet.getColumnWidth((short) c) != DEFAULT_EXCEL_CELL_WIDTH) {
                        report.setColumnWidth(c, new OLDPIX((short) (sheet.getColumnWidth((short) c) / CustomConfigManager.getInstance().getExcelAdjustWidth())));
                    }

                    HSSFCell hssfCell = hssfRow.getCell((short) c);
                    // Only the top-left cell of a merged region becomes a report cell; every other
                    // position inside the region is skipped, so the region is represented once
                    // with its spans.
                    if (hssfCell != null && !(this.isHiddenMergedCell(sheet, c, r))) {
                        // An empty array means the position is in no merged region, so the spans
                        // stay 1 by 1; otherwise they are the region's width and height.
                        int[] spans = this.getMergetColumnRow(sheet, c, r);
                        int columnSpan = 1;
                        int rowSpan = 1;
                        if (spans != null && spans.length > 0) {
                            columnSpan = spans[0];
                            rowSpan = spans[1];
                        }
                        CellElement currentCell = adapter.addNewCellElement(report, c, r, columnSpan, rowSpan, ExcelUtils.getHSSFCellValue(hssfCell));
                        // The bottom-right cell of the merge (or the cell itself when not merged)
                        // supplies the bottom and right borders in `createStyle`.
                        int[] c_toR = this.getMergetColumnRowTo(sheet, c, r);
                        HSSFRow hssfRowTo = sheet.getRow(c_toR[1]);
                        HSSFCell hssfCellTo = hssfRowTo == null ? null : hssfRowTo.getCell((short) c_toR[0]);
                        Style style = this.createStyle(hwb, hssfCell, hssfCellTo);
                        currentCell.setStyle(style);
                    }
                }
            }
        }
    }

    /**
     * Adds each picture of this sheet as a 1-by-1 image cell at its top-left anchor; image read
     * failures are logged at debug level and that picture is skipped.
     */
    private void dealWithImage(HSSFSheet sheet, ECReport report, TemplateBookAdapter adapter, List picture) {
        for (int p = 0; p < picture.size(); p++) {
            ExcelPicture excelPicture = (ExcelPicture) picture.get(p);
            ColumnRow columnRow = excelPicture.getLeftTopColumnRow();
            // A picture qualifies only when it belongs to this sheet and its top-left position
            // resolved to a real column and row, neither being -1.
            if (shouldSetImageToCellValue(sheet, report, excelPicture, columnRow)) {
                try {
                    BufferedImage bufferedImage = BaseUtils.readImage(new ByteArrayInputStream(excelPicture.getData()));
                    adapter.addNewCellElement(report, columnRow.column, columnRow.row, 1, 1, bufferedImage);
                } catch (IOException ex) {
                    FRContext.getLogger().debug(ex.getMessage());
                }
            }
        }
    }
    
    private boolean shouldSetImageToCellValue(HSSFSheet sheet, ECReport report, ExcelPicture excelPicture,
                                              ColumnRow columnRow) {
        return ComparatorUtils.equals(sheet, excelPicture.getSheet())
                && columnRow != null 
                && columnRow.column != -1
                && columnRow.row != -1;
    }

    /**
     * Returns the first picture of this sheet anchored exactly at column c and row r, removing it
     * from the shared list so it cannot match again; returns null when none matches or reading
     * fails.
     */
    private BufferedImage getImageValue(HSSFSheet sheet, int c, int r, List picture) {
        BufferedImage image = null;
        try {
            for (int p = 0; p < picture.size(); p++) {
                ExcelPicture excelPicture = (ExcelPicture) picture.get(p);
                if (ComparatorUtils.equals(sheet, excelPicture.getSheet())
                        && excelPicture.getColumnRow().column == c
                        && excelPicture.getColumnRow().row == r) {
                    image = BaseUtils.readImage(new ByteArrayInputStream(excelPicture.getData()));
                    picture.remove(excelPicture);
                    break;
                }
            }
        } catch (IOException ex) {
            FRContext.getLogger().debug(ex.getMessage());
        }

        return image;
    }

    /**
     * Uses the first merged region that contains the position: true when the position is inside it
     * but is not its top-left corner, false when it is that corner or lies in no region.
     */
    private boolean isHiddenMergedCell(HSSFSheet sheet, int c, int r) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            Region regione = sheet.getMergedRegionAt(i);
            if (this.columnRowInRegion(regione, c, r)) {
                if ((regione.getColumnFrom() != c) || (regione.getRowFrom() != r)) {
                    return true;
                }

                break;
            }
        }

        return false;
    }

    /**
     * Region bounds are inclusive on all four sides.
     */
    private boolean columnRowInRegion(Region regione, int c, int r) {
        return ((regione.getColumnFrom() <= c) && (regione.getColumnTo() >= c) && (regione.getRowFrom() <= r) && (regione
                .getRowTo() >= r));
    }

    /**
     * For example, a region spanning columns 2 to 4 and rows 5 to 6 gives {3, 2}; positions in no
     * region give an empty array.
     */
    private int[] getMergetColumnRow(HSSFSheet sheet, int c, int r) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            Region regione = sheet.getMergedRegionAt(i);
            if (this.columnRowInRegion(regione, c, r)) {
                return new int[] {
                        regione.getColumnTo() - regione.getColumnFrom() + 1,
                        regione.getRowTo() - regione.getRowFrom() + 1
                };
            }
        }

        return new int[0];
    }

    /**
     * Returns the bottom-right corner {column, row} of the containing merged region, or the
     * position itself when it is not merged.
     */
    private int[] getMergetColumnRowTo(HSSFSheet sheet, int c, int r) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            Region regione = sheet.getMergedRegionAt(i);
            if (this.columnRowInRegion(regione, c, r)) {
                return new int[] {
                        regione.getColumnTo(), regione.getRowTo()
                };
            }
        }

        return new int[] {
                c, r
        };
    }

    /**
     * Builds the style step by step from the default style: number format, font, fill colour,
     * alignment, wrapping, rotation, then borders. Each derive call returns a new style, so the
     * order only matters where later steps read earlier ones.
     */
    private Style createStyle(HSSFWorkbook hwb, HSSFCell hcell, HSSFCell hcellTo) {
        if (hcell == null) {
            return Style.DEFAULT_STYLE;
        }
        
        Style fstyle = Style.DEFAULT_STYLE;
        HSSFCellStyle hstyle = hcell.getCellStyle();
        HSSFCellStyle hstyleTo = hcellTo == null ? hstyle : hcellTo.getCellStyle();
        // The data format index is looked up in the workbook's format table to get the pattern
        // string passed to `format`.
        short type = hstyle.getDataFormat();

        fstyle = format(hwb.createDataFormat().getFormat(type), fstyle)
                .deriveFRFont(this.createFontStyle(hwb, hstyle));

        Color sbgc = this.createColor(hwb, hstyle.getFillForegroundColor());
        if (sbgc != null) {
            fstyle = fstyle.deriveBackground(ColorBackground.getInstance(sbgc));
        }
        // Alignment values are taken from the top-left cell's style only.
        fstyle = getStyle(hstyle.getAlignment(), hstyle.getVerticalAlignment(), fstyle);

        // Wrapped text maps to text style 0, anything else to 1.
        if (hstyle.getWrapText()) {
            fstyle = fstyle.deriveTextStyle(0);
        } else {
            fstyle = fstyle.deriveTextStyle(1);
        }
        
        // Any rotation other than the vertical marker is copied as-is into the style's rotation.
        short rotation = hstyle.getRotation();
        if(rotation == VERTICALROTATION) {
            fstyle = fstyle.deriveVerticalText(1).deriveRotation(0).deriveTextDirection(0);
        } else {
            fstyle = fstyle.deriveRotation(rotation);
        }

        // Top and left borders come from the first cell's style and bottom and right from the
        // merge's last cell, so a merged block shows the outer borders of its corners.
        fstyle = this.createBorderStyle(fstyle, hwb, hstyle, hstyleTo);
        return fstyle;
    }

    /**
     * Converts the HSSF font at the style's font index, keeping name, size in points, bold,
     * italic, colour, strikeout and underline.
     */
    private FRFont createFontStyle(HSSFWorkbook hwb, HSSFCellStyle hstyle) {
        HSSFFont hfont = hwb.getFontAt(hstyle.getFontIndex());

        // Bold adds 1 and italic adds 2, so a bold italic font gets style 3.
        int boldStyle = 0;
        if (hfont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
            boldStyle++;
        }
        if (hfont.getItalic()) {
            boldStyle += 2;
        }

        short fontSize = hfont.getFontHeightInPoints();
        FRFont fstyle = FRFont.getInstance(hfont.getFontName(), boldStyle, fontSize);

        // Under the China locale, if the converted font cannot show the first character of the
        // localized typeface name, it is replaced by that typeface with the same style and size.
        if(ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA)) {
            String songStr = Inter.getLocText("Song_TypeFace");
            if(!fstyle.canDisplay(songStr.charAt(0))) {
                fstyle = FRFont.getInstance(songStr, boldStyle, fontSize);
            }
        }
        
        Color c = this.createColor(hwb, hfont.getColor());
        if (c != null) {
            fstyle = fstyle.applyForeground(c);
        }
        
        if (hfont.getStrikeout()) {
            fstyle = fstyle.applyStrikethrough(true);
        }
        
        // Underline codes 0 map to 0, 1 and 33 to 1, and 2 and 34 to 6; any other code leaves the
        // font's underline as created.
        if (hfont.getUnderline() == 0) {
            fstyle = fstyle.applyUnderline(0);
        } else if ((hfont.getUnderline() == 1) || (hfont.getUnderline() == 33)) {
            fstyle = fstyle.applyUnderline(1);
        } else if ((hfont.getUnderline() == 2) || (hfont.getUnderline() == 34)) {
            fstyle = fstyle.applyUnderline(6);
        }

        return fstyle;
    }

    /**
     * A border colour that resolves to null (missing or automatic) keeps the colour already in the
     * style for that side; border types go through `getBorderStyle`.
     */
    private Style createBorderStyle(Style fstyle, HSSFWorkbook hwb, HSSFCellStyle hstyle, HSSFCellStyle hstyleTo) {
        Color topC = createColor(hwb, hstyle.getTopBorderColor());
        Color leftC = createColor(hwb, hstyle.getLeftBorderColor());
        Color bottomC = createColor(hwb, hstyleTo.getBottomBorderColor());
        Color rightC = createColor(hwb, hstyleTo.getRightBorderColor());

        int topType = getBorderStyle(hstyle.getBorderTop());
        int bottomType = getBorderStyle(hstyleTo.getBorderBottom());
        int leftType = getBorderStyle(hstyle.getBorderLeft());
        int rightType = getBorderStyle(hstyleTo.getBorderRight());

        return fstyle.deriveBorder(topType, topC != null ? topC : fstyle.getBorderTopColor(),
                bottomType, bottomC != null ? bottomC : fstyle.getBorderBottomColor(),
                leftType, leftC != null ? leftC : fstyle.getBorderLeftColor(),
                rightType, rightC != null ? rightC : fstyle.getBorderRightColor());
    }

    // Maps Excel horizontal/vertical alignment codes onto the report's alignment values
    public static Style getStyle(short horizontal, short vertical, Style style) {
        Style alignedStyle;
        // For example, horizontal 2 gives alignment 0, 3 gives 4, and every other code gives 2;
        // vertical 0 gives 1, 2 gives 3, and every other code gives 0.
        if (horizontal == 2) {
            alignedStyle = style.deriveHorizontalAlignment(0);
        } else if (horizontal == 3) {
            alignedStyle = style.deriveHorizontalAlignment(4);
        } else {
            alignedStyle = style.deriveHorizontalAlignment(2);
        }

        if (vertical == 0) {
            alignedStyle = alignedStyle.deriveVerticalAlignment(1);
        } else if (vertical == 2) {
            alignedStyle = alignedStyle.deriveVerticalAlignment(3);
        } else {
            alignedStyle = alignedStyle.deriveVerticalAlignment(0);
        }
        return alignedStyle;
    }

    /**
     * Converts an Excel number format pattern into a `java.text.Format` on the style. "@" becomes
     * text format, "General" (any case) clears the format, and anything else is trimmed down to a
     * `DecimalFormat` pattern. A null pattern or any failure returns the style unchanged, logging
     * an error on failure.
     */
    public static Style format(String pattern, Style style) {
        try {

            if (pattern == null) {
                return style;
            }

            Format format;

            if (ComparatorUtils.equals(pattern, "@")) {
                format = TextFormat.getInstance();
            } else if (ComparatorUtils.equals(pattern.toUpperCase(), "GENERAL")) {
                format = null;
            } else {
                // For example "#,##0.00_);(#,##0.00)" is cut at "_);" to "#,##0.00"; "0.00_" loses
                // its trailing underscore to "0.00"; and "_(* #,##0_);..." is cut to "_(* #,##0"
                // and then loses its "_(*" prefix.
                pattern = pattern.trim();

                if (pattern.endsWith("_")) {
                    pattern = pattern.substring(0, pattern.length() - 1);

                } else {
                    int subIndex;
                    if ((subIndex = pattern.indexOf("_);")) != -1) {
                        pattern = pattern.substring(0, subIndex);
                    }

                    if (pattern.startsWith("_(*")) {
                        pattern = pattern.substring(3);
                    }
                }
                // Any pattern containing "#,##0_" collapses to "#,##0", and any containing
                // "#,##0.00" collapses to "#,##0.00"; the second check runs last, so it wins when
                // both match.
                if (pattern.indexOf("#,##0_") != -1) {
                    pattern = "#,##0";
                }
                if (pattern.indexOf("#,##0.00") != -1) {
                    pattern = "#,##0.00";
                }

                int subIn = -1;
                // Only the first "+" is removed; later ones stay in the pattern.
                if ((subIn = pattern.indexOf("+")) != -1) {
                    pattern = pattern.substring(0, subIn) + pattern.substring(subIn + 1);
                }
                // `applyPattern` throws on patterns `DecimalFormat` cannot parse, which the catch
                // below turns into an unchanged style.
                java.text.DecimalFormat dc = new java.text.DecimalFormat();
                dc.applyPattern(pattern);
                format = new CoreDecimalFormat(dc, pattern);

            }

            return style.deriveFormat(format);
        } catch (Exception
                e) {
            FRContext.getLogger().error("Excel format pattern not supported by java");
            return style;
        }
    }

    /**
     * Looks the index up in the workbook's custom palette; a missing entry or the automatic colour
     * returns null so callers keep their current colour, and any other entry becomes an RGB
     * `Color` from its triplet.
     */
    private Color createColor(HSSFWorkbook wb, short index) {
        HSSFColor cc = wb.getCustomPalette().getColor(index);
        if (cc == null) {
            return null;
        }

        if (cc instanceof HSSFColor.AUTOMATIC) {
            return null;
        } else {
            short[] tri = cc.getTriplet();
            return new Color(tri[0], tri[1], tri[2]);
        }
    }

    // Excel border codes 1-13 map directly onto the report's line styles; anything else means no border
    public static int getBorderStyle(short excel) {
        switch (excel) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            default:
                return 0;
        }
    }
    
    /**
     * Step index 0 always sets step 1; indexes 1 to 3 set steps 2 to 4, as a total when `total` is
     * true or as the done count when false; other indexes do nothing.
     */
    private static void setProcessPercent(ProgressCalculator tag, int count, int persent, boolean total) {
        if (tag == null) {
            return;
        }
        switch (count) {
            case 0:
                tag.setStep1(persent);
                break;
            case 1:
                if (total) {
                    tag.setStep2(persent);
                } else {
                    tag.setStep2Done(persent);
                }
                break;
            case 2:
                if (total) {
                    tag.setStep3(persent);
                } else {
                    tag.setStep3Done(persent);
                }
                break;
            case 3:
                if (total) {
                    tag.setStep4(persent);
                } else {
                    tag.setStep4Done(persent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same as the five-argument form with `byWidget` true, so only cells that carry a widget
     * receive values.
     */
    public static void importExcel2Book(WriteWorkBook book, TableDataSource ds, TemplateWorkBook templateBook, Map ob)
            throws WriteExcelImportException, Exception {
        importExcel2Book(book, ds, templateBook, ob, true);
    }

    /**
     * Copies values sheet by sheet from `templateBook` into the fill-in `book`, then recalculates
     * and resizes. Only the first min(report counts) sheets are processed, and a sheet whose
     * report is null on either side is skipped. Nothing happens when either book is null, but the
     * elapsed time is still logged.
     */
    public static void importExcel2Book(WriteWorkBook book, TableDataSource ds, TemplateWorkBook templateBook, Map ob,
                                        boolean byWidget) throws Exception {
        long beginTime = System.currentTimeMillis();

        ProgressCalculator tag = (ProgressCalculator) ob.get(ProgressCalculator.processTag);
        if ((templateBook != null) && (book != null)) {
            // The array holds, per sheet, the cells that received a value and have a present;
            // `recalculateAfterImport` uses it to refresh their shown values.
            int reportCount = Math.min(templateBook.getReportCount(), book.getReportCount());
            List[] presentCells = new List[reportCount];
            if (tag != null) {
                setProcessPercent(tag, 2, reportCount, true);
            }
            for (int i = 0; i < reportCount; i++) {
                if (tag != null) {
                    setProcessPercent(tag, 2, i, false);
                }
                ECReport templateReport = (ECReport) templateBook.getReport(i);
                WriteECReport report = book.getWriteReport(i);
                if ((templateReport == null) || (report == null)) {
                    continue;
                }
                importExcel2BookBySheet(templateReport, report, presentCells, i, byWidget);
            }
            // Recalculation runs after all sheets are filled, so formulas can see values written
            // to any sheet before present values are computed.
            recalculateAfterImport(book, reportCount, ob, presentCells, ds);
            modifySizeAfterImport(book);
        }

        long endtime = System.currentTimeMillis();
        FRContext.getLogger().info(
                Inter.getLocText(new String[] {
                        "Utils-Import_Excel_Data", "INFO-Time_Taken", "Milliseconds"
                }, new String[] {
                        "",
                        (endtime - beginTime) + ""
                }));

    }

    /**
     * Chooses between a plain positional copy and the expanding-area path, then stores the cells
     * that need a present value under `sheetIndex`.
     */
    private static void importExcel2BookBySheet(ECReport templateReport, WriteECReport report, List[] presentCells,
                                                int sheetIndex, boolean byWidget) throws Exception {
        List present = new ArrayList();
        // Equal row and column counts on both sides mean the sheets line up, so values are copied
        // by position.
        if (isByLocation(templateReport, report)) {
            doImportByLocation(report, templateReport, byWidget, present);
        } else {
            // The expanding cells are found in the fill-in report and may be replaced by
            // `determineUnCertainList` when both expansion directions occur.
            List uncertainCells = report.findUnCertainWriteExpandRect();
            determineUnCertainList(report, uncertainCells);
            int maxRow = -1;
            int maxColumn = -1;
            List resultUcCells = new ArrayList();
            if ((uncertainCells != null) && !uncertainCells.isEmpty()) {
                resultUcCells = new ArrayList();
                for (int i = 0, size = uncertainCells.size(); i < size; i++) {
                    CellElement templateCell = (CellElement) uncertainCells.get(i);
                    if (byWidget) {
                        if (
                        ((WidgetAttrElem) templateCell).getWidget() != null) {
                            resultUcCells.add(templateCell);
                        }
                    } else {
                        resultUcCells.add(templateCell);
                    }

                    // Tracks the furthest last row and column covered by any expanding cell,
                    // including its spans; a cell at row 3 with row span 2 gives 4.
                    int tempRow = templateCell.getRow() + templateCell.getRowSpan() - 1;
                    int temColumn = templateCell.getColumn() + templateCell.getColumnSpan() - 1;
                    maxRow = Math.max(tempRow, maxRow);
                    maxColumn = Math.max(temColumn, maxColumn);
                }
            }
            doImportByUnCertain(report, templateReport, byWidget, maxRow, maxColumn, uncertainCells, resultUcCells,
                    present);

        }
        // `present` is stored even when empty, so each processed index of the array is non-null.
        presentCells[sheetIndex] = present;
    }
    
    /**
     * True only when both row count and column count are equal.
     */
    private static boolean isByLocation(ECReport teamplateReport, WriteECReport writeReport) {
        if ((teamplateReport.getRowCount() == writeReport.getRowCount())
                && (teamplateReport.getColumnCount() == writeReport.getColumnCount())) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites the list only when it holds cells of both expansion directions (0 and 1); otherwise
     * it returns untouched. In the mixed case the list is cleared and refilled from the first cell
     * with more than one expanded copy that has a later child in the other direction.
     */
    private static void determineUnCertainList(WriteECReport report, List uncertainList) {
        boolean rowUnique = true;
        boolean colUnique = true;
        List colList = new ArrayList();
        if (uncertainList != null) {
            for (int i = 0, size = uncertainList.size(); i < size; i++) {
                TemplateCellElement templateCell = (TemplateCellElement) uncertainList.get(i);
                colList.add(templateCell);
                if (templateCell.getCellExpandAttr().getDirection() == 0) {
                    colUnique = false;
                } else if (templateCell.getCellExpandAttr().getDirection() == 1) {
                    rowUnique = false;
                }
            }
        }
        if ((rowUnique != false) || (colUnique != false)) {
            return;
        }
        uncertainList.clear();
        for (int i = 0, size = colList.size(); i < size; i++) {
            TemplateCellElement templateCell = (TemplateCellElement) colList.get(i);
            CellExpandAttr expandAttr = templateCell.getCellExpandAttr();
            // Direction 0 asks for the expanded size along rows, direction 1 along columns.
            int boxSize = report.getBoxExpandSize(templateCell.getColumn(), templateCell.getRow(),
                    expandAttr.getDirection() == 0 ? true : false);
            if (boxSize > 1) {
                for (int j = i + 1; j < colList.size(); j++) {
                    TemplateCellElement tmpCell = (TemplateCellElement) colList.get(j);
                    CellExpandAttr tmpExpand = tmpCell.getCellExpandAttr();
                    // A direction-1 cell whose child (up parent) expands in direction 0 yields
                    // boxSize cells taken along the child's row; the reverse pairing (left parent)
                    // yields boxSize cells down the child's column. Only the first pairing found
                    // is used, and if none is found the list stays empty.
                    if (expandAttr.getDirection() == 1
                            && tmpExpand.getDirection() == 0
                            && ComparatorUtils.equals(tmpExpand.getUpParentColumnRow(), ColumnRow.valueOf(
                                    templateCell.getColumn(), templateCell.getRow()))) {
                        for (int k = 0; k < boxSize; k++) {
                            uncertainList.add(report.getCellElement(tmpCell.getColumn() + k, tmpCell.getRow()));
                        }
                        return;
                    } else if (expandAttr.getDirection() == 0
                            && tmpExpand.getDirection() == 1
                            && ComparatorUtils.equals(tmpExpand.getLeftParentColumnRow(), ColumnRow.valueOf(
                                    templateCell.getColumn(), templateCell.getRow()))) {
                        for (int k = 0; k < boxSize; k++) {
                            uncertainList.add(report.getCellElement(tmpCell.getColumn(), tmpCell.getRow() + k));
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Tries each expanding cell in turn and stops at the first one whose import appended more
     * records than the area already had; if none succeeds, or the list is empty, it falls back to
     * a positional copy.
     */
    private static void doImportByUnCertain(WriteECReport report, ECReport teamplateReport, boolean byWidget, int maxRow,
                                            int maxColumn, List uncertainList, List resultUcCells, List present) throws Exception {
        boolean isNoUncertain = false;
        if ((uncertainList != null) && !uncertainList.isEmpty()) {
            for (int i = 0; i < uncertainList.size(); i++) {
                CellElement uncertainCell = (CellElement) uncertainList.get(i);
                // Direction 1 is handled along columns with the maximum column; every other
                // direction is handled along rows with the maximum row.
                boolean isRightDown = true;
                if (uncertainCell.getCellExpandAttr().getDirection() == 1) {
                    isRightDown = false;
                }
                if (isRightDown) {
                    isNoUncertain = dealWithUCImport(report, teamplateReport, uncertainCell, uncertainCell.getRow(),
                            byWidget, resultUcCells, present, maxRow, teamplateReport.getRowCount(), isRightDown);
                } else {
                    isNoUncertain = dealWithUCImport(report, teamplateReport, uncertainCell,
                            uncertainCell.getColumn(), byWidget, resultUcCells, present, maxColumn,
                            teamplateReport.getColumnCount(), isRightDown);
                }
                if (isNoUncertain != false) {
                    break;
                }
            }
        }
        if (isNoUncertain != true) {
            doImportByLocation(report, teamplateReport, byWidget, present);
        }
    }

    /**
     * Walks every cell of the fill-in report and copies the source value at the same column and
     * row; null source values leave the cell as it is.
     */
    private static void doImportByLocation(WriteECReport report, ECReport teamplateReport, boolean byWidget, List present) {
        WriteCellElement ce;
        Iterator templateIt = report.cellIterator();
        while (templateIt.hasNext()) {
            ce = (WriteCellElement) templateIt.next();
            if (byWidget) {
                if (ce.getWidget() != null) {
                    Object v = teamplateReport.getCellValue(ce.getColumn(), ce.getRow());
                    if (v != null) {
                        setValue4ExcelImport(ce, v, present);
                    }
                }
            } else {
                Object v = teamplateReport.getCellValue(ce.getColumn(), ce.getRow());
                if (v != null) {
                    setValue4ExcelImport(ce, v, present);
                }
            }
        }
    }

    /**
     * Imports one expanding area along rows (`byRow`) or columns. `index` is the area's template
     * row or column and `matchNum` is the last template row or column of the expanding block.
     * Returns true only when the source holds more records than the area's current expanded size,
     * after appending them and writing values.
     */
    private static boolean dealWithUCImport(WriteECReport report, ECReport templateReport, CellElement ct, int index,
                                            boolean byWidget, List uncertainCells, List present, int matchNum, int rowCount, boolean byRow) throws Exception {
        // The mapping array gives, for each row or column of the expanded report, the template row
        // or column it came from.
        int[] mappingArray = byRow ? report.getRowMappingArray() : report.getColumnMappingArray();
        ArrayList<WriteCellElement> exLastRCCells = new ArrayList<WriteCellElement>();
        // Returns the last expanded position produced from `matchNum`, and collects the
        // value-bearing cells that lie after the block into `exLastRCCells`.
        int nextCellExpanRC = getExLastRC(report, mappingArray, matchNum, byRow, exLastRCCells);
        // Locates those trailing cells in the source to find where its records end; with no
        // trailing cells the bound stays `Integer.MAX_VALUE`.
        int startIndex = matchReportToVerify(templateReport, nextCellExpanRC, rowCount, Integer.MAX_VALUE,
                exLastRCCells, byRow);
        int mappingIndex = -1;
        // Finds the first expanded position produced from the area's own template row or column;
        // when there is none, nothing is imported.
        for (int i = 0; i < mappingArray.length; i++) {
            if (mappingArray[i] == index) {
                mappingIndex = i;
                break;
            }
        }
        if (mappingIndex >= 0) {
            List appendList = new ArrayList();
            int boxSize = report.getBoxExpandSize(ct.getColumn(), ct.getRow(), byRow);
            int rowSize = doAppendData(report, templateReport, mappingIndex, matchNum, index, boxSize, ct, rowCount,
                    startIndex, byRow, appendList, uncertainCells);
            // When the source has no more records than the area already shows, no values are
            // written here and the caller moves to the next cell or falls back.
            if (rowSize > boxSize) {
                setDataAfterAppend(report, templateReport, byRow, byWidget, mappingIndex, present, appendList,
                        uncertainCells);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the mapping array backwards and stops at the last position mapped to `matchRow`,
     * returning it (or -1). On the way it collects cells of positions mapped past `matchRow` into
     * `uncertainCells`. Cells are collected only when they have no present, no widget, and a
     * non-blank string or a number as value.
     */
    private static int getExLastRC(WriteECReport report, int[] mappingArray, int matchRow, boolean byRow,
                                   List uncertainCells) {
        int index = -1;
        WriteCellElement ce;
        Object v;
        for (int i = mappingArray.length - 1; i >= 0; i--) {
            if (mappingArray[i] == matchRow) {
                index = i;
                break;
            } else if (mappingArray[i] > matchRow) {
                Iterator cIt = byRow ? report.getRow(i) : report.getColumn(i);
                while (cIt.hasNext()) {
                    ce = (WriteCellElement) cIt.next();
                    if ((ce == null) || (ce.getPresent() != null)) {
                        continue;
                    }
                    if ((ce.getWidget() != null)) {
                        continue;
                    }
                    v = ce.getValue();
                    if (((v instanceof String) && StringUtils.isNotBlank((String) v)) || (v instanceof Number)) {
                        uncertainCells.add(ce);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Appends the source records of one expanding area and returns how many records were read.
     * Each record is the list of source cells at the title points found for the area's cells, one
     * template row (or column) per step of `boxStep`. Before reading, the fill-in area is grown by
     * the number of records beyond its current size.
     */
    private static int doAppendData(WriteECReport report, ECReport templateReport, int mappingIndex, int matchNum,
                                    int index, int boxSize, CellElement ct, int reportSize, int startIndex,
                                    boolean byRow, List appendList, List ucList) throws Exception {

        Point[] startRCPoint = new Point[ucList.size()];
        // A negative result means no title row was matched, so points are built from the area
        // cells' offsets and reading starts just before the area's first expanded position.
        int reportStartIndex = matchReportForLocation(report, templateReport, startRCPoint, ucList, ct,
                byRow);
        if (reportStartIndex < 0) {
            importDataWithoutMatchTitle(startRCPoint, ct, ucList, byRow);
            reportStartIndex = mappingIndex - 1;
        }
        // Reading stops at the verified end from the trailing cells or at the last source row or
        // column, whichever comes first.
        int endIndex = Math.min(startIndex, reportSize - 1);
        // Height of one record in template rows or columns; an area from row 5 to 6 gives 2.
        int boxStep = matchNum - index + 1;
        int appendSize = startRCPoint.length;
        int addCell = 0;
        int ef = reportStartIndex;
        // Position just past the area's current copies, for example 4 + 3 × 2 = 10.
        int endExpanRC = mappingIndex + boxSize * boxStep;
        // For example a start of 3, an end of 10 and a step of 1 give (9 − 3) / 1 + 1 = 7 records,
        // so with 3 copies already present 4 more are appended.
        int stepCount = computeStepCount(reportStartIndex, endIndex - 1, boxStep);
        int expandCol = stepCount - boxSize;
        insertData(report, ct, byRow, endExpanRC, boxStep, expandCol);
        Map colNeedMergedMap = new HashMap();
        while (reportStartIndex < endIndex) {
            List itemData = new ArrayList(appendSize);
            for (int i = 0; i < startRCPoint.length; i++) {
                if (startRCPoint[i] != null) {
                    CellElement rpCell = null;
                    if (byRow) {
                        // The start index is the row or column before the first record, so each
                        // read uses the next one; for rows the point's y holds the column and for
                        // columns its x holds the row.
                        rpCell = templateReport.getCellElement(startRCPoint[i].y, reportStartIndex + 1);
                    } else {
                        rpCell = templateReport.getCellElement(reportStartIndex + 1, startRCPoint[i].x);
                    }
                    itemData.add(rpCell);
                    // Each merged source cell is recorded once, with the index of the point that
                    // first reached it, so `dealMergeCells` can rebuild its span in the fill-in
                    // report.
                    if (isMergeCell(rpCell) && !colNeedMergedMap.containsKey(rpCell)) {
                        colNeedMergedMap.put(rpCell, i);
                    }
                }
            }
            // A record is empty only when every point is null.
            if (itemData.isEmpty()) {
                break;
            }
            addCell++;
            appendList.add(itemData);
            endExpanRC += boxStep;
            reportStartIndex += boxStep;
        }
        try {
            // Failures while merging are caught and ignored, so the record count is still
            // returned.
            dealMergeCells(report, colNeedMergedMap, ct, ef, byRow);
        } catch (Exception e) {
        }
        return addCell;
    }

    /**
     * Fills every point from the area cells' positions: for rows it is (row offset from `ct`,
     * column), for columns (row, column offset from `ct`).
     */
    private static void importDataWithoutMatchTitle(Point[] startRCPoint, CellElement ct, List ucList, boolean byRow) {
        for (int i = 0; i < startRCPoint.length; i++) {
            CellElement templateCell = (CellElement) ucList.get(i);
            if (byRow) {
                startRCPoint[i] = new Point(templateCell.getRow() - ct.getRow(), templateCell.getColumn());
            } else {
                startRCPoint[i] = new Point(templateCell.getRow(), templateCell.getColumn() - ct.getColumn());
            }
        }
    }

    /**
     * Appends `copyCount` copies starting from the last row or column of the current block, in
     * `ct`'s column or row.
     */
    private static void insertData(WriteECReport report, CellElement ct, boolean byRow, int endExpanRC, int boxStep,
                                   int copyCount) throws WriteException {
        if (byRow) {
            report.simpleAppendData(ColumnRow.valueOf(ct.getColumn(), endExpanRC - boxStep), false, copyCount, true);
        } else {
            report.simpleAppendData(ColumnRow.valueOf(endExpanRC - boxStep, ct.getRow()), false, copyCount, true);
        }
    }

    /**
     * Counts how many positions from `start` to `end` inclusive fall on steps of `step`; 0 when
     * `start` is past `end`.
     */
    private static int computeStepCount(int start, int end, int step) {
        if (start > end) {
            return 0;
        }
        return (end - start) / step + 1;
    }

    /**
     * True for a non-null cell that spans more than one row or column.
     */
    private static boolean isMergeCell(CellElement rpCell) {
        return (rpCell != null) && ((rpCell.getRowSpan() > 1) || (rpCell.getColumnSpan() > 1));
    }

    /**
     * Copies each recorded merge from the source onto the appended cells. `firstCellIndex` is the
     * position before the first record, so the first record maps onto `ct`'s own row or column.
     */
    private static void dealMergeCells(WriteECReport report, Map colNeedMergedMap, CellElement ct, int firstCellIndex,
                                       boolean byRow) {
        Set needMergeCells = colNeedMergedMap.keySet();
        Iterator mIt = needMergeCells.iterator();
        while (mIt.hasNext()) {
            CellElement mc = (CellElement) mIt.next();
            int matchIndex = ((Integer) colNeedMergedMap.get(mc)).intValue();
            if (mc == null) {
                continue;
            }

            // For rows, the column is `ct`'s column plus the point index, and the row is ct.row −
            // 1 + (source row − firstCellIndex); for example a source row 4 with firstCellIndex 3
            // lands on `ct`'s row.
            int memc = byRow ? (ct.getColumn() + matchIndex) : ((ct.getColumn() - 1) + (mc.getColumn() - firstCellIndex));
            int merr = byRow ? ((ct.getRow() - 1) + (mc.getRow() - firstCellIndex)) : (ct.getRow() + matchIndex);
            if (mc.getRowSpan() > 1) {
                int rowSpan = mc.getRowSpan();
                // Every cell the span covers is given the span and moved to the span's first row,
                // so the report treats them as one merged block.
                for (int r = 0; r < rowSpan; r++) {
                    CellElement leftRowSpanCell = (CellElement) report.getCellElement(memc, merr + r);

                    if (leftRowSpanCell != null) {
                        leftRowSpanCell.setRowSpan(rowSpan);
                        leftRowSpanCell.setRow(merr);
                        if (byRow) {
                            leftRowSpanCell.doExcelImportWithLeftSon(report, leftRowSpanCell, memc, merr, rowSpan);
                        }
                    }
                }
            }

            if (mc.getColumnSpan() > 1) {
                int columnSpan = mc.getColumnSpan();
                for (int r = 0; r < columnSpan; r++) {
                    CellElement mergedCell = (CellElement) report.getCellElement(memc + r, merr);
                    if (mergedCell != null) {
                        mergedCell.setColumnSpan(columnSpan);
                        mergedCell.setColumn(memc);
                    }

                    if (!byRow && mergedCell != null) {
                        mergedCell.doExcelImportWithUpSon(report, mergedCell, memc, merr, columnSpan);
                    }
                }
            }
        }
    }

    /**
     * Returns the source cell at `i` in `ct_C`'s column (rows) or `ct_R`'s row (columns), but only
     * if the returned cell's own position equals the requested one; otherwise null.
     */
    private static CellElement getExcelCell4Import(ECReport templateReport, int ct_C, int ct_R, int i,
                                                   boolean byRow) {
        CellElement tempCell = null;
        if (byRow) {
            tempCell = (CellElement) templateReport.getCellElement(ct_C, i);
            if ((tempCell != null) && (tempCell.getColumn() == ct_C) && (tempCell.getRow() == i)) {
                return tempCell;
            }
        } else {
            tempCell = (CellElement) templateReport.getCellElement(i, ct_R);
            if ((tempCell != null) && (tempCell.getColumn() == i) && (tempCell.getRow() == ct_R)) {
                return tempCell;
            }
        }
        return null;
    }

    /**
     * Reads the source value offset by `reportEndRow` along the axis, forwards when `start` is
     * true and backwards otherwise, and writes it only when it is non-null.
     */
    private static void dealValue4ExcelImport(boolean start, boolean byRow, WriteCellElement rpCell, int reportEndRow,
                                              ECReport report, List present) {
        Object dv;
        if (start) {
            dv = report.getCellValue(byRow ? rpCell.getColumn() : rpCell.getColumn() + reportEndRow,
                    byRow ? rpCell.getRow() + reportEndRow : rpCell.getRow());
        }
        else {
            dv = report.getCellValue(byRow ? rpCell.getColumn() : rpCell.getColumn() - reportEndRow,
                    byRow ? rpCell.getRow() - reportEndRow : rpCell.getRow());
        }
        if (dv != null) {
            setValue4ExcelImport(rpCell, dv, present);
        }
    }

    /**
     * Writes one imported value into a fill-in cell.
     */
    private static void setValue4ExcelImport(WriteCellElement we, Object v, List present) {
        // The cell's first value is kept as its original only once, while the original is still
        // the `INIT_NULL` sentinel, so repeated imports do not overwrite it.
        if (we.getOriValue() == Constants.INIT_NULL) {
            we.setOriValue(we.getValue());
        }
        // Attachments are stored as `FRFile` objects built from their type, name and bytes, and
        // formulas are wrapped as `ResultFormula`.
        if (v instanceof Attachment) {
            Attachment attachment = (Attachment) v;
            v = new FRFile(attachment.getType(), attachment.getFilename(), attachment.getBytes());
        } else if (v instanceof Formula) {
            v = new ResultFormula((Formula) v);
        }
        we.setValue(v);
        // Cells with a present are collected so their shown value can be computed after
        // recalculation.
        if (we.getPresent() != null) {
            present.add(we);
        }
    }

    /**
     * Writes the appended records into the fill-in report, after copying the cells before the area
     * with a shift of `copyRow` between fill-in and source positions. Each record i, cell j goes
     * to area cell j's position moved i along the axis. Null source cells and null values are
     * skipped.
     */
    private static void setDataAfterAppend(WriteECReport report, ECReport templateReport, boolean byRow,
                                           boolean byWidget, int startIndex, List present, List itemData, List uncertainList) {
        // `startIndex` is the area's first expanded position here, so `start` is the position just
        // before it and `end` the source position just before the first record.
        int start = startIndex - 1;
        CellElement firstRp = (CellElement) ((List) itemData.get(0)).get(0);
        int end = start;
        if (firstRp != null) {
            end = (byRow ? firstRp.getRow() - 1 : firstRp.getColumn() - 1);
        }
        boolean startReport = true;
        int copyRow;
        // For example, an area starting at 5 and a first record at source row 7 give start 4, end
        // 6 and copyRow 2, so fill-in rows 2 to 5 take values from source rows 4 to 7.
        if (start > end) {
            copyRow = start - end;
            startReport = false;
            start = end;
        } else {
            copyRow = end - start;

        }
        Iterator cIt = null;
        WriteCellElement we;
        for (int h = copyRow; h < (copyRow + start); h++) {
            cIt = byRow ? report.getRow(h) : report.getColumn(h);
            while (cIt.hasNext()) {
                we = (WriteCellElement) cIt.next();
                if (byWidget) {
                    if (
                    we.getWidget() != null) {
                        dealValue4ExcelImport(startReport, byRow, we, copyRow, templateReport, present);
                    }
                } else {
                    dealValue4ExcelImport(startReport, byRow, we, copyRow, templateReport, present);
                }
            }
        }
        // The list of area cells is indexed by position within each record, so record lists and
        // area cells must line up one to one.
        for (int i = 0, size = itemData.size(); i < size; i++) {
            List list = (List) itemData.get(i);
            for (int j = 0, lSize = list.size(); j < lSize; j++) {
                CellElement rpCell1 = (CellElement) list.get(j);
                CellElement excelCell = (CellElement) uncertainList.get(j);
                WriteCellElement fe = byRow ? ((WriteCellElement) report.getWriteCellElement(excelCell.getColumn(),
                        excelCell.getRow() + i)) : (WriteCellElement) report.getWriteCellElement(
                        excelCell.getColumn() + i, excelCell.getRow());
                Object o = null;
                if (rpCell1 == null) {
                    continue;
                }
                o = rpCell1.getValue();
                if (o != null) {
                    setValue4ExcelImport(fe, o, present);
                }
            }
        }
    }

    /**
     * Recalculates each processed report with the parameter map, then computes present values for
     * the recorded cells with a calculator that resolves cell values, the report and the data
     * source.
     */
    private static void recalculateAfterImport(WriteWorkBook book, int reportCount, Map ob, List[] presentCells,
                                               TableDataSource ds) {
        for (int i = 0; i < reportCount; i++) {
            WriteECReport report = (WriteECReport) book.getWriteReport(i);
            report.recalculate(null, ob);
            List present = presentCells[i];
            if ((present == null) || present.isEmpty()) {
                continue;
            }
            Calculator c = Calculator.createCalculator();
            c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            c.setAttribute(Report.class, report);
            c.setAttribute(TableDataSource.class, ds);
            WriteCellElement ce;
            for (int j = 0, size = present.size(); j < size; j++) {
                ce = (WriteCellElement) present.get(j);
                ce.setPresentValue(ce.getPresent().present(ce.getValue(), c));
            }
        }
    }

    /**
     * Resizes cells after import: report mode 1 fits row height and 2 fits column width. A cell's
     * own adjust mode 1 or 2 overrides the report mode, and mode 3 follows it; a cell with no GUI
     * attribute follows the report mode.
     */
    private static void modifySizeAfterImport(WriteWorkBook book) {
        int reportCount = book.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            WriteECReport report = (WriteECReport) book.getReport(i);
            int shrinkToFitMode = ReportUtils.getReportSettings(report).getShrinkToFitMode();
            WriteCellElement cellElement;
            Iterator cIt = report.cellIterator();
            while (cIt.hasNext()) {
                cellElement = (WriteCellElement) cIt.next();
                CellGUIAttr cgattr = cellElement.getCellGUIAttr();
                if (cgattr == null) {
                    if (shrinkToFitMode == 1) {
                        report.shrinkTOFitRowHeightForCellElement(cellElement);
                    } else if (shrinkToFitMode == 2) {
                        report.shrinkTOFitColumnWidthForCellElement(cellElement);
                    } else {
                        continue;
                    }
                } else if ((shrinkToFitMode == 1 && cgattr.getAdjustMode() == 3)
                        || cgattr.getAdjustMode() == 1) {
                    report.shrinkTOFitRowHeightForCellElement(cellElement);
                } else if ((shrinkToFitMode == 2 && cgattr.getAdjustMode() == 3)
                        || cgattr.getAdjustMode() == 2) {
                    report.shrinkTOFitColumnWidthForCellElement(cellElement);
                }

            }
        }
    }

    /**
     * Searches the source, from the last position backwards, for the first cell of `appendList` by
     * trimmed text. At the first text match it checks the other cells at the same relative
     * offsets. If they all match it returns the source position that lines up with `startIndex`;
     * otherwise it returns `verifyCount` unchanged.
     */
    private static int matchReportToVerify(ECReport templateReport, int startIndex, int extendRow, int verifyCount,
                                           List appendList, boolean byRow) throws Exception {

        // With no anchor position or no trailing cells there is nothing to verify, so the caller's
        // bound is returned.
        if ((startIndex < 0) || appendList.isEmpty()) {
            return verifyCount;
        }
        CellElement rpCell = (CellElement) appendList.get(0);

        for (int i = extendRow - 1; i >= 0; i--) {
            CellElement txCell = getExcelCell4Import(templateReport, rpCell.getColumn(), rpCell.getRow(), i, byRow);
            if (txCell == null) {
                continue;
            }
            Object tv = txCell.getValue();

            // For example, a trailing cell at fill-in row 12, found at source row 20 with
            // `startIndex` 10, gives 10 − 12 + 20 = 18.
            if ((tv != null) && ComparatorUtils.equals(tv.toString().trim(), rpCell.getValue().toString().trim())) {

                int matchCount = 0;
                if (appendList.size() > 1) {
                    for (int j = 1, size = appendList.size(); j < size; j++) {
                        CellElement nextCell = (CellElement) appendList.get(j);
                        int templateC = txCell.getColumn() + (nextCell.getColumn() - rpCell.getColumn());
                        int templateR = txCell.getRow() + (nextCell.getRow() - rpCell.getRow());

                        CellElement cellElement = templateReport.getCellElement(templateC, templateR);
                        if ((cellElement == null) || (cellElement.getColumn() != templateC)
                                || (cellElement.getRow() != templateR)) {
                            matchCount++;
                            if (matchCount > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                break;
                            }
                            continue;
                        }
                        Object value = cellElement.getValue();
                        if ((value != null)
                                && ComparatorUtils.equals(value.toString().trim(), String.valueOf(nextCell.getValue()).trim())) {
                            continue;
                        } else {
                            matchCount++;
                            if (matchCount > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                break;
                            }
                        }

                    }
                }
                // A computed value equal to `Integer.MAX_VALUE` raises a
                // `WriteExcelImportException` instead of being returned.
                if (matchCount <= 0) {
                    verifyCount = startIndex - (byRow ? rpCell.getRow() : rpCell.getColumn()) + i;
                    if (verifyCount == Integer.MAX_VALUE) {
                        throw new WriteExcelImportException(Inter.getLocText("ExcelImport_Write_Match_Error_Info"));
                    }
                }
                return verifyCount;
            }
        }
        return verifyCount;
    }

    /**
     * Reads the title text just above (rows) or left of (columns) each area cell in the fill-in
     * report, then looks for a source row or column holding those titles. It fills `startRC` with
     * where each title was found and returns the last title position, or -1.
     */
    private static int matchReportForLocation(WriteECReport report, ECReport templateReport, Point[] startRC, List ucList,
                                              CellElement ct, boolean byRow) throws Exception {
        int index = -1;
        List chineseList = new ArrayList();
        CellElement rpCell = null;
        CellElement tempCell = null;
        try {
            for (int i = 0; i < ucList.size(); i++) {
                rpCell = (CellElement) ucList.get(i);
                tempCell = byRow ? report.getCellElement(rpCell.getColumn(), rpCell.getRow() - 1)
                        : report.getCellElement(rpCell.getColumn() - 1, rpCell.getRow());
                chineseList.add(i, (tempCell == null) ? StringUtils.EMPTY : (Utils.objectToString(tempCell.getValue())));
            }
            boolean[] isSucceed = {
                    false, false
            };
            index = getStartRC(templateReport, chineseList, byRow, isSucceed, startRC, index);
            // When no title line was found, all points are reset to null and -1 is returned, so
            // `doAppendData` rebuilds them from cell offsets.
            if (isSucceed[0] == false) {
                for (int i = 0; i < startRC.length; i++) {
                    startRC[i] = null;
                }
                return -1;
            }
        } catch (Exception e) {
            index = -1;
        }
        // After an exception, or for titles not found on a matched line, points are set to (-1,
        // -1) rather than left null.
        for (int i = 0; i < startRC.length; i++) {
            if (startRC[i] == null) {
                startRC[i] = new Point(-1, -1);
            }
        }
        return index;
    }

    /**
     * Scans source lines in order. Any line holding more than one title marks success and records
     * their points, with later lines overwriting earlier ones. The first line after success with
     * at most one title ends the scan and returns the line before it. If the scan runs out first,
     * the passed-in `index` is returned.
     */
    private static int getStartRC(ECReport templateReport, List chineseList, boolean byRow, boolean[] isSucceed,
                                  Point[] startRC, int index) {
        int rpRowCount = byRow ? templateReport.getRowCount() : templateReport.getColumnCount();
        int rpColumnCount = byRow ? templateReport.getColumnCount() : templateReport.getRowCount();

        for (int i = 0; i < rpRowCount; i++) {
            int isRepeat = 0;
            // Marks title indexes already used on this line, so repeated titles map to different
            // area cells.
            boolean[] removeRepeat = new boolean[rpColumnCount];
            Map<Integer, Point> pointMap = new HashMap<Integer, Point>();
            for (int j = 0; j < rpColumnCount; j++) {
                CellElement templateCell = byRow ? templateReport.getCellElement(j, i) : templateReport
                        .getCellElement(i, j);
                if ((templateCell == null) || (templateCell.getValue() == null)) {
                    continue;
                }
                String text = Utils.objectToString(templateCell.getValue());
                if (StringUtils.isEmpty(text)) {
                    continue;
                }
                int realIndex = checkTitleContains(chineseList, 0, text, removeRepeat);
                if (realIndex == -1) {
                    continue;
                }
                isRepeat++;
                if (realIndex < removeRepeat.length) {
                    removeRepeat[realIndex] = true;
                }
                pointMap.put(new Integer(realIndex), byRow ? new Point(i, j) : new Point(j, i));
            }
            if (isRepeat > 1) {
                isSucceed[0] = true;
                for (int k : pointMap.keySet()) {
                    startRC[k] = pointMap.get(k);
                }
            } else if (isSucceed[0] != false) {
                index = i - 1;
                break;
            }
        }
        return index;
    }

    /**
     * Finds the first unused position of the text in the title list, searching past used positions
     * recursively; for titles ["Name", "Name", "Age"] the second "Name" on a line returns 1.
     * Positions beyond the marker array are returned without a check.
     */
    private static int checkTitleContains(List stringList, int baseIndex, String chineseStr, boolean[] removeRepeatedArray) {
        int index = stringList.indexOf(chineseStr);
        if (index == -1) {
            return -1;
        }
        int realIndex = baseIndex + index;
        if (realIndex < removeRepeatedArray.length) {
            if (removeRepeatedArray[realIndex] != false) {
                return checkTitleContains(stringList.subList(index + 1, stringList.size()), realIndex + 1, chineseStr,
                        removeRepeatedArray);
            }
        }
        return realIndex;
    }

    /**
     * Pairs pictures with drawing anchors by their order in the workbook; when the counts differ
     * an error is logged and only the shorter count is paired.
     */
    public static List getAllPictures(HSSFWorkbook workbook) {
        List result = new ArrayList();
        final List pictureData = workbook.getAllPictures();
        final List clientAnchorRecords = getClientAnchorRecords(workbook);
        if (pictureData.size() != clientAnchorRecords.size()) {
            FRContext.getLogger().error("Error Happens On Picture Analysis");
        }

        for (int i = 0; i < Math.min(pictureData.size(), clientAnchorRecords.size()); i++) {
            HSSFPictureData data = (HSSFPictureData) pictureData.get(i);
            ClientAnchorInfo info = (ClientAnchorInfo) clientAnchorRecords.get(i);
            HSSFSheet sheet = info.sheet;
            EscherClientAnchorRecord clientAnchorRecord = info.clientAnchorRecord;
            result.add(new ExcelPicture(workbook, sheet, data, clientAnchorRecord));
        }
        return result;
    }

    /**
     * Collects the client anchor records of every sheet's drawing aggregate, in sheet order and
     * then record order, each tagged with its sheet.
     */
    private static List getClientAnchorRecords(HSSFWorkbook workbook) {
        List clientAnchorInfoGets = new ArrayList();
        for (int sheetNum = 0, sheetCount = workbook.getNumberOfSheets(); sheetNum < sheetCount; sheetNum++) {
            HSSFSheet sheet = workbook.getSheetAt(sheetNum);

            EscherAggregate aggregate = sheet.getDrawingEscherAggregate();
            if (aggregate != null) {
                for (Iterator it = aggregate.getEscherRecords().iterator(); it.hasNext();) {
                    getClientAnchorRecords(sheet, (EscherRecord) it.next(), 1, clientAnchorInfoGets);
                }

            }
        }
        return clientAnchorInfoGets;
    }

    /**
     * Depth-first walk of the child records, adding each client anchor before descending into
     * records that have children.
     */
    private static void getClientAnchorRecords(HSSFSheet sheet, EscherRecord r, int depth, List clientAnchorInfoGets) {
        for (Iterator it = r.getChildRecords().iterator(); it.hasNext();) {
            EscherRecord record = (EscherRecord) it.next();
            if (record instanceof EscherClientAnchorRecord) {
                clientAnchorInfoGets.add(new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) record));
            }
            if (record.getChildRecords().size() > 0) {
                getClientAnchorRecords(sheet, record, depth + 1, clientAnchorInfoGets);
            }
        }

    }

    /**
     * Picture read from the workbook, tied to the sheet of its anchor; the anchor is stored in a
     * field declared by the parent class.
     */
    public static class ExcelPicture extends AbstractExcelPicture {

        private final HSSFWorkbook workbook;
        private final HSSFSheet sheet;
        private final HSSFPictureData pictureData;

        public ExcelPicture(HSSFWorkbook workbook, HSSFSheet sheet, HSSFPictureData pictureData,
                            EscherClientAnchorRecord clientAnchor) {
            this.workbook = workbook;
            this.sheet = sheet;
            this.pictureData = pictureData;
            this.clientAnchor = clientAnchor;

        }

        public HSSFSheet getSheet() {
            return sheet;
        }

        /**
         * Returns the raw image bytes from POI, which `BaseUtils.readImage` decodes.
         */
        @Override
        public byte[] getData() {
            return pictureData.getData();
        }

    }

    /**
     * Holds an anchor record together with the sheet whose drawing it came from, since the record
     * alone does not name its sheet.
     */
    private static class ClientAnchorInfo {

        public HSSFSheet sheet;
        public EscherClientAnchorRecord clientAnchorRecord;

        public ClientAnchorInfo(HSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
        }
    }

}
