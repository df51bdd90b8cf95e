package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.file.filetree.FileNode;
import com.fr.main.impl.WorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the pages of reports and of the pages that list templates.
 */
public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * @param type the file extensions to keep, comma separated (cpt,frm); empty keeps all files
     * @return the folders and the files of those types, the folders first, each by name
     */
    public static FileNode[] filterAndSortFile(FileNode[] files, String type) {
        List<String> types = type == null || type.trim().length() == 0 ? null : Arrays.asList(type.toLowerCase().split(","));
        List<FileNode> kept = new ArrayList<FileNode>();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (files[i].isDirectory() || types == null || types.contains(name.substring(name.lastIndexOf('.') + 1))) {
                kept.add(files[i]);
            }
        }
        FileNode[] result = kept.toArray(new FileNode[kept.size()]);
        Arrays.sort(result, new Comparator<FileNode>() {
            public int compare(FileNode f1, FileNode f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareTo(f2.getName());
            }
        });
        return result;
    }

    /**
     * @return the map with the template's parameters: the map's value of each, else its default (a formula
     * evaluated)
     */
    public static Map dealWithReportParameters(WorkBook workBook, Map parameterMap) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        ParameterProvider[] parameters = Calculator.processParameters(calculator, workBook.getParameters());
        Map result = new HashMap(parameterMap);
        for (int i = 0; i < parameters.length; i++) {
            result.put(parameters[i].getName(), parameters[i].getValue());
        }
        return result;
    }

    /**
     * @return whether the report's page shows its parameter pane: the template has one
     */
    public static boolean isShowParameterPanel(ReportRepositoryDeal repository) {
        ReportParameterAttr attr = ((ReportSessionIDInfor) repository.getSessionIDInfor()).getWorkBookDefine().getReportParameterAttr();
        return attr != null && attr.getParameterUI() != null;
    }

    /**
     * @return what the script templates of a report's page share: its title (title), written as a script's string
     */
    public static Map context4CommonPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map map = new HashMap();
        map.put("title", org.json.JSONObject.quote(sessionIDInfor.getWebTitle()));
        return map;
    }

    /**
     * Adds to the toolbars of the page of a workflow task (the list, which holds the page's toolbars) those of the
     * task: none, as the task's actions (task_pass) are done on the server, not on an offline page.
     */
    public static void dealReportProcessToolbar(Repository repository, ToolBarManager[] toolBarManagers, List toolbars,
                                                long processTaskId, long allProcessTaskIds) {
    }
}
