package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The actions of a schedule output, at most one of each kind, kept by their ids; as a list, the actions
 * added to it.
 */
public class FileActionList extends ArrayList {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class, new Table("fr_schedule_actionlist"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CompatiableIDFCMapper(EmailNotification.class, "emailNotification", Types.BIGINT, "emailId", new ColumnSize(10), true),
            new CompatiableIDFCMapper(FTPTransmission.class, "ftpTransmission", Types.BIGINT, "ftpId", new ColumnSize(10), true),
            new CompatiableIDFCMapper(PrintRWorkbookAction.class, "printRWorkbookAction", Types.BIGINT, "printId", new ColumnSize(10), true),
            new CompatiableIDFCMapper(ClassOutputFileAction.class, "classOutputFileAction", Types.BIGINT, "classId", new ColumnSize(10), true),
            new CompatiableIDFCMapper(PushOutputFileAction.class, "pushOutputFileAction", Types.BIGINT, "pushId", new ColumnSize(10), true)
    });

    private long id = -1;
    private EmailNotification emailNotification;
    private FTPTransmission ftpTransmission;
    private PrintRWorkbookAction printRWorkbookAction;
    private ClassOutputFileAction classOutputFileAction;
    private PushOutputFileAction pushOutputFileAction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Adds the action, in the place of its kind.
     */
    public void addFileAction(OutputFileAction action) {
        if (action instanceof EmailNotification) {
            emailNotification = (EmailNotification) action;
        } else if (action instanceof FTPTransmission) {
            ftpTransmission = (FTPTransmission) action;
        } else if (action instanceof PrintRWorkbookAction) {
            printRWorkbookAction = (PrintRWorkbookAction) action;
        } else if (action instanceof ClassOutputFileAction) {
            classOutputFileAction = (ClassOutputFileAction) action;
        } else if (action instanceof PushOutputFileAction) {
            pushOutputFileAction = (PushOutputFileAction) action;
        }
        add(action);
    }

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    public FTPTransmission getFtpTransmission() {
        return ftpTransmission;
    }

    public PrintRWorkbookAction getPrintRWorkbookAction() {
        return printRWorkbookAction;
    }

    public ClassOutputFileAction getClassOutputFileAction() {
        return classOutputFileAction;
    }

    public PushOutputFileAction getPushOutputFileAction() {
        return pushOutputFileAction;
    }
}
