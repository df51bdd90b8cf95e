package com.fr.base;

import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's environment, a folder (the webapp's WEB-INF): reportlets/ holds the templates,
 * resources/ the configuration files.
 */
public class Env {

    public static final String RESOURCES = "resources";

    private final String path;

    public Env(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the folder of the web application (the parent of WEB-INF)
     */
    public String getWebReportPath() {
        return new File(path).getParent();
    }

    /**
     * @return the configuration file of that name, null when there is none
     */
    public InputStream readResource(String name) throws Exception {
        File file = new File(StableUtils.pathJoin(new String[]{path, RESOURCES, name}));
        return file.exists() ? new FileInputStream(file) : null;
    }

    /**
     * @return the file at the path under the folder (reportlets, …), null when there is none
     */
    public InputStream readBean(String path, String folder) throws Exception {
        File file = new File(StableUtils.pathJoin(new String[]{this.path, folder, path}));
        return file.isFile() ? new FileInputStream(file) : null;
    }

    /**
     * Writes a configuration to its file under resources/.
     */
    public boolean writeResource(XMLFileManager manager) throws Exception {
        File file = new File(StableUtils.pathJoin(new String[]{path, RESOURCES, manager.fileName()}));
        StableUtils.mkdirs(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            manager.writeXML(writer);
            writer.flush();
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * @param envPath a path from the environment's folder, as reportlets/a
     * @return the files and folders in that folder, or the file itself; none when there is no such path
     */
    public FileNode[] listFile(String envPath) {
        File file = new File(StableUtils.pathJoin(new String[]{path, envPath}));
        if (!file.isDirectory()) {
            return file.exists() ? new FileNode[]{new FileNode(envPath, false)} : new FileNode[0];
        }
        File[] children = file.listFiles();
        FileNode[] nodes = new FileNode[children.length];
        for (int i = 0; i < children.length; i++) {
            nodes[i] = new FileNode(StableUtils.pathJoin(new String[]{envPath, children[i].getName()}), children[i].isDirectory());
        }
        return nodes;
    }

    /**
     * @param envPath a path from the environment's folder
     */
    public boolean fileExists(String envPath) {
        return new File(StableUtils.pathJoin(path, envPath)).exists();
    }

    /**
     * @return whether the folder (with its parents) was made
     */
    public boolean createFolder(String envPath) {
        return new File(StableUtils.pathJoin(path, envPath)).mkdirs();
    }

    /**
     * @param isFS whether the platform is used; the platform's custom roles are the roles of the privileges either way
     * @return the names of the roles privileges are given to
     */
    public ArrayList getAllRole4Privilege(boolean isFS) throws Exception {
        ArrayList names = new ArrayList();
        List roles = CustomRoleControl.getInstance().getAllCustomRole();
        for (int i = 0; i < roles.size(); i++) {
            names.add(((CustomRole) roles.get(i)).getRolename());
        }
        return names;
    }

    /**
     * @return the parameters the stored procedure's call names
     */
    public ParameterProvider[] getStoreProcedureParameters(StoreProcedure sp) {
        return sp.getCallParameters();
    }

    /**
     * Calls the stored procedure with the parameters' values.
     *
     * @param rowCount the rows read of each result set at most, all where it is 0
     */
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure sp, Map parameterMap, int rowCount) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        return sp.createProcedureDataModels(calculator, rowCount);
    }
}
