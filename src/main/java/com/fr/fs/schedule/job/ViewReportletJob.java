/*
 * Runs a scheduled preview-type report job. executeReport resolves the timestamped output
 * directory, checks that the template file exists, expands the task parameters into record maps
 * and hands control to executeScheduledOutput. That method chooses between per-user email
 * delivery, per-user files for a configured user list, or a single anonymous run. Each of these
 * goes through executeReportByUsername, which renders the template once per record, exports files
 * and records their names in the shared preview info. The fields currentUserName, saveDirectory
 * and viewScheduleSavedInfo are set before the helpers that read them, so the call order matters.
 * Failures are logged and the task is restarted through dealWithException.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.base.entity.UserEntryNotification;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.push.EntryPushManager;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.service.FSSetAuthGetEntryUsersAction;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 预览类报表定时.
 *
 */
public class ViewReportletJob extends ReportletJob {
    private static final int SHOWTYPE = 1;//预览方式

    /**
     * Created fresh on each executeReport run. dealWithInfo adds exported file names to it and
     * exportViewScheduleSavedInfo writes it out, so it must exist before executeScheduledOutput
     * starts.
     */
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    private File saveDirectory;//文件保存的路径

    /**
     * Set by the loops before each call to executeReportByUsername, pushMessage and
     * excuteSendMailByUserName, which read it instead of taking a parameter; null or blank selects
     * the anonymous, all-users behaviour. dealWithException also reads it to tag the failure with
     * the user being processed.
     */
    private String currentUserName;//当前用户名

    @Override
    protected void executeReport(){
        // Both lists are rebuilt on every fire so values from a previous run cannot leak in;
        // record_list is later read as a list of Maps, one report render per element.
        record_list = new ArrayList();
        arrayParaList = new ArrayList();
        //获取文件保存的路径
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(), scheduleTask.getName(), scheduledFireTime);

        //如果目录不存在，则新建
        if(!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }

