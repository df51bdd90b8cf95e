package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Mails the files (all but the report file) to the addresses, through the mail server of the configuration; the
 * subject and the text are filled with the parameters (${name}) or the cells (${A1}) of the report. With the
 * preview, a picture of the report is among the files.
 */
public class EmailNotification extends AbstractOutputFileAction {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(EmailNotification.class, new Table("fr_schedule_email"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("toAddress", Types.VARCHAR, new ColumnSize(1023), true),
            new CommonFieldColumnMapper("subject", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(4000), true),
            new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, new ColumnSize(1), false)
    });

    private String toAddress;
    private String subject;
    private String content;
    private boolean canPreviewAttach;

    public EmailNotification() {
    }

    public EmailNotification(String toAddress, String subject, String content, boolean canPreviewAttach) {
        this.toAddress = toAddress;
        this.subject = subject;
        this.content = content;
        this.canPreviewAttach = canPreviewAttach;
    }

    /**
     * @return the addresses, separated by commas
     */
    public String getToAddress() {
        return toAddress;
    }

    public boolean getCanPreviewAttach() {
        return canPreviewAttach;
    }

    public File[] getFilesToDealWith(File[] files) {
        List list = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getName().endsWith(".cpr")) {
                list.add(files[i]);
            }
        }
        return (File[]) list.toArray(new File[list.size()]);
    }

    public void doFileAction(File[] files) throws Exception {
        doFileAction(files, toAddress);
    }

    /**
     * Mails the files to the addresses.
     */
    public void doFileAction(File[] files, String address) throws EmailException {
        try {
            ConfigManager.getInstance().getEmailManager().send(address, null, null, dealWithParameter(subject), dealWithParameter(content), files);
        } catch (Exception e) {
            throw new EmailException(e.getMessage(), e);
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("toAddress", toAddress).put("subject", subject).put("content", content)
                .put("canPreviewAttach", canPreviewAttach);
    }

    public String getJsonTag() {
        return "emailNotification";
    }

    public OutputFileAction analyzeJSON(JSONObject action) {
        return new EmailNotification(action.optString("toAddress"), action.optString("subject"), action.optString("content"),
                action.optBoolean("canPreviewAttach"));
    }
}
