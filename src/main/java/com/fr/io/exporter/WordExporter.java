/*
 * Converts a computed report workbook into an RTF (Word) document through the lowagie RTF writer;
 * pages are exported here one by one, and export passes the work to WordTableExporter when the
 * Word export attribute asks for a table. For each page, initPaperSetting sets the paper size,
 * margins and header/footer groups. addCertainPage then builds one table whose rows and columns
 * mirror the clipped page, fills it from the cell elements and trims hidden rows, hidden columns
 * and overflow. A cell becomes a plain paragraph, a rich-text paragraph, or a PNG picture drawn at
 * 96 dpi and scaled to 72-dpi points. Borders, background and alignment are copied from the cell
 * style.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.Row;
import com.fr.third.com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooterGroup;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorder;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * word的导出
 */
public class WordExporter extends AbstractAppExporter {
	/**
	 * Paper, margin and row sizes are converted at 72 dpi, so one "pixel" here equals one
	 * typographic point.
	 */
	protected static final int EXPORT_RESOLUTION = 72;
	private static final int DEFAULT_CHARSET = 134;
	private static final float TABLE_WIDTH_PERCENT = 100;
	/**
	 * Passed to Table.setWidth for the three-cell header/footer table, in the same percentage
	 * sense as TABLE_WIDTH_PERCENT in initTable.
	 */
	private static final float HEAD_FOOT_WIDTH = 108;// RTFHeaderFooter页眉 / 页脚区域Table宽度
	/**
	 * Scales pictures drawn at 96 dpi down to 72-dpi points, since 72 / 96 = 0.75.
	 */
	private static final float IMAGE_PERCENT = 75;
	/**
	 * Row heights are multiplied by this and negated in adjustRowHeight; 20 is the number of twips
	 * in one point.
	 */
	private static final int CAL_ROW_HEIGHT_ARG = 20;//行高换算系数
	private static final float SPACING_ARG = 0.5F;//段前、段后的间距
	private static final float LEADING_ARG = 1.2F;
	private static final int PADDING_ARG = 20;//左右margin向做转化的参数.应该是 pix->pt


