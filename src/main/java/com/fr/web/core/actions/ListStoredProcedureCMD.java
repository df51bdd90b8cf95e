/*
 * Previews a stored procedure for a user request. The procedure definition is read as XML from the
 * request body and its parameters come from the pars JSON parameter. The current environment runs
 * the preview. Each returned data model is copied into embedded table data, and the array is
 * written back as XML to the raw output stream.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台列出存储过程的字段及基本信息
 *
 */
public class ListStoredProcedureCMD implements UserActionCMD {

	/**
	 * 列出存储过程的结果
	 *
	 * @param req   请求。
	 * @param res   返回。
	 * @param user  用户
	 * @param model 模式
	 * @throws Exception 异常
	 */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object model) throws Exception {
        StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(HttpClient.getInputStream(req));
        //pars格式: {p_x:a, p_y:b, p_z:c}, 一个大的json格式的字符串
        Map pars = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
        ProcedureDataModel[] pdms = FRContext.getCurrentEnv().previewProcedureDataModel(sp, pars, 0);

        // One table data is made per result model, in the same order, so the reply keeps the
        // procedure's result order.
        EmbeddedTableData[] tableDatas = new EmbeddedTableData[pdms.length];
        for(int i = 0; i < pdms.length; i++){
        tableDatas[i] = new EmbeddedTableData();
            pdms[i].trans2TableData(tableDatas[i]);
        }

        OutputStream os = res.getOutputStream();
        DavXMLUtils.writeXMLFileTableDataArray(tableDatas, os);

        os.flush();
        os.close();
    }

    /**
     * getCMD
     * @return cmd
     */
    public String getCMD() {
        return "list_sp";
    }
}
