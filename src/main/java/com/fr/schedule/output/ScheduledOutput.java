/*
 * Holds one scheduled-output setting, maps it to the fr_schedule_output table through
 * OBJECT_MAPPER, and converts it to and from JSON and XML. At run time, exportReportFiles and
 * exportAnalyReportFiles write the report into a directory. They write a .cpr file first and may
 * register it as a FileEntry under folderEntryId, linked to this output's id. The dealWith helpers
 * then write each format that outputFileFormat enables and save those entries with parent id -1.
 * Every file written is collected into one list, in write order, for the caller. All persistence
 * goes through fresh ScheduleContext DAO sessions, and saved entries are also put into EntryCache.
 */
package com.fr.schedule.output;

import com.fr.base.ExcelUtils;
import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduledOutput implements XMLable {

    /**
     * Element name that writeXML opens around the baseFileName and description attributes and the
     * nested repository and format children.
     */
    public static final String XML_TAG = "ScheduleOutput";

    public static final String TABLE_NAME = "fr_schedule_output";

    /**
     * Parent id given to every excel, pdf, word and png FileEntry, so those entries are not put
     * under the configured folder. The same value, -1, is the folderEntryId default, which the
     * export methods treat as having no folder for the .cpr entry.
     */
    public static final long HIDE_FILEENTRY_PARENTID = -1;

    private static FRLogger log = FRLogger.getLogger();

    // 对象表映射定义
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            ScheduledOutput.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("baseFileName", Types.VARCHAR, "base_name", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("isCreateCPRByUsername", Types.BOOLEAN, "isCreateCPRByUsername", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("isSendEmailByUsername", Types.BOOLEAN, "isSendEmailByUsername", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("usernames", Types.VARCHAR, "usernames", new ColumnSize(1023), true),
                    new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper() {

                        // Turns the integer "format" column into an OutputFileFormat. A null
                        // column gives a default OutputFileFormat; otherwise the number's int
                        // value is passed to setFormat, so a stored 3 becomes an object whose
                        // format is 3.
                        public Object value2Field(Object param) {
                            if (param == null) {
                                return new OutputFileFormat();
                            }
                            OutputFileFormat fileFormat = new OutputFileFormat();
                            fileFormat.setFormat(((Number) param).intValue());
                            return fileFormat;
                        }

                        // Reads the private "format" field by reflection to get the column value.
                        // A null object stores the default object's format. If reflection throws,
                        // the error is logged and null is returned, so the column receives null.
                        public Object field2Value(Object fieldVal) {
                            if (fieldVal == null) {
                                return new Integer(new OutputFileFormat().getFormat());
                            }
                            try {
                                return StableUtils.getPrivateFieldValue(fieldVal, "format");
                            } catch (Exception e) {
                                ScheduleLogUtils.error(e);
                            }
                            return null;
                        }
                    }),
                    new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.BIGINT, "listId", new ColumnSize(20), true)
            },
            0
    );
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until a value is set. exportReportFiles passes it into ScheduleLinkOutput, and
     * setOutputFileActionList deletes stored actions whenever it is not 0.
     */
    private long id = -1;
    private String baseFileName;
    private String description;
    /**
     * -1 means no folder: the .cpr entry is neither saved nor linked, and createJSONConfig leaves
     * the key out.
     */
    private long folderEntryId = -1;
    private OutputFileFormat outputFileFormat;
    /**
     * Null means no actions: createJSONConfig omits the list and dealWithOutputFiles finds no
     * email notification, so no png is written.
     */
    private FileActionList outputFileActionList = null;
    private boolean isCreateCPRByUsername;
    private boolean isSendEmailByUsername;
    /**
     * Stored in a column of up to 1023 characters; it is carried through JSON but not read by the
     * export code here.
     */
    private String usernames = "";
    /**
     * Not mapped by OBJECT_MAPPER; it takes part only in XML, equals and clone.
     */
    private FileRepository fileRepository = new FileRepository();

    public ScheduledOutput() {
    }

    /**
     * Leaves id and folderEntryId at -1, both username flags false and usernames empty.
     */
    public ScheduledOutput(String baseFileName, String description,
                           FileRepository fileRepository, OutputFileFormat outputFileFormat, FileActionList outputFileActionList) {
        this.baseFileName = baseFileName;
        this.description = description;
        this.fileRepository = fileRepository;
        this.outputFileFormat = outputFileFormat;
        this.outputFileActionList = outputFileActionList;
    }

    /**
     * outputFileFormat must be set, since its createJSONConfig is called without a null check.
     * Keys mirror the ones analyzeJSON reads back.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("baseFileName", getBaseFileName());
        jo.put("description", getDescription());
        jo.put("isCreateCPRByUsername", isCreateCPRByUsername);
        jo.put("isSendEmailByUsername", isSendEmailByUsername);
        jo.put("usernames", usernames);
        // Written as a string with a leading "0", so a folder id of 42 is sent as "042". It is
        // omitted entirely while the id is -1.
        if (getFolderEntryId() > -1) {
            jo.put("folderEntryId", "0" + getFolderEntryId());
        }
        jo.put("outputFileFormat", getOutputFileFormat().createJSONConfig());

        if (getOutputFileActionList() != null) {
            // Rebuilds the list from the action list's typed getters before iterating, so the JSON
            // follows those getters. Each action is keyed by its JSON tag, so an action whose tag
            // repeats replaces the earlier one.
            synFileActionList();
            JSONObject outputFileActionListJO = new JSONObject();
            for (int i = 0, size = getOutputFileActionList().size(); i < size; i++) {
                OutputFileAction outputFileAction = (OutputFileAction) getOutputFileActionList().get(i);
                outputFileActionListJO.put(outputFileAction.getJsonTag(), outputFileAction.createJSONConfig());
            }
            jo.put("outputFileActionList", outputFileActionListJO);
        }

        return jo;
    }

    /**
     * Returns null for an empty object, or when a required key (baseFileName, description, the two
     * flags, usernames, outputFileFormat) is missing, because the JSONException is logged and
     * swallowed. With an "id" key the stored instance is loaded and its fields are overwritten;
     * without one a new instance with id -1 is filled.
     */
    public static ScheduledOutput analyzeJSON(JSONObject jo) {
        try {
            if (jo.length() == 0) {
                return null;
            }
            ScheduledOutput so;
            if (jo.has("id")) {
                long id = jo.getLong("id");
                so = (ScheduledOutput) ScheduleContext.createDAOSession().load(ScheduledOutput.class, id);
            } else {
                so = new ScheduledOutput();
            }

            String baseFileName = jo.getString("baseFileName");
            String description = jo.getString("description");
            boolean isCreateCPRByUsername = jo.getBoolean("isCreateCPRByUsername");
            String usernames = jo.getString("usernames");
            boolean isSendEmailByUsername = jo.getBoolean("isSendEmailByUsername");
            // A missing folderEntryId keeps -1, which export treats as having no folder.
            long folderEntryId = -1;
            if (jo.has("folderEntryId")) {
                folderEntryId = jo.getLong("folderEntryId");
            }
            OutputFileFormat outputFileFormat = OutputFileFormat.analyzeJSON(jo.getJSONObject("outputFileFormat"));
            // A new list is always built, even when the key is absent, so the stored actions are
            // replaced by an empty list in that case.
            FileActionList outputFileActionList = new FileActionList();
            if (jo.has("outputFileActionList")) {
                analysisOutputFileList(jo, outputFileActionList);
            }

            so.setBaseFileName(baseFileName);
            so.setDescription(description);
            so.setFolderEntryId(folderEntryId);
            so.setOutputFileFormat(outputFileFormat);
            // Must run on the loaded instance before the new list is kept, because the setter
            // deletes the stored rows of the actions it is replacing.
            so.setOutputFileActionList(outputFileActionList);
            so.setCreateCPRByUsername(isCreateCPRByUsername);
            so.setSendEmailByUsername(isSendEmailByUsername);
            so.setUsernames(usernames);

            return so;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
        }
        return null;
    }

    /**
     * Tries each known action type in a fixed order: email, FTP, print, class output, then push. A
     * fresh prototype of each type parses its own sub-object, so types whose tag is absent add
     * nothing.
     */
    private static void analysisOutputFileList(JSONObject jo, FileActionList fileList) throws JSONException {
        EmailNotification edmail = new EmailNotification();
        FTPTransmission tran = new FTPTransmission();
        PrintRWorkbookAction prw = new PrintRWorkbookAction();
        ClassOutputFileAction classOutFile = new ClassOutputFileAction();
        PushOutputFileAction pushOutputAction = new PushOutputFileAction();

        JSONObject outputFileActionListJO = jo.getJSONObject("outputFileActionList");
        dealWithOutputFileAction(outputFileActionListJO, edmail, fileList);
        dealWithOutputFileAction(outputFileActionListJO, tran, fileList);
        dealWithOutputFileAction(outputFileActionListJO, prw, fileList);
        dealWithOutputFileAction(outputFileActionListJO, classOutFile, fileList);
        dealWithOutputFileAction(outputFileActionListJO, pushOutputAction, fileList);
    }

    /**
     * Adds whatever the prototype's analyzeJSON returns for the sub-object under the action's tag;
     * a missing tag leaves the list unchanged.
     */
    private static void dealWithOutputFileAction(JSONObject jo, OutputFileAction action, FileActionList fileList) throws JSONException {
        String tag = action.getJsonTag();
        if (jo.has(tag)) {
            fileList.addFileAction(action.analyzeJSON(jo.getJSONObject(tag)));
        }
    }

    /**
     * Returns an empty array when no format is set. Otherwise it writes the .cpr first, casting wb
     * to PageRWorkBook, so any other workbook type raises ClassCastException. The returned array
     * lists files in write order: cpr, then excel, pdf, word and png as enabled.
     */
    public File[] exportReportFiles(PageWorkBook wb, String prefix, File file) throws Exception {
        if (outputFileFormat == null) {
            return new File[0];
        }

        // This rendering becomes the entry's display name. The file on disk instead uses renderTpl
        // followed by fileNameForWindows, so the two names can differ.
        String baseName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        List needMailFileList = new ArrayList();
        // cpr
        File cpr = generateUnExsitFile(file, prefix, ".cpr", fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName())));
        // The stream is closed in finally even when export throws; the exception still propagates
        // and stops the remaining formats.
        OutputStream cprOut = new FileOutputStream(cpr);
        try {
            ((PageRWorkBook) wb).export(cprOut);
            cprOut.flush();
        } finally {
            cprOut.close();
        }
        needMailFileList.add(cpr);

        // Display name is the rendered base name plus ".cpr", and the path is the file just
        // written.
        FileEntry entry = new FileEntry(baseName + ".cpr", description, cpr.getAbsolutePath());

        entry.setParentId(folderEntryId);
        // Must run before saveOrUpdate. It copies the id of an entry with the same name and
        // folder, so the row is updated rather than duplicated on each run.
        checkCPRExsists(entry);
        // The link and the cache entry are made only when a folder is configured and the save
        // reports success; with -1 the .cpr is only returned, not registered.
        if (folderEntryId != -1 && ScheduleContext.createDAOSession().saveOrUpdate(entry)) {
            ScheduleLinkOutput linkOutput = new ScheduleLinkOutput(id, entry.getId());
            ScheduleContext.createDAOSession().saveOrUpdate(linkOutput);
            EntryCache.cache(entry);
        }

        // Appends the other formats to the same list, so the .cpr stays first.
        dealWithOutputFiles(wb, prefix, file, needMailFileList);

        return (File[]) needMailFileList.toArray(new File[needMailFileList.size()]);
    }

    /**
     * Looks up entries by displayName and parentId. When several match, the id of the last one in
     * the returned list is used; with no match the entry keeps its own id.
     */
    private void checkCPRExsists(FileEntry entry) {
        Map filterMap = new HashMap();
        filterMap.put("displayName", entry.getDisplayName());
        filterMap.put("parentId", new Long(entry.getParentId()));
        List entrys = ScheduleContext.createDAOSession().listByFieldValues(FileEntry.class, filterMap);
        if (entrys.size() > 0) {
            entry.setId(((FileEntry) entrys.get(entrys.size() - 1)).getId());
        }

    }

    /**
     * Each format is written only if its flag in outputFileFormat is set, independently of the
     * others. Entries get parent id -1 and no ScheduleLinkOutput, unlike the .cpr.
     */
    private void dealWithOutputFiles(PageWorkBook wb, String prefix, File file, List needMailFileList) throws Exception {
        String baseName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        FileEntry newFileEntry;
        String exportBaseFileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
        // excel
        if (outputFileFormat.isConvertToExcel()) {
            // The extension depends on whether the POI jar is present: ".xlsx" if it is, ".xls" if
            // not. The word branch chooses between ".docx" and ".doc" the same way.
            String extension = ExcelUtils.checkPOIJarExist() ? ".xlsx" : ".xls";
            File excel = generateUnExsitFile(file, prefix, extension, exportBaseFileName);
            OutputStream excelOut = new FileOutputStream(excel);
            try {
                new ExcelExporter().export(excelOut, wb);
                excelOut.flush();
            } finally {
                excelOut.close();
            }
            needMailFileList.add(excel);

            // Display name uses the rendered base name with the chosen extension, while the file
            // on disk may have received a generated name if the first choice was taken.
            newFileEntry = new FileEntry(baseName + extension, description, excel.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }

        // pdf
        if (outputFileFormat.isConvertToPdf()) {
            File pdf = generateUnExsitFile(file, prefix, ".pdf", exportBaseFileName);
            OutputStream pdfOut = new FileOutputStream(pdf);
            try {
                new PDFExporter().export(pdfOut, wb);
                pdfOut.flush();
            } finally {
                pdfOut.close();
            }
            needMailFileList.add(pdf);

            newFileEntry = new FileEntry(baseName + ".pdf", description, pdf.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }

        // word
        if (outputFileFormat.isConvertToWord()) {
            String extension = ExcelUtils.checkPOIJarExist() ? ".docx" : ".doc";
            File word = generateUnExsitFile(file, prefix, extension, exportBaseFileName);
            OutputStream wordOut = new FileOutputStream(word);
            try {
                new WordExporter().export(wordOut, wb);
                wordOut.flush();
            } finally {
                wordOut.close();
            }
            needMailFileList.add(word);

            newFileEntry = new FileEntry(baseName + extension, description, word.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }

        // A png preview is written only when the action list holds an email notification whose
        // canPreviewAttach is true.
        EmailNotification notify = null;
        if (outputFileActionList != null) {
            notify = outputFileActionList.getEmailNotification();
        }
        if (notify != null && notify.getCanPreviewAttach()) {
            File image = generateUnExsitFile(file, prefix, ".png", exportBaseFileName);
            OutputStream imageOut = new FileOutputStream(image);
            try {
                // Renders the workbook to png with the same directory and naming rules as the
                // other formats.
                new ImageExporter("png").export(imageOut, wb);
                imageOut.flush();
            } finally {
                imageOut.close();
            }
            needMailFileList.add(image);

            newFileEntry = new FileEntry(baseName + ".png", description, image.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }


    }

    /**
     * Same flow as exportReportFiles for AnalyWorkBook, casting to AnalyRWorkBook. No lookup of an
     * existing entry is made before saving, so the .cpr entry is saved as built, with its own id.
     */
    public File[] exportAnalyReportFiles(AnalyWorkBook wb, String prefix, File file) throws Exception {
        if (outputFileFormat == null) {
            return new File[0];
        }

        String baseName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        List needMailFileList = new ArrayList();
        // cpr
        File cpr = generateUnExsitFile(file, prefix, ".cpr", fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName())));
        OutputStream cprOut = new FileOutputStream(cpr);
        try {
            ((AnalyRWorkBook) wb).export(cprOut);
            cprOut.flush();
        } finally {
            cprOut.close();
        }
        needMailFileList.add(cpr);

        FileEntry entry = new FileEntry(baseName + ".cpr", description, cpr.getAbsolutePath());
        // The parent is set even when it is -1, but the save and link below run only for a real
        // folder.
        entry.setParentId(folderEntryId);
        if (folderEntryId != -1 && ScheduleContext.createDAOSession().saveOrUpdate(entry)) {
            ScheduleLinkOutput linkOutput = new ScheduleLinkOutput(id, entry.getId());
            ScheduleContext.createDAOSession().saveOrUpdate(linkOutput);
            EntryCache.cache(entry);
        }

        dealWithAnalyOutputFiles(wb, prefix, file, needMailFileList);

        return (File[]) needMailFileList.toArray(new File[needMailFileList.size()]);
    }

    /**
     * Writes only excel, pdf and word, each gated by its flag, and registers each with parent id
     * -1. No png preview step exists here.
     */
    private void dealWithAnalyOutputFiles(AnalyWorkBook wb, String prefix, File file, List needMailFileList) throws Exception {
        String baseName = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        File newFile;
        FileEntry newFileEntry;
        String exportBaseFileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
        // excel
        if (outputFileFormat.isConvertToExcel()) {
            // ".xlsx" when the POI jar is present, otherwise ".xls".
            String extension = ExcelUtils.checkPOIJarExist() ? ".xlsx" : ".xls";
            newFile = generateUnExsitFile(file, prefix, extension, exportBaseFileName);
            OutputStream out = new FileOutputStream(newFile);
            try {
                ExcelExporter exporter = new ExcelExporter();
                exporter.export(out, wb);
                out.flush();
            } finally {
                out.close();
            }
            needMailFileList.add(newFile);

            newFileEntry = new FileEntry(baseName + extension, description, newFile.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }

        // pdf
        if (outputFileFormat.isConvertToPdf()) {
            newFile = generateUnExsitFile(file, prefix, ".pdf", exportBaseFileName);
            OutputStream out = new FileOutputStream(newFile);
            try {
                PDFExporter exporter = new PDFExporter();
                exporter.export(out, wb);
                out.flush();
            } finally {
                out.close();
            }
            needMailFileList.add(newFile);

            newFileEntry = new FileEntry(baseName + ".pdf", description, newFile.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }

        // word
        if (outputFileFormat.isConvertToWord()) {
            // ".docx" when the POI jar is present, otherwise ".doc".
            String extension = ExcelUtils.checkPOIJarExist() ? ".docx" : ".doc";
            newFile = generateUnExsitFile(file, prefix, extension, exportBaseFileName);
            OutputStream out = new FileOutputStream(newFile);
            try {
                WordExporter exporter = new WordExporter();
                exporter.export(out, wb);
                out.flush();
            } finally {
                out.close();
            }
            needMailFileList.add(newFile);

            newFileEntry = new FileEntry(baseName + extension, description, newFile.getAbsolutePath());
            newFileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(newFileEntry)) {
                EntryCache.cache(newFileEntry);
            }
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setBaseFileName(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    public String getBaseFileName() {
        return baseFileName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFolderEntryId(long folderEntryId) {
        this.folderEntryId = folderEntryId;
    }

    public long getFolderEntryId() {
        return folderEntryId;
    }

    public void setFileRepository(FileRepository fileRepository) {
        this.fileRepository = fileRepository;
    }

    public FileRepository getFileRepository() {
        return fileRepository;
    }

    public void setOutputFileFormat(OutputFileFormat outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    public OutputFileFormat getOutputFileFormat() {
        return outputFileFormat;
    }


    /**
     * Before replacing the list, it deletes by primary key every stored email, FTP, print and
     * class-output action in the current list. Actions of other types are not deleted. The guard
     * compares id with 0, so an unsaved instance with id -1 also runs the deletes. Passing the
     * list already held still deletes its rows.
     */
    public void setOutputFileActionList(FileActionList outputFileActionList) {
        if (id != 0L && this.outputFileActionList != null) {
            for (int i = 0, size = this.outputFileActionList.size(); i < size; i++) {
                if (this.outputFileActionList.get(i) instanceof EmailNotification) {
                    EmailNotification emailNotification = (EmailNotification) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(EmailNotification.class, emailNotification.getId());
                } else if (this.outputFileActionList.get(i) instanceof FTPTransmission) {
                    FTPTransmission transmission = (FTPTransmission) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(FTPTransmission.class, transmission.getId());
                } else if (this.outputFileActionList.get(i) instanceof PrintRWorkbookAction) {
                    PrintRWorkbookAction print = (PrintRWorkbookAction) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(PrintRWorkbookAction.class, print.getId());
                } else if (this.outputFileActionList.get(i) instanceof ClassOutputFileAction) {
                    ClassOutputFileAction classAction = (ClassOutputFileAction) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(ClassOutputFileAction.class, classAction.getId());
                }
            }
        }
        // Assigned after the deletes, so the old list is still reachable while they run.
        this.outputFileActionList = outputFileActionList;
    }

    public FileActionList getOutputFileActionList() {
        return outputFileActionList;
    }

    /**
     * Clears the list, then re-adds each action returned by the typed getters, in the order email,
     * FTP, class output, print, push. Null getters add nothing, so after this call the list holds
     * only those actions.
     */
    public void synFileActionList() {
        if (outputFileActionList != null) {
            outputFileActionList.clear();
            if (outputFileActionList.getEmailNotification() != null) {
                outputFileActionList.add(outputFileActionList.getEmailNotification());
            }
            if (outputFileActionList.getFtpTransmission() != null) {
                outputFileActionList.add(outputFileActionList.getFtpTransmission());
            }
            if (outputFileActionList.getClassOutputFileAction() != null) {
                outputFileActionList.add(outputFileActionList.getClassOutputFileAction());
            }
            if (outputFileActionList.getPrintRWorkbookAction() != null) {
                outputFileActionList.add(outputFileActionList.getPrintRWorkbookAction());
            }
            if (outputFileActionList.getPushOutputFileAction() != null) {
                outputFileActionList.add(outputFileActionList.getPushOutputFileAction());
            }
        }
    }

    /**
     * Tries dir/base+extension first. While that name exists, it tries
     * prefix_timestamp_n+extension, where n is random in 0..999; for example
     * "r_<timestamp>_417.pdf" when "Sales.pdf" is taken. The file itself is created later by
     * FileOutputStream.
     */
    private static File generateUnExsitFile(File file, String prefix, String extension, String exportBaseFileName) {
        File newFile = new File(file, exportBaseFileName + extension);
        while (newFile.exists()) {
            newFile = new File(file, prefix + "_" + DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + ScheduleConstants.RANDOM.nextInt(1000) + extension);
        }
        return newFile;
    }

    /**
     * Attributes set a field only when present, so missing ones keep their current values. Of the
     * child nodes, only FileRepository and OutputFileFormat are read; id, folder, flags, usernames
     * and actions are not stored in XML.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = null;
            if ((tmp = reader.getAttrAsString("baseFileName", null)) != null) {
                this.setBaseFileName(tmp);
            }
            if ((tmp = reader.getAttrAsString("description", null)) != null) {
                this.setDescription(tmp);
            }
        } else if (reader.isChildNode()) {
            // Replaces the repository with a newly read one instead of merging into the existing
            // one.
            if ("FileRepository".equals(reader.getTagName())) {
                this.fileRepository = (FileRepository) reader.readXMLObject(new FileRepository());

            } else if ("OutputFileFormat".equals(reader.getTagName())) {
                this.outputFileFormat = (OutputFileFormat) reader.readXMLObject(new OutputFileFormat());

            }
        }
    }

    /**
     * Nested elements are written only when non-null, which matches what readXML can read back.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("baseFileName", baseFileName)
                .attr("description", description);
        if (fileRepository != null) {
            fileRepository.writeXML(writer);
        }
        if (outputFileFormat != null) {
            outputFileFormat.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Compares only name, description, repository, format and action list; id, folder, flags and
     * usernames do not affect equality.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduledOutput)) {
            return false;
        }
        ScheduledOutput other = (ScheduledOutput) obj;
        return ComparatorUtils.equals(baseFileName, other.baseFileName)
                && ComparatorUtils.equals(description, other.description)
                && ComparatorUtils.equals(fileRepository, other.fileRepository)
                && ComparatorUtils.equals(outputFileFormat, other.outputFileFormat)
                && ComparatorUtils.equals(outputFileActionList, other.outputFileActionList)
                ;
    }

    /**
     * Copies the repository, format and action list so the clone does not share them. The list is
     * assigned to the field directly, because the setter would delete the stored actions of the
     * list copied by super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        ScheduledOutput out = (ScheduledOutput) super.clone();
        if (fileRepository != null) {
            out.setFileRepository((FileRepository) fileRepository.clone());
        }
        if (outputFileFormat != null) {
            out.setOutputFileFormat((OutputFileFormat) this.outputFileFormat.clone());
        }
        if (outputFileActionList != null) {
            out.outputFileActionList = (FileActionList) outputFileActionList.clone();
        }
        return out;
    }

    /**
     * fileName的window的非法字符去除
     */
    private String fileNameForWindows(String fileName) {
        // replaceAll takes a regex, hence the escaped *, \, ?, |. A colon becomes a full-width
        // colon, and the other reserved characters are removed, so "a/b:c?" becomes "ab：c". A null
        // name throws NullPointerException.
        fileName = fileName.replaceAll(":", "：").replaceAll("\\*", "").replaceAll("\"", "")
                .replaceAll("/", "").replaceAll("\\\\", "").replaceAll(">", "").replaceAll("<", "").replaceAll("\\?", "")
                .replaceAll("\\|", "");
        return fileName;
    }

    /**
     * Persisted and sent through JSON only; the export methods here do not read it.
     */
    public String getUsernames() {
        return usernames;
    }

    public void setUsernames(String usernames) {
        this.usernames = usernames;
    }

    public boolean isSendEmailByUsername() {
        return isSendEmailByUsername;
    }

    public void setSendEmailByUsername(boolean isSendEmailByUsername) {
        this.isSendEmailByUsername = isSendEmailByUsername;
    }

    /**
     * Like isSendEmailByUsername, it is only stored and sent through JSON by this class; the
     * export methods ignore it.
     */
    public boolean isCreateCPRByUsername() {
        return isCreateCPRByUsername;
    }

    public void setCreateCPRByUsername(boolean isCreateCPRByUsername) {
        this.isCreateCPRByUsername = isCreateCPRByUsername;
    }

}
