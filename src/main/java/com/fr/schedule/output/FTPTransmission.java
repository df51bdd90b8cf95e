package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;

/**
 * Uploads the files to a folder of an FTP server, in binary mode.
 */
public class FTPTransmission extends AbstractOutputFileAction {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class, new Table("fr_schedule_ftp"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("server", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("port", Types.INTEGER, new ColumnSize(10), false),
            new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), true)
    });

    private String server;
    private int port = 21;
    private String username;
    private String password;
    private String path;

    public FTPTransmission() {
    }

    public FTPTransmission(String server, int port, String username, String password, String path) {
        this.server = server;
        this.port = port;
        this.username = username;
        this.password = password;
        this.path = path;
    }

    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    public void doFileAction(File[] files) throws Exception {
        FTPClient client = new FTPClient();
        client.connect(server, port);
        try {
            if (!client.login(username, password)) {
                throw new IOException("FTP login refused: " + client.getReplyString());
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            if (StringUtils.isNotBlank(path) && !client.changeWorkingDirectory(path)) {
                throw new IOException("FTP folder not found: " + path);
            }
            for (int i = 0; i < files.length; i++) {
                InputStream in = new FileInputStream(files[i]);
                try {
                    if (!client.storeFile(files[i].getName(), in)) {
                        throw new IOException("FTP upload refused: " + client.getReplyString());
                    }
                } finally {
                    in.close();
                }
            }
            client.logout();
        } finally {
            client.disconnect();
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("server", server).put("port", port).put("username", username).put("path", path);
    }

    public String getJsonTag() {
        return "ftpTransmission";
    }

    public OutputFileAction analyzeJSON(JSONObject action) {
        return new FTPTransmission(action.optString("server"), action.optInt("port", 21), action.optString("username"),
                action.optString("password"), action.optString("path"));
    }
}