        try {
            reportlet = EngineModuleFactory.generateReportlet(reportPath);
            // 如果报表路径无法找到，会创建一个处理错误信息的Reportlet,所以这里必须先判断是否存在文件
            File f = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "reportlets", reportPath));
            // Returning here skips both the success log and dealWithException, so a missing
            // template only logs an error and does not trigger a restart.
            if (!f.exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);

            //初始化要保存的预览相关的信息
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            // Array parameters are stored in the preview info only when at least one exists.
            if(!arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters(arrayParaList.toArray(new Parameter[arrayParaList.size()]));
            }

            executeScheduledOutput();
        } catch (Exception e) {
            //报表路径下如果找不到报表，会直接跑异常，这样就不会记录日志
            //在这里捕获异常记录下
            dealWithException(e);
        }
    }

    //完成输出
    private void executeScheduledOutput() throws Exception {
        // Parameter names, in arrayParaList order, are passed to createOutputReportName to build a
        // distinct file name for each record.
        String[] paramNames = new String[arrayParaList.size()];
        for (int i = 0, len = paramNames.length; i < len; ++i) {
            paramNames[i] = arrayParaList.get(i).getName();
        }
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        //用户及路径的映射
        ScheduleUserAndCPRFile  suacp = new ScheduleUserAndCPRFile();
        //按用户名发送邮件
        if (scheduledOutput.isSendEmailByUsername()) {
            // When mailing by user name, suacp becomes the user-to-path map from the email pass.
            // The loop below then finds those users through hasUser and does not render them a
            // second time.
            suacp =  sendEmailByUserName(record_list, paramNames);
        }
        //按用户名称创建cpr文件
        if (scheduledOutput.isCreateCPRByUsername()) {
            //获取cpr对应的用户名
            String usernames = scheduledOutput.getUsernames();
            // A blank user list leaves an empty array, so no per-user files are made and only the
            // file-action run below can happen.
            String[] userNameArray = new String[0];
            if(StringUtils.isNotBlank(usernames)){
                userNameArray = usernames.split(",");
            }
            int len = userNameArray.length;
            for(int i = 0; i < len; i++) {
                currentUserName = userNameArray[i];
                // Users already rendered during the email pass keep their stored path and only
                // receive the push.
                if(!suacp.hasUser(userNameArray[i])) {
                    //此处需要一个模板的路径，来存放cpr，作为推送的地址
                    String cprPath = executeReportByUsername(record_list, paramNames, false, false);
                    suacp.addPath(currentUserName, cprPath);
                    pushMessage();
                }else{
                    pushMessage();
                }
            }
            // Per-user runs pass shouldDoFileAction false, so one extra anonymous run into the
            // base directory performs the configured file actions when there are any.
            if(scheduledOutput.getOutputFileActionList().size() > 0) {
                currentUserName = null;
                executeReportByUsername(record_list, paramNames, false, true);
            }
        } else {
            // Without per-user files, a single anonymous run performs the file actions, and
            // pushMessage then broadcasts to every entitled user.
            currentUserName = null;
            executeReportByUsername(record_list, paramNames, false, true);
            pushMessage();
        }


        // usercpr.xml is written only when at least one user path was recorded.
        if (!suacp.isEmpty()){
            writeUserCprXML(suacp);
        }

        //记录下成功执行的信息
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
    }

    /*
     * 为输出部分的邮箱等输出添加模板和结果集
     */
    private void addParameterAndResultBookForOutput(Map map, ResultWorkBook wbbk) {
        // A null or empty map leaves the actions' previous parameters and book untouched.
        if(map == null || map.isEmpty()) {
            return;
        }

        EmailNotification emailNotification;
        PushOutputFileAction pfa;
        FileActionList outputFileActionList = this.scheduleTask.getScheduledOutput().getOutputFileActionList();
        // Each configured action receives the current record's parameter map and rendered workbook
        // so that it can resolve parameterised content; a null action list skips all three.
        if (outputFileActionList != null && (emailNotification = outputFileActionList.getEmailNotification()) != null) {
            emailNotification.setParameters(map);
            emailNotification.setBook(wbbk);
        }
        if (outputFileActionList != null && (pfa = outputFileActionList.getPushOutputFileAction()) != null) {
            pfa.setParameters(map);
            pfa.setBook(wbbk);
            pfa.getContent();
        }
        if (outputFileActionList != null && outputFileActionList.getPrintRWorkbookAction() != null) {
            outputFileActionList.getPrintRWorkbookAction().setBook(wbbk);
        }
    }

    /**
     * 获取推送中的内容
     * @return 推送内容
     * @throws Exception
     */
    private String getPushContent() throws Exception{
        PushOutputFileAction pfa = this.scheduleTask.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction();
        if (pfa != null) {
            // The push text is the configured content with its parameters resolved by
            // dealWithParameter; an empty result makes pushMessage send no alert.
            return pfa.dealWithParameter(pfa.getContent());
        } else {
            return "";
        }
    }

    /**
     * 单独处理按邮箱发送的事情
     * @param record_list
     * @param paramNames
     * @throws Exception
     */
    private ScheduleUserAndCPRFile sendEmailByUserName(List record_list, String[] paramNames) throws Exception {
        ScheduleUserAndCPRFile ui = new ScheduleUserAndCPRFile();
        FileActionList outputFileActionList = this.scheduleTask.getScheduledOutput().getOutputFileActionList();
        //从邮箱地址获取用户
        String[] usernames = getUserNameFromAddress(outputFileActionList.getEmailNotification().getToAddress());

        for(int i = 0, len = usernames.length; i < len; i++) {
            currentUserName = usernames[i];
            // Each recipient user gets a full render with sendmail true, so the mail goes to that
            // user's own configured address.
            String cprPath = executeReportByUsername(record_list, paramNames, true, false);
            ui.addPath(currentUserName, cprPath);
        }

        // Clearing the notification means later code in this run, such as
        // addParameterAndResultBookForOutput, finds no email action on this list.
        outputFileActionList.setEmailNotification(null);
        return ui;
    }

    /*
     * 返回email对应的用户名数组
     */
    private String[] getUserNameFromAddress(String address) {
        if(StringUtils.isBlank(address)) {
            return new String[0];
        }
        String[] addressArray = address.split(",");
        List<String> usernames = new ArrayList<String>();
        // Each trimmed address is matched against the configured user-to-email map, and the first
        // user with that address is taken. Addresses with no registered user are dropped, so two
        // addresses where only the second is registered yield one name.
        for(int i = 0, alen = addressArray.length; i < alen; i++) {
            String addr = addressArray[i].trim();
            Map emailUserMap = ConfigManager.getInstance().getEmailManager().getAllUsersMap();
            Set keySet = emailUserMap.keySet();
            for(Object name : keySet) {
                if(ComparatorUtils.equals(addr, emailUserMap.get(name))) {
                    usernames.add((String)name);
                    break;
                }
            }
        }
        return usernames.toArray(new String[usernames.size()]);
    }

    private String executeReportByUsername(List record_list, String[] paramNames, boolean sendmail, boolean shouldDoFileAction) throws Exception{
        String path = scheduleTask.getReportletPath();
        // The base name is the text between the last "/" and the last "."; for example,
        // "sales/month.cpt" gives "month".
        String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        ScheduledOutput output = scheduleTask.getScheduledOutput();
        List mailFiles = new ArrayList();
        // A per-user subfolder is used under saveDirectory; a blank user name falls back to the
        // base directory itself.
        File currentDirectory = new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName);
        if(StringUtils.isBlank(currentUserName)) {
            currentDirectory = saveDirectory;
        }
        if(!currentDirectory.exists()) {
            StableUtils.mkdirs(currentDirectory);
        }
        File[] targetFiles =new File[0];
        for (int i = 0, len = record_list.size(); i < len; ++i) {
            Map map = (Map)(record_list.get(i));
            // fr_username is written into the shared record map so the template can read the
            // current user; the map is changed in place, so it keeps the value from the latest
            // run.
            if(StringUtils.isNotEmpty(currentUserName)) {
                map.put("fr_username", currentUserName);
            } else {
                map.put("fr_username", "");
            }
            TemplateWorkBook wbtk = null;
            try{
            	// A WebletException is only logged here; the null check below then ends the whole
            	// run with a null path.
            	wbtk = reportlet.createReport(new ScheduleReportletRequestImpl(map));
            } catch (WebletException e) {
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", path));
            }

            //如果在cm找不到模板，则不需要说没找到第几页
            if (wbtk == null) {
                log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", path));
                return null;
            }
            //check parameter 把创建Reportlet之后的参数丢Calculator
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(map));
            //之前从Reportlet上取缓存回来的WorkBook，其实是模板，所以这里需要执行一下
            PageWorkBook workbook =(PageWorkBook) wbtk.execute(map, ActorFactory.getActor("page"));

            //点击执行后验证公式是否错误
            boolean executeFormulaSuccess = checkExecuteFormula(map, workbook);
            // A formula failure stops all remaining records and returns null, and callers store
            // that null as the user's path.
            if(!executeFormulaSuccess){
                return null;
            }

            addParameterAndResultBookForOutput(map, workbook);
            //进行输出
            targetFiles = output.exportReportFiles(workbook, ScheduleUtils.createOutputReportName(name, i, paramNames), currentDirectory);

            //处理执行成功后的相关信息
            dealWithInfo(scheduleTask, targetFiles, map, mailFiles, currentUserName);
        }

        // info.xml is rewritten after every user run and carries the file names accumulated so far
        // across all runs.
        exportViewScheduleSavedInfo(viewScheduleSavedInfo);
        if(sendmail) {
            //发送邮件
            return excuteSendMailByUserName(output, mailFiles, targetFiles);
        } else {
            //完成其他选择的输出动作
            if(shouldDoFileAction){
                DoFileActionJob.doFileAction(scheduleTask, Arrays.asList(targetFiles));
            }
            // The first exported file of the last record is returned, and callers store it as that
            // user's file path.
            return targetFiles[0].getAbsolutePath();
        }
    }

    /**
     * 给该分组下的所以用户推送
     */
    private void pushMessage() throws Exception {
        //往消息中心推送
        ScheduledOutput so = this.scheduleTask.getScheduledOutput();
        // The message-center push happens only when the output's folder entry id is not -1.
        if (so.getFolderEntryId() != -1) {
            String pushContent = this.getPushContent();
            List list = ScheduleLinkOutputDAO.getInstance().findByOutputId(so.getId());
            // The last link record found for this output supplies the file entry being pushed.
            ScheduleLinkOutput slo = (ScheduleLinkOutput) list.get(list.size() - 1);
            long fileEntryId = slo.getFileEntryId();
            // The entry id is the text "1" followed by the file entry id, so 42 gives "142"; the
            // same string is used for the privilege lookup and the notification rows.
            String entryId4Push = 1 + "" + fileEntryId;
            String[] pushUsers = null;
            JSONObject jo = null;
            // Blank push content leaves jo null, so no alert is sent, but notification rows are
            // still saved for the resolved users.
            if (StringUtils.isNotBlank(pushContent)) {
                jo = new JSONObject();
                jo.put("alert", pushContent);
                jo.put("entryid", entryId4Push);
            }
            if (StringUtils.isNotBlank(currentUserName)) {
                // 推送到某个用户,需要判断当前用户是否具有文件权限，避免报错
                long uid = UserControl.getInstance().getUser(currentUserName);
                // A named user is pushed to only with privilege on the file entry; otherwise
                // pushUsers stays null and no notification row is saved.
                if (UserControl.getInstance().hasEntryPrivilege(uid, 1, fileEntryId)) {
                    pushUsers = new String[]{currentUserName};
                    if (jo != null) {
                        EntryPushManager.getInstance().push(jo, pushUsers);
                    }
                }
            } else {
                //有效用户，进行广播推送
                new FSSetAuthGetEntryUsersAction();
                // For a broadcast, every user returned for the entry is resolved from id to user
                // name.
                JSONArray userArray = FSPrivilegeTools.getInstance().getEntryUsers(entryId4Push);
                pushUsers = new String[userArray.length()];
                for (int j = 0, len = userArray.length(); j < len; j++) {
                    JSONObject userObject = userArray.getJSONObject(j);
                    Long userId = (Long) userObject.get("id");
                    pushUsers[j] = UserControl.getInstance().getUser(userId.longValue()).getUsername();
                }
                if (jo != null) {
                    EntryPushManager.getInstance().push(jo, pushUsers);
                }
            }
            if (pushUsers != null) {
                //生成用户与推送内容的定义映射关系
                saveUserEntryNeedUpdate(pushUsers, entryId4Push + "");
            }
        }
    }
    /**
     * 存储定时调度映射消息中心表.
     */
    private void saveUserEntryNeedUpdate(String[] pushUsers, String entryId) throws Exception {
        // Each pushed user gets a UserEntryNotification pairing them with the entry id, so their
        // entry list is marked for update.
        for (String pushUser : pushUsers) {
            //需要更新entry列表
            UserEntryNotification uen = new UserEntryNotification(pushUser, entryId);
            FSDAOManager.createSession().saveOrUpdate(uen);
        }
    }

    /*
     * 按照相应用户发送邮件
     */
    private  String excuteSendMailByUserName(ScheduledOutput output, List files, File[] targetFiles) throws Exception {
        //有可能在执行EL表达式的过程中返回空白值
        EmailNotification emailNotification = output.getOutputFileActionList().getEmailNotification();
        // The address is looked up by currentUserName; a blank address skips sending silently, but
        // the path is still returned.
        String address = ConfigManager.getInstance().getEmailManager().getAddress(currentUserName);
        if(StringUtils.isNotBlank(address)) {
            try {
                // files holds only the non-cpr exports gathered by dealWithInfo, and
                // getFilesToDealWith chooses the attachments from them.
                File[] dealWithFiles = emailNotification.getFilesToDealWith((File[]) files.toArray(new File[files.size()]));
                emailNotification.doFileAction(dealWithFiles, address);
                //记录邮件发送成功的信息
                DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
            } catch (EmailException e) {
                // The failure is logged and recorded for this user and not rethrown, so the
                // remaining users are still processed.
                log.error(e.getMessage());
                //记录邮件发送失败的信息
                DoFileActionJob.recordError(scheduleTask, e, files, currentUserName);
            }
        }
        return targetFiles[0].getAbsolutePath();

    }

    private void dealWithInfo(ScheduleTask task, File[] targetFiles, Map map, List files, String currentUserName){
        /**
         * 代表任务执行成功，记录信息
         */
        String info = Inter.getLocText("CPR_SUCESS");
        // A positive count marks a restarted task and is added to the log line; setCounts(0) below
        // resets it once a record succeeds.
        if(task.getCounts() > 0) {
            //代表执行过重启 记录在日志中
            info += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
        }
        if(StringUtils.isNotBlank(currentUserName)) {
            //用户名不为空，则记录信息[任务名]：报名……成功
            info = info + ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }
        log.scheduleInfo(task.getName(), info);
        task.setCounts(0);
        // Every exported file is recorded in the preview info against its record map, while .cpr
        // files are kept out of the mail attachment list.
        for (int j = 0, fLen = targetFiles.length; j < fLen; ++j) {
            viewScheduleSavedInfo.addMapTemplateFileName(map, targetFiles[j].getName());
            //放入邮件附件列表时去掉cpr文件
            if (!targetFiles[j].getName().endsWith(".cpr")) {
                files.add(targetFiles[j]);
            }
        }
    }

    @Override
    protected void dealWithException(Exception e){
        
        //重写了方法，并且加入了outputmsg即用户名
        /**
         * 代表任务执行失败，记录信息
         */
        String info = Inter.getLocText("CPR_FAILED");
        // Mirrors dealWithInfo for failure: the restart count and current user are appended before
        // the error is logged and restartTask is called.
        if (scheduleTask.getCounts() > 0) {
            //代表执行过重启 记录在日志中
            info += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if (StringUtils.isNotBlank(currentUserName)) {
            //用户名不为空，则记录信息[任务名]：报名……失败
            info += ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }

        //记录任务失败的信息
        log.scheduleError(scheduleTask.getName(), info, e);

        //重启任务
        restartTask();

        //记录日志
        ScheduleLogUtils.error(e);
    }

    /**
     * A minimal request that serves each record map value as a request parameter, so createReport
     * sees that record's values.
     */
    private class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;
        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }
        
        public Object getParameter(String key){
            return map.get(key);
        }
    }

    private void exportViewScheduleSavedInfo(ViewScheduleSavedInfo info) throws FileNotFoundException {
        // info.xml always goes in the base saveDirectory, never in a per-user subfolder.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "info.xml")), info);
    }

    /*
     * 写回用户名对应的cpr路径
     */
    private void writeUserCprXML(ScheduleUserAndCPRFile info) throws FileNotFoundException {
        // usercpr.xml stores each user's recorded file path from the ScheduleUserAndCPRFile map.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "usercpr.xml")), info);
    }
}