	/**
	 * The page set is built from the workbook's paper settings, and the finally block releases it
	 * whichever branch runs and even if export throws.
	 */
	public void export(OutputStream out, ResultWorkBook rwb) throws Exception {
		PageSetProvider pageSetProvider = rwb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rwb)).traverse4Export();

		try {
			ReportExportAttr reportExportAttr = rwb.getReportExportAttr();
			// With no export attribute or no Word attribute, the export falls back to page mode.
			if (isExportAsPage(reportExportAttr)) {
				this.export(out, pageSetProvider);
			} else {
				new WordTableExporter().export(out, pageSetProvider);
			}
		} finally {
			pageSetProvider.release();
		}
	}

	/**
	 * 导出服务
	 *
	 * @param outputStream 输出流
	 * @param pageSet      页面集合
	 *
	 * @throws Exception 异常
	 */
	@Override
	public void export(final OutputStream outputStream, final PageSetProvider pageSet) throws Exception {
		// The writer is bound to the document before open(), so every element added later is
		// written as RTF to the stream.
		Document document = new Document();
		RtfWriter2.getInstance(document, outputStream);
		document.open();
		try {
			int i;
			// Each page gets a page break before it except the first, and the first null page ends
			// the export early; the finally block still closes the document.
			for (i = 0; i < pageSet.size(); i++) {
				ReportPageProvider page = pageSet.getPage(i);
				if (page == null) {
					return;
				}
				if (i != 0) {
					document.newPage();
				}
				addCertainPage(page, i, document);
			}
		} finally {
			if (document != null) {
				document.close();
			}
		}
	}

	/**
	 * Only the page indices listed in pages are written. realPageIndex counts the pages written so
	 * far, so the first selected page gets no page break and index 0. For example, pages {2, 5}
	 * write page 2 with index 0 and page 5 with index 1.
	 */
	public void exportPage(OutputStream out, PageSetProvider pageSetProvider, int[] pages) throws Exception {
		Document document = new Document();
		RtfWriter2.getInstance(document, out);
		document.open();
		try {
			int realPageIndex = 0;
			for (int i = 0; i < pageSetProvider.size(); i++) {
				if (ArrayUtils.contains(pages, i)) {
					ReportPageProvider page = pageSetProvider.getPage(i);
					if (page == null) {
						return;
					}
					if (realPageIndex != 0) {
						document.newPage();
					}
					addCertainPage(page, realPageIndex, document);
					realPageIndex++;
				}
			}
		} finally {
			document.close();
		}
	}

	private void addCertainPage(ReportPageProvider page, int pageIndex, Document document) throws Exception {
		// Must run before the table is built, because initTable reads the document's page size and
		// margins to compute the table's width percentage.
		initPaperSetting(page, document, pageIndex);

		ClippedPageProvider simplePage = ExporterUtils.support(page);
		if (simplePage == null) {
			return;
		}
		int columnCount = simplePage.getColumnCount();
		int rowCount = simplePage.getRowCount();
		// Math.max keeps the table at least 1×1 even for an empty page; removeHiddenColRow later
		// deletes the surplus rows beyond the page's real row count.
		Table table = new Table(Math.max(1, columnCount), Math.max(1, rowCount));
		initTable(table, page, columnCount, simplePage, document);

		addToTable(simplePage, table);

		// Runs after addToTable, because it deletes rows and columns by index from the already
		// filled table.
		adjustRowHeight(simplePage, table, document);

		document.add(table);
	}

	/**
	 * 隐藏的行和列要删除
	 */
	private void removeHiddenColRow(ClippedPageProvider simplePage, Table table) {
		// Columns are deleted from the last to the first, so each deletion leaves the indices of
		// the columns still to be checked unchanged.
		for (int i = simplePage.getColumnCount() - 1; i >= 0; i--) {
			if (simplePage.getColumnWidth(i).equal_zero()) {
				try {
					table.deleteColumn(i);
				} catch (BadElementException e) {
					FRContext.getLogger().error(e.getMessage());
				}
			}
		}
		int rowNum = simplePage.getRowCount();
		// Rows at or beyond the page's row count are removed; these include the filler row created
		// when the page has zero rows.
		for (int i = table.size() - 1; i >= rowNum; i--) {
			table.deleteRow(i);
		}
	}

	private void adjustRowHeight(ClippedPageProvider simplePage, Table table, Document document) {
		removeHiddenColRow(simplePage, table);

		float actualHeight = 0F;
		float maxHeight = 0;
		int maxRow = simplePage.getRowCount() - 1;
		// The loop walks from the bottom up, so deleting a zero-height row does not shift the rows
		// not yet visited. It sums the visible heights and remembers the tallest row, which
		// absorbs any overflow.
		for (int i = simplePage.getRowCount() - 1; i >= 0; i--) {
			if (simplePage.getRowHeight(i).equal_zero()) {
				table.deleteRow(i);
				maxRow--;
			} else {
				Row row = table.getRow(i);
				float pix = simplePage.getRowHeight(i).toPixI(EXPORT_RESOLUTION);
				// The negative value in twips sets an exact row height; for example, 25 pt becomes
				// -500.
				row.setHeight((int) (pix * -1 * CAL_ROW_HEIGHT_ARG));

				actualHeight += pix;
				if (pix > maxHeight) {
					maxHeight = pix;
					maxRow = i;
				}
			}
		}
		//在有限高的情况中会有超出,那么就在最大的那一个行(可能不合理)减去
		float actual = actualHeight - (document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin()) + 2;//矫正值
		if (actual > 0) {
			int temp = (int) actual;
			// Rounds the overflow up to a whole point, so 12.3 becomes 13.
			if (actual - temp > 0) {
				temp += 1;
			}
			// Only the tallest row is shrunk. A 100 pt row with 13 pt of overflow becomes 87 pt,
			// written as -1740.
			float limit = maxHeight - temp;
			Row row = table.getRow(maxRow);
			row.setHeight((int) (limit * -1 * CAL_ROW_HEIGHT_ARG));
		}

	}


	protected int addToTable(ClippedPageProvider cr, Table table) {
		// Places cells from logical row 0 and returns the largest row index reached.
		return addToTable(cr, table, 0, 0);
	}

	/**
	 * logicRow offsets every placed cell vertically, and the return value is the largest end row
	 * seen (start row plus offset plus row span), starting from maxLogicRow. Any exception stops
	 * the loop and is only logged, and the maximum reached so far is returned.
	 */
	protected int addToTable(ClippedPageProvider cr, Table table, int maxLogicRow, int logicRow) {
		try {
			Iterator it = cr.cellIterator();
			// The width and height lists let merged cells be measured as sums over their spanned
			// columns and rows.
			DynamicUnitList colWidthList = ReportHelper.createColumnWidthList((CellElementCaseGetter) cr);
			DynamicUnitList rowHeightList = ReportHelper.createRowHeightList((CellElementCaseGetter) cr);

			while (it.hasNext()) {
				CellElement ce = (CellElement) it.next();
				//内容和背景都不打印的单元格不导出
				CellGUIAttr cellAttr = ce.getCellGUIAttr();
				// A cell whose content and background are both set not to print is left out
				// entirely.
				if (cellAttr != null && !cellAttr.isPrintContent() && !cellAttr.isPrintBackground()) {
					continue;
				}
				int endRow, startRow = ce.getRow();
				int startColumn = ce.getColumn();
				Cell cell = createCellFromCellElement(ce, colWidthList, rowHeightList);
				if (cell == null) {
					continue;
				}
				// 被隐藏的单元格忽略。
				if (colWidthList.getRangeValue(startColumn, startColumn + ce.getColumnSpan()).not_equal_zero() &&
						rowHeightList.getRangeValue(startRow, startRow + ce.getRowSpan()).not_equal_zero()) {
					//向下扩展时只扩展非零行
					endRow = startRow + ce.getRowSpan();
					// The start row moves down to the first spanned row with a positive height.
					// For example, a cell at row 3 spanning 3 rows, with row 3 hidden, is placed
					// at row 4; its row span is reduced to match in dealWithRTFCellSpan.
					while (startRow < endRow) {
						if (rowHeightList.get(startRow).more_than_zero()) {
							break;
						}
						startRow++;
					}
					table.addCell(cell, startRow + logicRow, startColumn);
					maxLogicRow = Math.max(maxLogicRow, startRow + logicRow + ce.getRowSpan());
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return maxLogicRow;
	}

	/**
	 * Returns true as soon as any page has a non-zero header or footer height, and false when a
	 * null page is met first.
	 */
	private boolean hasHeaderFooter(PageSetProvider pages) {
		int size = pages.size();
		for (int i = 0; i < size; i++) {
			ReportPageProvider page = pages.getPage(i);
			if (page == null) {
				return false;
			}
			ReportSettingsProvider setting = page.getReportSettings();
			if (!setting.getHeaderHeight().equal_zero() || !setting.getFooterHeight().equal_zero()) {
				return true;
			}
		}
		return false;
	}

	private boolean isExportAsPage(ReportExportAttr reportExportAttr) {
		return reportExportAttr == null || reportExportAttr.getWordExportAttr() == null
				|| !reportExportAttr.getWordExportAttr().isExportAsTable();
	}


	protected void initPaperSetting(ReportPageProvider page, Document document, int pageIndex) {

		float width = page.getPaperWidth().toPixF(EXPORT_RESOLUTION);
		float height = page.getPaperHeight().toPixF(EXPORT_RESOLUTION);

		// Must come before setPageSize, because it compares the new size with the document's
		// current page size, which still belongs to the previous page.
		checkIsDifferentPageSize(document, width, height, pageIndex);

		dealWithHeaderFooter(page, document);

		document.setPageSize(new Rectangle(width, height));
		//表格页边距 = 文档页边距
		document.setMargins(
				page.getMarginLeft().toPixF(EXPORT_RESOLUTION), page.getMarginRight().toPixF(EXPORT_RESOLUTION),
				page.getMarginTop().toPixF(EXPORT_RESOLUTION), page.getMarginBottom().toPixF(EXPORT_RESOLUTION)
		);

	}

	/**
	 * Any failure here is only logged, so the table keeps whatever settings were applied before
	 * the exception.
	 */
	protected void initTable(Table table, ReportPageProvider page, int columnCount, ClippedPageProvider simplePage, Document document) {
		try {
			table.setBorder(0);
			Background background = page.getReportSettings().getBackground();
			Color backgroundColor = Color.white;
			// Only a plain color background is copied to the table; in every other case the
			// default cell is filled with white.
			if (background != null && background instanceof ColorBackground) {
				backgroundColor = ((ColorBackground) background).getColor();
				table.setBackgroundColor(backgroundColor);
			}
			table.setAlignment(Element.ALIGN_TOP);
			table.setDefaultCell(createDefaultCell(backgroundColor));
			// Positions left empty by addToTable are filled with copies of the default cell
			// created above.
			table.setAutoFillEmptyCells(true);
			table.setPadding(0);
			table.setSpacing(0);

			float[] width = new float[columnCount];
			float totalWidth = 0.0F;
			for (int i = 0; i < columnCount; i++) {
				width[i] = simplePage.getColumnWidth(i).toPixF(EXPORT_RESOLUTION);
				totalWidth += width[i];
			}
			//表格宽度占页面宽度的百分比 = 表格宽度/页面宽度
			table.setWidth(totalWidth / (document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin()) * TABLE_WIDTH_PERCENT);
			//设置表格各列宽度
			table.setWidths(width);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * 处理页眉页脚
	 *
	 * @param page     模板的每一页
	 * @param document 文档
	 */
	protected void dealWithHeaderFooter(ReportPageProvider page, Document document) {
		// A header or footer group is installed only when its height in the report settings is
		// above zero; any exception is logged and page setup continues.
		int pageCount = page.getTotalPages();
		ReportSettingsProvider reportSettings = page.getReportSettings();
		float headerHeight = reportSettings.getHeaderHeight().toPixF(EXPORT_RESOLUTION);
		float footerHeight = reportSettings.getFooterHeight().toPixF(EXPORT_RESOLUTION);

		try {
			if (headerHeight > 0) {
				document.setHeader(wrapHeaderFooter(page, true, pageCount));
			}
			//设置页脚内容
			if (footerHeight > 0) {
				document.setFooter(wrapHeaderFooter(page, false, pageCount));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private RtfHeaderFooter createTableHeaderFooter(ReportPageProvider page, ReportHFProvider hf, int pageCount, boolean isHeader) {
		return createTableHeaderFooter(page, hf, pageCount, true, isHeader);
	}

	/**
	 * Any image element makes getHFContent return null, and a null paragraph or a background makes
	 * checkHFShowAsImage true, which turns the whole header or footer into one picture. If the
	 * provider is null, calling it throws; the exception is logged and an empty header or footer
	 * is returned.
	 */
	private RtfHeaderFooter createTableHeaderFooter(ReportPageProvider page, ReportHFProvider hf, int pageCount, boolean hasImage, boolean isHeader) {
		try {
			Paragraph leftParagraph = getHFContent(hf.getLeftList(), pageCount, hasImage, Paragraph.ALIGN_LEFT);
			Paragraph centerParagraph = getHFContent(hf.getCenterList(), pageCount, hasImage, Paragraph.ALIGN_CENTER);
			Paragraph rightParagraph = getHFContent(hf.getRightList(), pageCount, hasImage, Paragraph.ALIGN_RIGHT);

			if (checkHFShowAsImage(leftParagraph, centerParagraph, rightParagraph, hf)) {
				Image image = createImageFromHFElement(hf, page, isHeader);
				return new RtfHeaderFooter(image);
			}

			// 否则的话，页眉页脚按原来的逻辑处理
			Phrase content = new Phrase();
			// Three borderless cells in one row hold the left, center and right parts side by
			// side.
			Table wrap = new Table(3, 1);
			wrap.setWidth(HEAD_FOOT_WIDTH);

			Cell leftCell = new Cell(leftParagraph);
			leftCell.setBorderWidth(0);
			wrap.addCell(leftCell);

			Cell centerCell = new Cell(centerParagraph);
			centerCell.setBorderWidth(0);
			wrap.addCell(centerCell);

			Cell rightCell = new Cell(rightParagraph);
			rightCell.setBorderWidth(0);
			wrap.addCell(rightCell);
			content.add(wrap);
			return new RtfHeaderFooter(content);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return new RtfHeaderFooter(new Phrase());
	}

	private boolean checkHFShowAsImage(Paragraph leftParagraph, Paragraph centerParagraph, Paragraph rightParagraph, ReportHFProvider hfProvider) {
		//要以图片的形式导出的话就直接返回
		return leftParagraph == null || centerParagraph == null || rightParagraph == null || hfProvider.getBackground() != null;
	}

	//pagenumber 的类型有这三种 1,本页页号 2,总页数 3,第几页/共几页
	private Paragraph getHFContent(List list, int pageCount, boolean hasImage, int align) {
		Paragraph paragraph = new Paragraph();
		paragraph.setAlignment(align);
		for (int i = 0, len = list.size(); i < len; i++) {
			Object current = list.get(i);
			if (current instanceof PageNumberHFElement) {
				paragraph.add(new RtfPageNumber());
				//只有一个页码时在后面补一个空格
				if (len == 1) {
					// A single page number alone in its slot gets a trailing space.
					paragraph.add(" ");
				}
			} else if (current instanceof ImageHFElement) {
				//不能导出图片时返回空
				if (hasImage) {
					return null;
				}
				paragraph.add(createRTFImage(((ImageHFElement) current).getImage()));
				paragraph.add(new Paragraph(""));

			} else if (current instanceof NumberOfPageHFElement) {
				paragraph.add(String.valueOf(pageCount));
			} else {
				//所有的自定义内容都在这里
				paragraph.add(current.toString());
			}
		}
		// The font is set after all items are added and applies to the whole paragraph.
		paragraph.setFont(FontFactory.getFont("SimSun", 9));
		return paragraph;
	}

	/**
	 * Encodes the image as PNG and scales it to 75%; if encoding fails, the error is logged and
	 * null is returned.
	 */
	private Image createRTFImage(java.awt.Image image) {
		ByteArrayOutputStream imagePicture = new ByteArrayOutputStream();
		Image rtfImage = null;
		try {
			ImageIO.write(GraphHelper.createBufferedImageFromImage(image), "png", imagePicture);
			rtfImage = Image.getInstance(imagePicture.toByteArray());
			rtfImage.setOriginalType(Image.ORIGINAL_PNG);
			rtfImage.scalePercent(IMAGE_PERCENT);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return rtfImage;
	}

	/**
	 * Provider index 1 is shown on all pages, 3 on right-hand pages and 4 on left-hand pages, each
	 * only when present. Index 0 always fills the first-page slot. For that slot images stay
	 * inline when index 3 or index 4 is set; otherwise an image element makes the first-page
	 * header a picture.
	 */
	private HeaderFooter wrapHeaderFooter(ReportPageProvider page, boolean isHeader, int pageTotal) {
		RtfHeaderFooterGroup headerFooterGroup = new RtfHeaderFooterGroup();
		ReportHFProvider header = isHeader ? page.getHeader(1) : page.getFooter(1);
		ReportHFProvider headerOdd = isHeader ? page.getHeader(3) : page.getFooter(3);
		ReportHFProvider headerEven = isHeader ? page.getHeader(4) : page.getFooter(4);
		ReportHFProvider firstPage = isHeader ? page.getHeader(0) : page.getFooter(0);

		boolean isOddSet = headerOdd != null;
		boolean isEvenSet = headerEven != null;
		if (header != null) {
			headerFooterGroup.setHeaderFooter(createTableHeaderFooter(page, header, pageTotal, isHeader), RtfHeaderFooter.DISPLAY_ALL_PAGES);
		}
		if (isOddSet) {
			headerFooterGroup.setHeaderFooter(createTableHeaderFooter(page, headerOdd, pageTotal, isHeader), RtfHeaderFooter.DISPLAY_RIGHT_PAGES);
		}
		if (isEvenSet) {
			headerFooterGroup.setHeaderFooter(createTableHeaderFooter(page, headerEven, pageTotal, isHeader), RtfHeaderFooter.DISPLAY_LEFT_PAGES);
		}
		headerFooterGroup.setHeaderFooter(createTableHeaderFooter(page, firstPage, pageTotal, isOddSet || isEvenSet, isHeader), RtfHeaderFooter.DISPLAY_FIRST_PAGE);

		return headerFooterGroup;
	}

	/**
	 * Draws the header or footer at 96 dpi over the printable width and the header or footer
	 * height on a white fill, then scales the PNG to 75%. For example, 794 px becomes about 595
	 * pt.
	 */
	private Image createImageFromHFElement(ReportHFProvider hfProvider, ReportPageProvider page, boolean isHeader) throws Exception {
		int resolution = 96;
		ReportSettingsProvider reportSettings = page.getReportSettings();
		float pageWidth = page.getPaperWidth().toPixF(resolution) - page.getMarginLeft().toPixF(resolution) - page.getMarginRight().toPixF(resolution);
		float pageHeight = isHeader ? reportSettings.getHeaderHeight().toPixF(resolution) : reportSettings.getFooterHeight().toPixF(resolution);

		Rectangle2D rect = new Rectangle2D.Double(0, 0, pageWidth, pageHeight);
		BufferedImage newImage = CoreGraphHelper.createBufferedImage((int) pageWidth, (int) pageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = newImage.createGraphics();
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, rect);
		hfProvider.paint(g2d, rect, (int) rect.getWidth(), page.getCurrentPageNumber(), page.getTotalPages(), page.getFirstPage(), false, resolution);
		newImage.flush();
		g2d.dispose();
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		ImageIO.write(newImage, "png", f);
		Image rtfImage = Image.getInstance(f.toByteArray());
		rtfImage.setOriginalType(Image.ORIGINAL_PNG);
		rtfImage.scalePercent(IMAGE_PERCENT);
		return rtfImage;
	}

	/**
	 * The first page has nothing to compare with. A later page whose size differs from the
	 * previous page only causes a localized error in the log; the export goes on.
	 */
	private void checkIsDifferentPageSize(Document document, float width, float height, int index) {
		if (index == 0) {
			return;
		}
		float prePageWidth = document.getPageSize().getWidth();
		float prePageHeight = document.getPageSize().getHeight();
		if ((prePageWidth != 0 && prePageWidth != width) || (prePageHeight != 0 && prePageHeight != height)) {
			FRContext.getLogger().error(Inter.getLocText("FR-Engine-NS_export_wordPageSize"));
		}
	}

	/**
	 * The default cell's borders are 1 pt lines in the background color, so filler cells show no
	 * visible border.
	 */
	protected Cell createDefaultCell(Color c) throws Exception {
		RtfCell cell = new RtfCell(new Paragraph("", frFont2RTFFont(Style.DEFAULT_STYLE.getFRFont())));
		cell.setBackgroundColor(c);
		RtfBorderGroup rtfBorderGroup = new RtfBorderGroup();
		rtfBorderGroup.addBorder(Rectangle.TOP, RtfBorder.BORDER_SINGLE, (float) 1, c);
		rtfBorderGroup.addBorder(Rectangle.RIGHT, RtfBorder.BORDER_SINGLE, (float) 1, c);
		rtfBorderGroup.addBorder(Rectangle.BOTTOM, RtfBorder.BORDER_SINGLE, (float) 1, c);
		rtfBorderGroup.addBorder(Rectangle.LEFT, RtfBorder.BORDER_SINGLE, (float) 1, c);
		cell.setBorders(rtfBorderGroup);
		return cell;
	}

	/**
	 * Widths and heights are summed over the merged span at 96 dpi. Painter values and values with
	 * effects that text cannot carry become images. HTML values become rich-text paragraphs, or
	 * images if conversion fails. Content marked not to print becomes an empty string.
	 */
	protected Cell createCellFromCellElement(CellElement ce, DynamicUnitList colWidthList, DynamicUnitList rowHeightList) throws Exception {
		Style style = ce.getStyle();
		Object value = ce.getValue();
		CellGUIAttr cellAttr = ce.getCellGUIAttr();
		// After this line the attribute is never null, so the later calls on cellGUIAttr need no
		// checks.
		CellGUIAttr cellGUIAttr = cellAttr == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cellAttr;
		Paragraph paragraph = new Paragraph();

		int cellWidth = colWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
		int cellHeight = rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
		if (value instanceof Painter) {
			value = createImageFromPainter(cellWidth, cellHeight, style, (Painter) value);

		} else {
			value = Utils.resolveOtherValue(value, cellGUIAttr == null ? true : cellGUIAttr.isShowAsImage());

			if (cellGUIAttr.isShowAsHTML()) {
				try {
					// An empty chunk result makes html2Paragraph throw, and the catch turns the
					// HTML into a picture instead.
					paragraph = html2Paragraph(GeneralUtils.objectToString(value), style);
				} catch (Exception e) {
					value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new java.awt.Rectangle(cellWidth, cellHeight), 1, 1);
				}
			} else if (checkShowAsImage(cellGUIAttr, style)) {
				value = createCellImage(style, value, cellWidth, cellHeight);
			} else if (!cellGUIAttr.isPrintContent()) {//默认内容可见
				value = "";
			}
		}

		// When HTML was turned into a picture, value is an image, and createRtfCell's image branch
		// is used instead of the HTML paragraph.
		RtfCell cell = createRtfCell(value, style, cellWidth, cellHeight, cellGUIAttr.isShowAsHTML(), paragraph);

		// Row span, column span and the style are applied after the cell is built, because they
		// need the row-height list and the print flags.
		dealWithRTFCellSpan(cell, ce, rowHeightList, cellGUIAttr, style, value);
		return cell;
	}

	/**
	 * Images become picture cells; non-HTML values become formatted text paragraphs. HTML values
	 * reuse the prepared rich-text paragraph with its leading set to zero.
	 */
	private RtfCell createRtfCell(Object value, Style style, int cellWidth, int cellHeight, boolean isShowAsHTML, Paragraph paragraph) throws Exception {
		RtfCell cell;
		if (value instanceof java.awt.Image) {
			Image imageCellValue = createRTFImageCellValue(value, style, cellWidth, cellHeight);
			cell = new RtfCell(imageCellValue);
		} else if (!isShowAsHTML) {
			Paragraph para = new Paragraph(getCellText(value, style), frFont2RTFFont(style.getFRFont()));
			cell = processStringCell(value, style, para);
		} else {
			paragraph.setLeading(0);
			cell = new RtfCell(paragraph);
		}
		return cell;
	}

	/**
	 * The painter draws into a transparent ARGB image the exact size of the merged cell, at 96
	 * dpi.
	 */
	private BufferedImage createImageFromPainter(int cellWidth, int cellHeight, Style style, Painter painter) {
		BufferedImage gc = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = gc.createGraphics();
		painter.paint(g2d, cellWidth, cellHeight, 96, style);
		g2d.dispose();
		return gc;
	}

	private String getCellText(Object value, Style style) {
		// A formula cell is shown by its computed result, not by the formula itself.
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}
		String textFormat = "";
		String is = Style.valueToText(value, style.getFormat());
		// Literal backslash-r sequences and real carriage returns are removed. Literal backslash-n
		// sequences become real line breaks, so text like a\nb shows on two lines.
		if ((is.indexOf("\\r") != -1) || (is.indexOf("\r") != -1)) {
			is = is.replaceAll("\\\\r", "");
			is = is.replaceAll("\r", "");
		}
		is = is.replaceAll("\\\\n", "\n");
		return is;
	}

	private Paragraph html2Paragraph(String htmlText, Style parentStyle) {

		Paragraph paragraph = new Paragraph();
		if (StringUtils.isEmpty(htmlText)) {
			return paragraph;
		}
		Chunk[] chunks = RichTextConverter.html2ChunkArray(htmlText, parentStyle);
		int chunksLen = chunks.length;

		// Non-empty HTML that yields no chunks throws, which the caller catches and treats as a
		// signal to rasterize.
		if (chunksLen == 0) {
			throw new UnsupportedOperationException();
		} else {
			for (int i = 0; i < chunksLen; i++) {
				paragraph.add(chunks[i]);
			}
		}
		return paragraph;
	}

	private RtfCell processStringCell(Object value, Style style, Paragraph paragraph) throws Exception {
		// 右对齐时缩进右边距, 否则缩进左边距
		if (BaseUtils.getAlignment4Horizontal(style, value) == 4) {
			paragraph.setIndentationRight(style.getPaddingRight() * PADDING_ARG / 27);
		} else {
			paragraph.setIndentationLeft(style.getPaddingLeft() * PADDING_ARG / 27);
		}

		// Spacing before and after each paragraph is half of the style's value.
		paragraph.setSpacingBefore(style.getSpacingBefore() * SPACING_ARG);// 行前面留出空
		paragraph.setSpacingAfter(style.getSpacingAfter() * SPACING_ARG);// 行后留出空

		// Leading is the negated sum of font size times 1.2 and the line spacing; a 10 pt font
		// with no extra spacing gives -12.
		paragraph.setLeading(-(style.getFRFont().getSize2D() * LEADING_ARG + style.getLineSpacing()));

		return new RtfCell(paragraph);
	}

	private void dealWithRTFCellSpan(RtfCell cell, CellElement ce, DynamicUnitList rowHeightList, CellGUIAttr
			cellAttr, Style style, Object value) {
		if (cell != null) {
			int rowSpan = ce.getRowSpan();
			// 隐藏的行不计入rowspan
			for (int i = ce.getRow(); i < ce.getRow() + ce.getRowSpan(); i++) {
				if (rowHeightList.get(i).equal_zero()) {
					rowSpan--;
				}
			}
			cell.setColspan(ce.getColumnSpan());
			cell.setRowspan(rowSpan);
			// Background, borders and alignment are applied only when the background is set to
			// print.
			if (cellAttr.isPrintBackground()) {
				applyStyleToRtfCell(cell, style, value);
			}
		}
	}

	private boolean checkShowAsImage(CellGUIAttr cellAttr, Style style) {
		// Any one of these settings sends the cell through createCellImage as a picture instead of
		// text.
		return cellAttr.isShowAsImage() || style.getVerticalText() == 1 || style.getFRFont().isSubscript()
				|| style.getFRFont().isSuperscript() || style.getFRFont().isStrikethrough()
				|| style.getFRFont().getUnderline() > 1 || style.getRotation() != 0
				|| style.getTextStyle() != 0 || style.getBackground() != null;
	}

	private java.awt.Image createCellImage(Style style, Object value, int cellWidth, int cellHeight) {
		BufferedImage gc = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight);
		Graphics2D g2d = gc.createGraphics();
		// The drawing height is reduced by the underline value before the background and content
		// are painted at 96 dpi.
		int h = cellHeight - style.getFRFont().getUnderline();
		Rectangle rect = new Rectangle(0, 0, cellWidth, h);
		if (style.getBackground() != null) {
			Style.paintBackground(g2d, style, cellWidth, h);
		}
		Style.paintContent(g2d, value, style, cellWidth, h, 96);
		g2d.dispose();
		return gc;
	}

	private Image createRTFImageCellValue(Object value, Style style, int cellWidth, int cellHeight) throws Exception {
		ByteArrayOutputStream fi = new ByteArrayOutputStream();
		java.awt.Image img = (java.awt.Image) value;
		// The image layout option decides how the picture is fitted to the cell before it is drawn
		// with the style's horizontal and vertical alignment.
		int option = CoreGraphHelper.changeImageLayout4Draw(img, style.getImageLayout(), cellWidth, cellHeight);
		BufferedImage gc = CoreGraphHelper.createBufferedImage(cellWidth, cellHeight);
		Graphics2D g2d = gc.createGraphics();

		GraphHelper.paintImage(g2d, cellWidth, cellHeight, img, option, style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
		g2d.dispose();
		GeneralUtils.writeImage(gc, "png", fi);
		Image imageCellValue = Image.getInstance(fi.toByteArray());
		// 像素(96dpi)转为磅(72dpi)
		imageCellValue.scaleAbsolute(cellWidth * 72F / 96F, cellHeight * 72F / 96F);
		return imageCellValue;
	}

	private void applyStyleToRtfCell(RtfCell cell, Style style, Object value) {
		Background background = style.getBackground();
		// White is the fallback color for sides without a border when the background is not a
		// plain color.
		Color cellColor = Color.white;
		if (background instanceof ColorBackground) {
			cell.setBackgroundColor(((ColorBackground) background).getColor());
			cellColor = ((ColorBackground) background).getColor();
		}
		applyBorderToRTF(cellColor, style, cell);
		applyAlignmentToRTF(style, value, cell);
	}

	private void applyAlignmentToRTF(Style style, Object value, RtfCell cell) {
		int halign = BaseUtils.getAlignment4Horizontal(style, value);
		// Codes 2, 0 and 4 map to left, center and right; any other code leaves the cell's
		// alignment as it was. Vertical codes 1, 0 and 3 map to top, middle and bottom.
		if (halign == 2) {
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		} else if (halign == 0) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		} else if (halign == 4) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		}
		int valign = style.getVerticalAlignment();
		if (valign == 1) {
			cell.setVerticalAlignment(Element.ALIGN_TOP);
		} else if (valign == 0) {
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		} else if (valign == 3) {
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		}

	}

	//边框跟office的word在界面上看起来还是有差别
	private void applyBorderToRTF(Color cellColor, Style style, RtfCell cell) {
		RtfBorderGroup borderGroup = new RtfBorderGroup();
		// A side with border style 0 still gets a 0.5 pt single line in the cell color, which
		// makes it blend with the background. Other styles take their width from the line style
		// and their own color.
		if (style.getBorderTop() != 0) {
			borderGroup.addBorder(Rectangle.TOP, frBorder2RTFBorder(style.getBorderTop()),
					GraphHelper.getLineStyleSize(style.getBorderTop()),
					style.getBorderTopColor());
		} else {
			borderGroup.addBorder(Rectangle.TOP, RtfBorder.BORDER_SINGLE, (float) 0.5, cellColor);
		}
		if (style.getBorderLeft() != 0) {
			borderGroup.addBorder(Rectangle.LEFT, frBorder2RTFBorder(style.getBorderLeft()),
					GraphHelper.getLineStyleSize(style.getBorderLeft()), style.getBorderLeftColor());
		} else {
			borderGroup.addBorder(Rectangle.LEFT, RtfBorder.BORDER_SINGLE, (float) 0.5, cellColor);
		}
		if (style.getBorderBottom() != 0) {
			borderGroup.addBorder(Rectangle.BOTTOM, frBorder2RTFBorder(style.getBorderBottom()),
					GraphHelper.getLineStyleSize(style.getBorderBottom()), style.getBorderBottomColor());
		} else {
			borderGroup.addBorder(Rectangle.BOTTOM, RtfBorder.BORDER_SINGLE, (float) 0.5, cellColor);
		}
		if (style.getBorderRight() != 0) {
			borderGroup.addBorder(Rectangle.RIGHT, frBorder2RTFBorder(style.getBorderRight()),
					GraphHelper.getLineStyleSize(style.getBorderRight()), style.getBorderRightColor());
		} else {
			borderGroup.addBorder(Rectangle.RIGHT, RtfBorder.BORDER_SINGLE, (float) 0.5, cellColor);
		}
		cell.setBorders(borderGroup);
	}

	// 这些边框可能支持度不高, 先这样处理一下吧
	private int frBorder2RTFBorder(int frBorder) {
		// Codes without a case, such as 2, fall back to a single line.
		switch (frBorder) {
			case 0:
				return RtfBorder.BORDER_NONE;
			case 1:
				return RtfBorder.BORDER_SINGLE;
			case 3:
				return RtfBorder.BORDER_DASHED;
			case 4:
				return RtfBorder.BORDER_DOTTED;
			case 5:
				return RtfBorder.BORDER_SINGLE;
			case 6:
				return RtfBorder.BORDER_DOUBLE;
			case 7:
				return RtfBorder.BORDER_DOTTED;
			case 9:
				return RtfBorder.BORDER_DOT_DASH;
			case 11:
				return RtfBorder.BORDER_DOT_DOT_DASH;
			case 14:
				return RtfBorder.BORDER_DASHED;
			case 15:
				return RtfBorder.BORDER_DOUBLE;
		}
		return RtfBorder.BORDER_SINGLE;

	}

	private Font frFont2RTFFont(FRFont srcFont) {
		int reportStyle = srcFont.getStyle();
		int rtfStyle;
		// Bold and italic map directly. Shadow, strikethrough and any underline value other than 0
		// are added as flags on top of the base style.
		switch (reportStyle) {
			case FRFont.PLAIN:
				rtfStyle = Font.NORMAL;
				break;
			case FRFont.BOLD:
				rtfStyle = Font.BOLD;
				break;
			case FRFont.ITALIC:
				rtfStyle = Font.ITALIC;
				break;
			case FRFont.BOLD | FRFont.ITALIC:
				rtfStyle = Font.BOLDITALIC;
				break;
			default:
				rtfStyle = Font.NORMAL;
				break;
		}
		if (srcFont.isShadow()) {
			rtfStyle += RtfFont.STYLE_SHADOW;
		}
		if (srcFont.isStrikethrough()) {
			rtfStyle += Font.STRIKETHRU;
		}
		if (srcFont.getUnderline() != 0) {
			rtfStyle += Font.UNDERLINE;
		}
		String name = srcFont.getFamily();
		int charset = 0;
		// 将字体名按gb18030编码转为iso-8859-1字符串
		try {
			// The GB18030 bytes of the family name are carried one byte per character. The charset
			// is set only if the encoding step succeeds; otherwise it stays 0 and the original
			// name is kept.
			name = new String(name.getBytes("gb18030"), "iso-8859-1");
			charset = DEFAULT_CHARSET;
		} catch (UnsupportedEncodingException e) {
		}
		return new RtfFont(name, srcFont.getSize2D(), rtfStyle, srcFont.getForeground(), charset);
	}

}
