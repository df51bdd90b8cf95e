/*
 * Handles set_source_value by filling the named table data's submit job in a form session with
 * values from request parameters and storing them. Nothing happens without the tableDataSourceName
 * parameter, or when the form has no table data of that name. A missing session throws an
 * exception that names the session id.
 */
package com.fr.web.core.actions;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.form.platform.FormSubmitJob;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SourceValueSetAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "set_source_value";
	}

	/**
	 *	响应对应命令,主要完成参数设置
	 * @param req   请求
	 * @param res   响应
	 * @param sessionID 会话
	 * @throws Exception 异常
	 */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
		String dsName  = WebUtils.getHTTPRequestParameter(req, "tableDataSourceName");
		if (dsName != null) {
			FormSessionIDInfor formSessionID = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
			if (formSessionID == null) {
				throw new Exception("SessionID: \"" + sessionID + "\" time out.");
			}
			TableData	td = formSessionID.getForm2Show().getTableData(dsName);
			if (td != null) {
				Calculator c = Calculator.createCalculator();
				// Request parameters are pushed as a namespace so the table data can resolve
				// parameters while it builds its data model.
				c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
				DataModel dm = td.createDataModel(c);

				// Only a data model that is a FormSubmitJob is filled and stored; any other model
				// is built and dropped.
				if (dm instanceof FormSubmitJob) {
					for (int r = 0; r < dm.getRowCount(); r++) {
						for (int p = 0; p < dm.getColumnCount(); p++) {
							// The parameter name is the table data name, a dot and the column
							// name, for example ds1.amount. It does not depend on the row, so
							// every row gets the same value for a given column.
							String cName = dsName + "." + dm.getColumnName(p);
							String parameterValue  = WebUtils.getHTTPRequestParameter(req, cName);                      
							((FormSubmitJob) dm).setValueAt(r, p, parameterValue);
						}
					}
					((FormSubmitJob) dm).store();
				}
			}
		}
		if (WebUtils.getHTTPRequestParameter(req, "StoreWidgetName") != null) {
		}
	}

}
