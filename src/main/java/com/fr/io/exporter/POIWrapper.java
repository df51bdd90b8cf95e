package com.fr.io.exporter;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * The POI objects an Excel exporter works on, wrapped so that the shared export code takes them alike.
 */
public class POIWrapper {

    private POIWrapper() {
    }

    public interface POIWorkbookAction {
        Object getWorkbook();
    }

    public interface POICellAction {
        Object getCell();
    }

    public interface POIFontAction {
        Object getFont();

        void setFont(Object font);
    }

    public interface POIRichStringAction<T> {
        T getRichString();
    }

    public static class XssfWorkbookWrapper implements POIWorkbookAction {
        private final Workbook workbook;

        public XssfWorkbookWrapper(Workbook workbook) {
            this.workbook = workbook;
        }

        public Object getWorkbook() {
            return workbook;
        }
    }

    public static class XssfCellWrapper implements POICellAction {
        private final Cell cell;

        public XssfCellWrapper(Cell cell) {
            this.cell = cell;
        }

        public Object getCell() {
            return cell;
        }
    }

    public static class XssfFontWrapper implements POIFontAction {
        private Font font;

        public XssfFontWrapper() {
        }

        public XssfFontWrapper(Font font) {
            this.font = font;
        }

        public Object getFont() {
            return font;
        }

        public void setFont(Object font) {
            this.font = (Font) font;
        }
    }

    public static class XssfRichStringWrapper implements POIRichStringAction<XSSFRichTextString> {
        private final XSSFRichTextString richString;

        public XssfRichStringWrapper(XSSFRichTextString richString) {
            this.richString = richString;
        }

        public XSSFRichTextString getRichString() {
            return richString;
        }
    }

    public static class XssfCellStyleWrapper {
        private final CellStyle cellStyle;

        public XssfCellStyleWrapper(CellStyle cellStyle) {
            this.cellStyle = cellStyle;
        }

        public CellStyle getCellStyle() {
            return cellStyle;
        }
    }

    public static class XssfClientAnchorWrapper {
        private final ClientAnchor anchor;

        public XssfClientAnchorWrapper(ClientAnchor anchor) {
            this.anchor = anchor;
        }

        public ClientAnchor getAnchor() {
            return anchor;
        }
    }

    public static class XssfPatriarchWrapper {
        private final Drawing patriarch;

        public XssfPatriarchWrapper(Drawing patriarch) {
            this.patriarch = patriarch;
        }

        public Drawing getPatriarch() {
            return patriarch;
        }
    }

    public static class XssfSheetWrapper {
        private final Sheet sheet;

        public XssfSheetWrapper(Sheet sheet) {
            this.sheet = sheet;
        }

        public Sheet getSheet() {
            return sheet;
        }
    }

    public static class XssfPrintSetupWrapper1 {
        private final PrintSetup printSetup;

        public XssfPrintSetupWrapper1(PrintSetup printSetup) {
            this.printSetup = printSetup;
        }

        public PrintSetup getPrintSetup() {
            return printSetup;
        }
    }

    public static class XssfHeaderWrapper {
        private final Header header;

        public XssfHeaderWrapper(Header header) {
            this.header = header;
        }

        public Header getHeader() {
            return header;
        }
    }

    public static class XssfFooterWrapper {
        private final Footer footer;

        public XssfFooterWrapper(Footer footer) {
            this.footer = footer;
        }

        public Footer getFooter() {
            return footer;
        }
    }

    /**
     * The paper a sheet is exported on: the one given for the sheet, else the sheet's own.
     */
    public static class PaperSettingWrapper {
        private final PaperSettingProvider paperSetting;

        public PaperSettingWrapper(List<PaperSettingProvider> paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
            this.paperSetting = paperSettingList != null && reportIndex < paperSettingList.size() && paperSettingList.get(reportIndex) != null
                    ? paperSettingList.get(reportIndex) : reportSettings.getPaperSetting();
        }

        public Margin getMargin() {
            return paperSetting.getMargin();
        }

        public PaperSize getPaperSize() {
            return paperSetting.getPaperSize();
        }

        public int getOrientation() {
            return paperSetting.getOrientation();
        }
    }
}
