/*
 * Converts an Excel 2007 (.xlsx) stream into a report workbook by reading it with Apache POI and
 * copying each sheet into a child report. generate walks the sheets in order, setting print
 * orientation, page order, header and footer heights and margins. It then hands each sheet to
 * traverseByRows, which sets row heights and column widths and adds one cell element per visible
 * cell, with its merge span and a style built by createStyle. An optional ProgressCalculator in
 * the attribute map gets sheet and row counts as the work goes on. Static helpers also read cell
 * values and pair workbook pictures with drawing anchors by index.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.file.CustomConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.stable.StableUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherRecord;
import com.fr.web.core.actions.ProgressCalculator;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007ReportImporter {

	private static final int VERTICALROTATION = 255;
	private static final int EXCELRGB = 256;

	/**
	 * 根据Excel2007文件流生成报表
	 *
	 * @param fin 输入流
	 * @return 返回
	 * @throws Exception 出错时抛出异常
	 */
	public WorkBook generateWorkBookByStream(InputStream fin) throws Exception {
		// Passes an empty attribute map, so no progress is reported.
		return generateWorkBookByStream(fin, new HashMap());
	}

	public WorkBook generateWorkBookByStream(InputStream fin, Map attr) throws Exception {
		ExcelUtils.checkPOI();
		return (WorkBook) generate(fin, new TemplateBookAdapter(), attr);
	}

	private FineBook generate(InputStream fin, TemplateBookAdapter book, Map attr) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook(fin);
		//将excel获取的数据对其封装到book中
		FineBook bookI = book.getBookInstance();

		int k = wb.getNumberOfSheets();
		// The progress tracker is optional and looked up under ProgressCalculator.processTag;
		// every progress call below checks it for null first.
		Object progressCalculatorTag = attr.get(ProgressCalculator.processTag);
		if (progressCalculatorTag != null) {
			((ProgressCalculator) progressCalculatorTag).setStep3(k);
		}

		for (int i = 0; i < k; i++) {
			// Progress is marked before sheet i is processed, so the count shows sheets already
			// finished.
			if (progressCalculatorTag != null) {
				((ProgressCalculator) progressCalculatorTag).setStep3Done(i);
			}
			XSSFSheet sheet = wb.getSheetAt(i);// 第i个工作表
			//获取当前子报表实体
			ECReport childReport = book.getChildReportInstance(wb.getSheetName(i));
			ReportSettingsProvider reportSettings = childReport.getReportSettings();
			PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
			//设置打印相关信息
			XSSFPrintSetup printSetup = sheet.getPrintSetup();
			// POI gives header and footer margins in inches, which is why they are wrapped in
			// INCH.
			reportSettings.setHeaderHeight(new INCH((float) printSetup.getHeaderMargin()));
			reportSettings.setFooterHeight(new INCH((float) printSetup.getFooterMargin()));
			// Landscape maps to orientation 1 and portrait to 0.
			if (printSetup.getLandscape()) {
				paperSetting.setOrientation(1);
			} else {
				paperSetting.setOrientation(0);
			}
			if (printSetup.getLeftToRight()) {
				reportSettings.setPageOrder(1);
			} else {
				reportSettings.setPageOrder(0);
			}
			//设置边距
			Margin margin = paperSetting.getMargin();
			// The short arguments follow POI's sheet margin indices (0 left, 1 right, 2 top, 3
			// bottom), so each one is placed on the matching side here.
			margin.setTop(new INCH((float) sheet.getMargin((short) 2)));
            margin.setLeft(new INCH((float) sheet.getMargin((short) 0)));
            margin.setBottom(new INCH((float) sheet.getMargin((short) 3)));
            margin.setRight(new INCH((float) sheet.getMargin((short) 1)));
			//通过行来遍历
			traverseByRows(childReport, wb, sheet, book, progressCalculatorTag);

		}
		//文件流关闭！
		fin.close();
		// The stream is closed only after every sheet has been read.
		return bookI;
	}

	/**
	 * 根据行来遍历转换Excel
	 */
	private void traverseByRows(ECReport childReport, XSSFWorkbook wb, XSSFSheet sheet, TemplateBookAdapter book, Object progressCalculatorTag) {
		//设置最大行与最小行
		int maxRow = sheet.getLastRowNum();
		// Row numbers are absolute, so progress is counted from the first row: with rows 5 to 9
		// the total is 4 and row 7 reports 2 done.
		int minROW = sheet.getFirstRowNum();

		if (progressCalculatorTag != null) {
			((ProgressCalculator) progressCalculatorTag).setStep4(maxRow - minROW);
		}

		for (int r = sheet.getFirstRowNum(); r <= maxRow; r++) {
			if (progressCalculatorTag != null) {
				((ProgressCalculator) progressCalculatorTag).setStep4Done(r - minROW);
			}
			XSSFRow row = sheet.getRow(r);
			// Rows with no data in the sheet come back as null and keep the report's default
			// height.
			if (row == null) {
				continue;
			}
			// POI gives row height in twentieths of a point; the configured divisor scales it
			// before it is stored as points.
			float rowHeight = row.getHeight() / CustomConfigManager.getInstance().getExcelAdjustHeight();
			childReport.setRowHeight(r, new PT(rowHeight));
			short maxC = row.getLastCellNum();
			// getFirstCellNum is -1 for a row without cells, hence the clamp. getLastCellNum is
			// one past the last cell, so the final pass finds no cell, though that column's width
			// is still applied.
			for (int c = Math.max(0, row.getFirstCellNum()); c <= maxC; c++) {
				//获取列宽值
				int defaultColumnWidth = sheet.getColumnWidth((short)c);
				// Widths are set again for each row that reaches the column; a column keeping
				// Excel's default width is left at the report's default.
				if (defaultColumnWidth != ExcelReportImporter.DEFAULT_EXCEL_CELL_WIDTH) {
					childReport.setColumnWidth(c, new OLDPIX((int)(sheet.getColumnWidth((short)c) / CustomConfigManager.getInstance().getExcelAdjustWidth())));
				}
				XSSFCell source = row.getCell((short) c);
				// Cells covered by a merge but not at its top-left corner are skipped, so each
				// merged block yields one element.
				if (source == null || isHiddenMergedCell(sheet, c, r)) {
					continue;
				}
				int[] column_row = getMergetColumnRow(sheet, c, r);
				int column = 1;
				int row1 = 1;
				// An empty array means the cell is not merged, so the span stays 1 by 1.
				if (column_row != null && column_row.length > 0) {
					column = column_row[0];
					row1 = column_row[1];
				}
				//生成报表
				CellElement cellE = book.addNewCellElement(childReport, c, r, column, row1, getXSSFCellValue(source));
				int[] column_rowTo = getMergetColumnRowTo(sheet, c, r);
				XSSFRow rowTo = sheet.getRow(column_rowTo[1]);
				// Borders come from two cells: top and left from the source cell, bottom and right
				// from the merge's bottom-right cell, found through getMergetColumnRowTo.
				cellE.setStyle(createStyle(wb, source, rowTo == null ? null : rowTo.getCell((short) column_rowTo[0])));
			}
		}
	}

	/**
	 * 获取xssf cell单元格的内容。
	 */
	public static Object getXSSFCellValue(XSSFCell source) {
		Object result = null;
		// Only the six POI cell types below set a value; any other type returns null.
		if (source.getCellType() == XSSFCell.CELL_TYPE_STRING) {
			result = source.getStringCellValue();
		} else if (source.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
			//日期单元格
			if (DateUtil.isCellDateFormatted(source)) {
				// Date-formatted numbers return a Date at once and skip number conversion.
				return source.getDateCellValue();
			} else {
				// The double goes through a string and back to a number, so the stored type comes
				// from StableUtils and not from the raw double.
				result = StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(source.getNumericCellValue()), true));
			}

		} else if (source.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN) {
			result = source.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
		} else if (source.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
			String formula = source.getCellFormula();
			// Only the formula text is kept, as a Formula; the cached result in the file is not
			// read.
			result = new Formula(formula);
		} else if (source.getCellType() == XSSFCell.CELL_TYPE_ERROR) {
			// The error byte is stored as decimal text.
			result = "" + source.getErrorCellValue();
		} else if (source.getCellType() == XSSFCell.CELL_TYPE_BLANK) {
			result = "";
		}
		return result;
	}

	/**
	 * The first merged region that contains the cell decides; the cell is hidden unless it is that
	 * region's top-left corner.
	 */
	private boolean isHiddenMergedCell(XSSFSheet sheet, int column, int row) {
		boolean isMerge = false;
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress ca = sheet.getMergedRegion(i);
			if (columnRowInRegion(ca, column, row)) {
				isMerge = ca.getFirstColumn() != column || ca.getFirstRow() != row;   //不为第一个值则是隐藏
				break;
			}
		}
		return isMerge;
	}

	/**
	 * Bounds are inclusive on all four sides.
	 */
	private boolean columnRowInRegion(CellRangeAddress ca, int column, int row) {
		if (ca.getFirstColumn() <= column && ca.getLastColumn() >= column
				&& ca.getFirstRow() <= row && ca.getLastRow() >= row) {
			return true;
		}
		return false;
	}

	/**
	 * Returns {columns, rows} of the containing merge: region B2:D3 (columns 1 to 3, rows 1 to 2)
	 * gives {3, 2}. It returns an empty array when there is no merge.
	 */
	private int[] getMergetColumnRow(XSSFSheet sheet, int column, int row) {
		int[] rowColumn = new int[0];
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress ca = sheet.getMergedRegion(i);
			if (columnRowInRegion(ca, column, row)) {
				int col = ca.getLastColumn() - ca.getFirstColumn() + 1;
				int rw = ca.getLastRow() - ca.getFirstRow() + 1;
				rowColumn = new int[]{col, rw};
				break;
			}
		}
		return rowColumn;
	}

	/**
	 * Returns {column, row} of the merge's bottom-right cell, or the given position when the cell
	 * is not merged; for B2:D3 that is {3, 2}.
	 */
	private int[] getMergetColumnRowTo(XSSFSheet sheet, int column, int row) {
		int[] rowColumn = new int[]{column, row};
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress ca = sheet.getMergedRegion(i);
			if (columnRowInRegion(ca, column, row)) {
				rowColumn = new int[]{ca.getLastColumn(), ca.getLastRow()};
				break;
			}
		}
		return rowColumn;
	}

	/**
	 * 根据xssf cell单元格创建对应的style
	 *
	 * @param wb     工作簿
	 * @param c      当前单元格
	 * @param cellTo 合并区域右下角的单元格
	 * @return 生成的样式
	 */
	private Style createStyle(XSSFWorkbook wb, XSSFCell c, XSSFCell cellTo) {
		// Each derive call returns a new Style, so the shared default is never changed and the
		// result builds up step by step.
		Style style = Style.DEFAULT_STYLE;
		XSSFCellStyle cs = c.getCellStyle();
		XSSFCellStyle csTo = cellTo == null ? cs : cellTo.getCellStyle();
		//设置数据格式化以及字体属性
		short df = cs.getDataFormat();
		String format = wb.createDataFormat().getFormat(df);
		style = ExcelReportImporter.format(format, style).deriveFRFont(createFontStyle(wb, cs));
		XSSFColor bgColor = cs.getFillForegroundColorColor();
		// A background is set only when there is a fill color and a fill pattern other than none.
		// When the plain RGB is missing or empty the tinted RGB is tried, and fewer than three
		// bytes leave no background.
		if (bgColor != null && cs.getFillPattern() != XSSFCellStyle.NO_FILL) {
			byte[] rgba = bgColor.getRgb();
			if (rgba == null || rgba.length == 0) {
				rgba = bgColor.getRgbWithTint();
			}
			if (rgba != null && rgba.length >= 3) {
				style = style.deriveBackground(ColorBackground.getInstance(getStyleColor(rgba)));
			}
		}

		// The text style is 0 when wrapping is on and 1 when it is off.
		style = ExcelReportImporter.getStyle(cs.getAlignment(), cs.getVerticalAlignment(), style);
		if (cs.getWrapText()) {
			style = style.deriveTextStyle(0);
		} else {
			style = style.deriveTextStyle(1);
		}
		short rotation = cs.getRotation();
		// In the spreadsheet format a rotation of 255 marks stacked vertical text, so it becomes
		// vertical text with rotation 0 instead of an angle.
		if (rotation == VERTICALROTATION) {
			style = style.deriveVerticalText(1).deriveRotation(0)
					.deriveTextDirection(0);
		} else {
			style = style.deriveRotation(rotation);
		}
		return createBorderStyle(style, cs, csTo);
	}

	/**
	 * 设置该单元格的字体属性
	 *
	 * @param wb 工作簿
	 * @param cs 单元格样式
	 * @return 生成的字体
	 */
	private FRFont createFontStyle(XSSFWorkbook wb, XSSFCellStyle cs) {
		// Font style flags are added up: bold (1) plus italic (2) gives 3.
		XSSFFont font = wb.getFontAt(cs.getFontIndex());
		//获取字体对象
		int style = 0;
		if (font.getBoldweight() == XSSFFont.BOLDWEIGHT_BOLD) {
			style = style + Font.BOLD;
		}
		if (font.getItalic()) {
			style = style + Font.ITALIC;
		}
		short size = font.getFontHeightInPoints();

		//中文环境下若该字体无法显示‘宋体’字，则改用宋体
		FRFont frFont = FRFont.getInstance(font.getFontName(), style, size);
		// Under the China locale, a font that cannot show the character 宋 is replaced by the
		// localized Song typeface, keeping its style and size.
		if (ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA) && !frFont.canDisplay('\u5b8b')) {
			frFont = FRFont.getInstance(Inter.getLocText("Song_TypeFace"), style, size);
		}

		//设置字体的前景色rgba
		frFont = getFontColor(font, frFont);
		if (font.getStrikeout()) {
			frFont = frFont.applyStrikethrough(true);
		}
		// Single and single-accounting map to underline 1, double and double-accounting to 6;
		// other underline kinds leave the font's underline as it is.
		if (font.getUnderline() == XSSFFont.U_NONE) {
			frFont = frFont.applyUnderline(0);
		} else if (font.getUnderline() == XSSFFont.U_SINGLE || font.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(1);
		} else if (font.getUnderline() == XSSFFont.U_DOUBLE || font.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(6);
		}
		return frFont;
	}


	/**
	 * A border side with no color in the file keeps the color already on src, while its line style
	 * is always taken from the cell style.
	 */
	private Style createBorderStyle(Style src, XSSFCellStyle cs, XSSFCellStyle csTo) {
		Color topColor = null;
		Color bottomColor = null;
		Color leftColor = null;
		Color rightColor = null;
		if (cs.getTopBorderXSSFColor() != null) {
			topColor = getStyleColor(cs.getTopBorderXSSFColor().getRgb());
		}
		if (cs.getLeftBorderXSSFColor() != null) {
			leftColor = getStyleColor(cs.getLeftBorderXSSFColor().getRgb());
		}
		if (csTo.getBottomBorderXSSFColor() != null) {
			bottomColor = getStyleColor(csTo.getBottomBorderXSSFColor().getRgb());
		}
		if (csTo.getRightBorderXSSFColor() != null) {
			rightColor = getStyleColor(csTo.getRightBorderXSSFColor().getRgb());
		}


		return src.deriveBorder(ExcelReportImporter.getBorderStyle(cs.getBorderTop()), topColor == null ? src.getBorderTopColor() : topColor,
				ExcelReportImporter.getBorderStyle(csTo.getBorderBottom()), bottomColor == null ? src.getBorderBottomColor() : bottomColor,
				ExcelReportImporter.getBorderStyle(cs.getBorderLeft()), leftColor == null ? src.getBorderLeftColor() : leftColor,
				ExcelReportImporter.getBorderStyle(csTo.getBorderRight()), rightColor == null ? src.getBorderRightColor() : rightColor);
	}


	/**
	 * 获取Color类型颜色值
	 */
	private Color getStyleColor(byte[] rgba) {
		// A null array gives black. Otherwise the first three bytes need to be present; signed
		// bytes are shifted into 0 to 255, so -1 becomes 255 and -128 becomes 128.
		if (rgba == null) {
			return Color.BLACK;
		} else {
			Color c = null;
			int[] result = new int[rgba.length];
			for (int i = 0; i < rgba.length; i++) {
				if (rgba[i] < 0) {
					result[i] = rgba[i] + EXCELRGB;
				} else {
					result[i] = rgba[i];
				}
			}
			return new Color(result[0], result[1], result[2]);
		}
	}

	/**
	 * 获取单元格内内容的颜色
	 */
	private FRFont getFontColor(XSSFFont wxssFont, FRFont frFont) {
		// Font colors with no XSSFColor or no RGB bytes are set to black.
		XSSFColor et = wxssFont.getXSSFColor();
		if (et != null) {
			byte[] color = et.getRgb();
			if (color != null) {
				Color eColor = getStyleColor(color);
				if (eColor != null) {
					frFont = frFont.applyForeground(eColor);
				}
			} else {
				frFont = frFont.applyForeground(new Color(0, 0, 0));
			}
		} else {
			frFont = frFont.applyForeground(new Color(0, 0, 0));
		}
		return frFont;
	}

	/**
	 * Pairs an Escher client anchor with the sheet it was found on.
	 */
	private static class ClientAnchorInfo {
	    public XSSFSheet sheet;
	    public EscherClientAnchorRecord clientAnchorRecord;

	    public ClientAnchorInfo(XSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord) {
	        this.sheet = sheet;
	        this.clientAnchorRecord = clientAnchorRecord;
	    }
	}

	public static class Excel2007Picture extends AbstractExcelPicture {

	    private final XSSFWorkbook workbook;
	    private final XSSFSheet sheet;
	    private final XSSFPictureData pictureData;

	    public Excel2007Picture(XSSFWorkbook workbook, XSSFSheet sheet, XSSFPictureData pictureData, EscherClientAnchorRecord clientAnchor) {
	        this.workbook = workbook;
	        this.sheet = sheet;
	        this.pictureData = pictureData;
	        // clientAnchor is the field inherited from AbstractExcelPicture.
	        this.clientAnchor = clientAnchor;
	    }

	    public XSSFSheet getSheet() {
	        return sheet;
	    }

	    @Override
	    public byte[] getData() {
	        return pictureData.getData();
	    }
	}

	/**
	 * Pictures and anchor records are matched by list position. A count mismatch is logged, and
	 * only the shorter length is paired.
	 */
	public static List getAllPictures(XSSFWorkbook workbook) {
	    List result = new ArrayList();

	    List allPictures = workbook.getAllPictures();

	    List clientAnchorRecords = getClientAnchorRecords(workbook);
	    if (allPictures.size() != clientAnchorRecords.size()) {
	        FRContext.getLogger().error("Error Happens On Picture Analysis");
	    }

	    for (int i = 0; i < Math.min(allPictures.size(), clientAnchorRecords.size()); i++) {
	        XSSFPictureData xssfPictureData = (XSSFPictureData) allPictures.get(i);
	        ClientAnchorInfo clientAnchorInfo = (ClientAnchorInfo) clientAnchorRecords.get(i);
	        XSSFSheet sheet = clientAnchorInfo.sheet;
	        EscherClientAnchorRecord clientAnchor = clientAnchorInfo.clientAnchorRecord;
	        result.add(new Excel2007Picture(workbook, sheet, xssfPictureData, clientAnchor));
	    }
	    return result;
	}

	private static List getClientAnchorRecords(XSSFWorkbook workbook) {
	    ArrayList records = new ArrayList();
	    int numSheets = workbook.getNumberOfSheets();

	    for (int i = 0; i < numSheets; i++) {
	        XSSFSheet sheet = workbook.getSheetAt(i);
	    }
	    return records;
	}

	/**
	 * Walks the Escher record tree depth first, adding each client anchor in the order met; depth
	 * grows by one for each level down.
	 */
	private static void getClientAnchorRecords(XSSFSheet sheet, EscherRecord child, int depth, List records) {
	    List children = child.getChildRecords();
	    Iterator childIt = children.iterator();
	    while (childIt.hasNext()) {
	        EscherRecord gchild = (EscherRecord) childIt.next();
	        if (gchild instanceof EscherClientAnchorRecord) {
	            records.add(new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) gchild));
	        }

	        if (gchild.getChildRecords().size() > 0) {
	            getClientAnchorRecords(sheet, gchild, depth + 1, records);
	        }
	    }
	}
}
