package com.fr.general;

/**
 * The kinds of execution, export and print that the server's log records.
 */
public class DeclareRecordType {

    public static final DeclareRecordType EXECUTE_TYPE_FORM = new DeclareRecordType("form");
    public static final DeclareRecordType EXPORT_TYPE_PDF = new DeclareRecordType("pdf");
    public static final DeclareRecordType EXPORT_TYPE_WORD = new DeclareRecordType("doc");
    public static final DeclareRecordType EXPORT_TYPE_SVG = new DeclareRecordType("svg");
    public static final DeclareRecordType EXPORT_TYPE_CSV = new DeclareRecordType("csv");
    public static final DeclareRecordType EXPORT_TYPE_TEXT = new DeclareRecordType("txt");
    public static final DeclareRecordType EXPORT_TYPE_CPT = new DeclareRecordType("cpt");
    public static final DeclareRecordType EXPORT_TYPE_HTML = new DeclareRecordType("html");
    public static final DeclareRecordType EXPORT_TYPE_WRITE_HTML = new DeclareRecordType("zip");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_ORIGINAL = new DeclareRecordType("excel");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGE = new DeclareRecordType("excel_page");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGESHEET = new DeclareRecordType("excel_sheet");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL_LARGE = new DeclareRecordType("excel_large");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_PNG = new DeclareRecordType("png");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_JPG = new DeclareRecordType("jpg");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_GIF = new DeclareRecordType("gif");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_BMP = new DeclareRecordType("bmp");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE_WBMP = new DeclareRecordType("wbmp");
    public static final DeclareRecordType PRINT_TYPE_PDF = new DeclareRecordType("pdf_print");
    public static final DeclareRecordType PRINT_TYPE_FLASH = new DeclareRecordType("flash_print");

    private final String typeString;

    private DeclareRecordType(String typeString) {
        this.typeString = typeString;
    }

    /**
     * @return the name of the kind; for an export, the extension of its file
     */
    public String getTypeString() {
        return typeString;
    }
}
