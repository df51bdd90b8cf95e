/*
 * Parses an approval-step operator string into the user or role ids that handle a process node,
 * and answers whether a given user id takes part in it. The string holds nodes separated by
 * colons, and each node is split on "##" into a type, a data-source flag, and then either literal
 * ids or a table name plus column indexes. Table nodes are resolved row by row against the users
 * or roles that the privilege provider returns. Nodes are processed in order and share state: each
 * resets type and dataSource and, when resolved, ids, while parentIDs carries the previous level
 * so a later key/value table node keeps only rows whose key names an id already chosen.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;

import java.util.ArrayList;

public class ProcessOperator {

    /**
     * Values of the first "##" field of a node; any value other than TYPE_USER is treated as a
     * role by isRole and by the else branch of dealNodeString.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_ROLE = 2;
    /**
     * Compared against the second field (dataSource), not against type; a node whose second field
     * is 3 names a table instead of listing ids.
     */
    public static final int TYPE_DATASOURCE = 3;

    /**
     * Prefixes of role ids written as "<prefix>_<roleId>": "1_42" is company role 42 and "2_42" is
     * custom role 42.
     */
    public static final int ROLE_COMPANY = 1;
    public static final int ROLE_CUSTOM = 2;
    
    private static final int TYPE_INDEX = 0;// 类型,1为用户,2为角色
    private static final int DATASOURCE_INDEX = 1;// 数据来源,只有一个参数，当其值为3时表示数据来源于数据字段
    private static final int TABLE_INDEX = 2;// 数据表的index
    private static final int MIN_LENGTH = 2;//从上面字段最小的下标可以判断出长度至少应该为2
    /**
     * A table node "type##3##table##column" has exactly four fields and is always resolved as a
     * first-level node.
     */
    private static final int MIN_SOURCE_LENGTH = 4;
	private static final int MAX_SOURCE_LENGTH = 5;//数据字段中最大长度为5
	
	/**
	 * Separates nodes in the full operator string; empty pieces between separators are skipped.
	 */
	private static final String OPERATORS_SEPARATOR = ":";

    /**
     * Stays 0 until a node is parsed, which makes isUser false and isRole true, while contains
     * accepts nothing.
     */
    private int type = 0;
    private int dataSource = 1;
    /**
     * Result of the most recently resolved node and null until one is resolved; toNameString and
     * the instance getAllUserId read its length directly, so they need it set.
     */
    private String[] ids;
    /**
     * Ids chosen at the previous level; literal-id nodes and first-level table nodes add to it,
     * while deeper table nodes replace it with their own children.
     */
    private ArrayList<String> parentIDs = new ArrayList<String>();
    
    /**
     * Filled only by the no-rule deeper-node resolution: each key is a child id, and its value
     * maps every parent id that led to it to ProcessTaskImpl.NOT_COMPLETE.
     */
    private JSONObject operateJSON = new JSONObject();//保存当前处理节点操作的具体value
    
    public ProcessOperator() {
    }
    
    public void setOperateJSON(JSONObject operateJSON) {
    	this.operateJSON = operateJSON;
	}
    
    public JSONObject getOperateJSON() {
		return operateJSON;
	}
    
    // 解析参数
    public ProcessOperator(String operator) {
        // Null gives an empty operator, and nodes with fewer than three fields are ignored. i is
        // the position in the split array, counting skipped empty pieces, so a five-field table
        // node is treated as first level only at position 0. Example: "1##1##5##7" yields a user
        // operator with ids {"5","7"}.
        if (operator != null) {
        	String[] nodes = operator.split(OPERATORS_SEPARATOR);
        	for(int i=0;i<nodes.length;i++){
        		String node = nodes[i];
        		if(StringUtils.isEmpty(node)){
        			continue;
        		}
        		
        		String[] strings = node.split("##");
                int length = strings.length;
                if (length > MIN_LENGTH) {
                    dealNodeString(strings,length,i);
                }
        	}
            
        }
    }
    
    public ProcessOperator(String operator, String ruleResult) {
        // Parses like the one-argument constructor, but table rows also carry a rule value in the
        // column after the name column, and only rows whose rule value equals ruleResult are used.
        if (operator != null) {
        	String[] nodes = operator.split(OPERATORS_SEPARATOR);
        	for(int i=0;i<nodes.length;i++){
        		String node = nodes[i];
        		if(StringUtils.isEmpty(node)){
        			continue;
        		}
        		
        		String[] strings = node.split("##");
                int length = strings.length;
                if (length > 2) {
	                dealNodeString(strings,length,i, ruleResult);
                }
        	}
        }
	}
    
    /**
     * Fields 0 and 1 must be integers, or parseInt throws out of the constructor. User nodes match
     * against getAllUsers(false), and every other type matches against the role list. Literal ids
     * are fields 2 onward and are also appended to parentIDs, so a following table node can treat
     * them as parents.
     */
    private void dealNodeString(String[] strings,int length,int i){
    	this.type = Integer.parseInt(strings[TYPE_INDEX]);
        this.dataSource = Integer.parseInt(strings[DATASOURCE_INDEX]);
        JSONArray operatorArray;
        boolean isUser;
        if(type ==  TYPE_USER){
        	isUser = true;
        	operatorArray = ProcessUtils.getPrivilegeProvider().getAllUsers(false);
        }else{
        	isUser = false;
        	operatorArray = ProcessUtils.getPrivilegeProvider().getAllRoles();
        }
        if (this.dataSource == TYPE_DATASOURCE) {
        	this.dealIDS4Node(operatorArray,strings,length,i,isUser);
        } else {
        	// For "1##1##5##7" the length is 4, so ids gets two slots holding "5" and "7".
        	ids = new String[strings.length - MIN_LENGTH];
            for (int j = 0; j < length - 2; j++) {
            	ids[j] = strings[j + 2];
            	parentIDs.add(ids[j]);
            }
        }
    }

    /**
     * Mirrors the no-rule version; only the table branch differs, passing ruleResult along.
     */
    private void dealNodeString(String[] strings,int length,int i,String ruleResult){
    	this.type = Integer.parseInt(strings[TYPE_INDEX]);
        this.dataSource = Integer.parseInt(strings[DATASOURCE_INDEX]);
        JSONArray operatorArray;
        boolean isUser;
        if(type ==  TYPE_USER){
        	isUser = true;
        	operatorArray = ProcessUtils.getPrivilegeProvider().getAllUsers(false);
        }else{
        	isUser = false;
        	operatorArray = ProcessUtils.getPrivilegeProvider().getAllRoles();
        }
        if (this.dataSource == TYPE_DATASOURCE) {
        	this.dealIDS4Node(operatorArray,strings,length,i,isUser, ruleResult);
        } else {
        	ids = new String[strings.length - MIN_LENGTH];
            for (int j = 0; j < length - 2; j++) {
            	ids[j] = strings[j + 2];
            	parentIDs.add(ids[j]);
            }
        }
    }
    /*
     * 从数据表中获取下一级审批节点
     */
    private void dealIDS4Node(JSONArray operatorArray,String[] strings,int length,int i,boolean isUser){
    	// strings[2] is a table-data name, used both to look up the table and as the data model
    	// name; column fields are numeric indexes. A four-field node is always resolved as first
    	// level, while a five-field node uses its value column at position 0 and its key/value
    	// pair otherwise. Any other length leaves ids unchanged. Failures while loading the table
    	// are only logged.
    	try{
    		String ds = strings[TABLE_INDEX];
    		if(StringUtils.isEmpty(ds)){
    			return;
    		}
            DataModel dataModel = DatasourceManager.getInstance().getTableData(ds).createDataModel(Calculator.createCalculator(), ds);
            int rowCount = dataModel.getRowCount();
            if(length == MIN_SOURCE_LENGTH){
            	String userOrRole = strings[length-1];
            	this.dealIDS4FirstNode(rowCount, dataModel, userOrRole, operatorArray, isUser);
            } else if(length == MAX_SOURCE_LENGTH){
            	String keyColumn = strings[length-2];
                String valueColumn = strings[length-1];
               
                if(i==0)//第一级节点的父节点为用户名或实名
                	this.dealIDS4FirstNode(rowCount, dataModel, valueColumn, operatorArray, isUser);
                else//获取第一级之外的节点
                	this.dealIDS4OtherNode(rowCount, dataModel, keyColumn,valueColumn,operatorArray,isUser);
            }
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }
    
    /*
     * 有数据字段，则通过数据字段获取最终的id
     */
    private void dealIDS4Node(JSONArray operatorArray,String[] strings,int length,int i,boolean isUser, String ruleResult){
    	// Dispatches like the no-rule version, but the four-field form reads a name column whose
    	// next column must hold ruleResult.
    	try{
    		String ds = strings[TABLE_INDEX];
    		if(StringUtils.isEmpty(ds)){
    			return;
    		}
            DataModel dataModel = DatasourceManager.getInstance().getTableData(ds).createDataModel(Calculator.createCalculator(), ds);
            int rowCount = dataModel.getRowCount();
            if(length == MIN_SOURCE_LENGTH){
            	String column = strings[length-1];
            	this.dealIDS4FirstNode(rowCount, dataModel, column, operatorArray, isUser, ruleResult);
            } else if(length == MAX_SOURCE_LENGTH){
            	String keyColumn = strings[length-2];
                String valueColumn = strings[length-1];
               
                if(i==0)//第一级节点的父节点为用户名或实名
                	this.dealIDS4FirstNode(rowCount, dataModel, valueColumn, operatorArray, isUser, ruleResult);
                else//获取第一级之外的节点
                	this.dealIDS4OtherNode(rowCount, dataModel, keyColumn,valueColumn,operatorArray,isUser, ruleResult);
            }
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }
    
    /*
     *  获取不为空的id
     */
	private String getNotEmptyId(DataModel dataModel, int i, String column) {
		// Scans right from the given column in row i until it finds a non-empty string. For
		// example, column "1" over the row ["x","","bob"] returns "bob". Running past the last
		// column or hitting a non-string cell throws, and the result is then "". A non-numeric
		// column throws NumberFormatException before the try, so it reaches the caller's catch.
		int col = Integer.parseInt(column);
		String id;
		try {
			do {
				id = (String) dataModel.getValueAt(i, col);
				col++;
			} while (StringUtils.isEmpty(id));
		} catch (Exception e) {
			id = "";
		}
		return id;
	}

	/*
     * 获取第一级节点
     */
    private void dealIDS4FirstNode(int rowCount,DataModel dataModel,String columnString,
    		JSONArray operatorArray,boolean isUser){
    	// For each row, the first operator that matches the row's first non-empty cell by id or
    	// name, and whose id is not yet in parentIDs, is added. ids is refreshed after every row,
    	// so an exception mid-table still keeps the rows before it. With zero rows, ids is not
    	// touched.
    	try{
			for (int j = 0; j < rowCount; j++) {
				String username;
				username = getNotEmptyId(dataModel, j, columnString);
				int length = operatorArray.length();
				for (int m = 0; m < length; m++) {
					JSONObject operatorObject = operatorArray.getJSONObject(m);
					boolean isNeed = isNeedInProcess(operatorObject,isUser,username);
					String id = operatorObject.getString("value");
					if (isNeed && (!this.parentIDs.contains(id))) {
						parentIDs.add(id);
						break;
					}
				}
				this.ids = this.parentIDs.toArray(new String[parentIDs.size()]);
			}
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }

    /*
     * 获取第二级及以后的节点,valueColumn的下一列需与ruleResult一致
     */
    private void dealIDS4OtherNode(int rowCount,DataModel dataModel,String keyColumn,String valueColumn,
    		JSONArray operatorArray,boolean isUser,String ruleResult){
    	// A row is kept only if the cell after valueColumn equals ruleResult and its keyColumn
    	// name matches an operator already in parentIDs. Each kept row contributes the first
    	// operator matching its valueColumn name, without duplicates. Afterwards both ids and
    	// parentIDs become the child list, so the next node looks for children of these. An
    	// exception skips this replacement and leaves the previous level in place.
    	ArrayList<String> childIds = new ArrayList<String>();
    	try{
			for (int j = 0; j < rowCount; j++) {
				String parentName = (String) dataModel.getValueAt(j, Integer.parseInt(keyColumn));
				String username = (String) dataModel.getValueAt(j, Integer.parseInt(valueColumn));
				String ruleValue = (String) dataModel.getValueAt(j, Integer.parseInt(valueColumn) + 1);
				if (!ComparatorUtils.equals(ruleValue, ruleResult)) {
					continue;
				}
				int length = operatorArray.length();
				boolean hasParent = false;
				for (int m = 0; m < length; m++) {
					JSONObject parentObject = operatorArray.getJSONObject(m);
					if (isNeedInProcess(parentObject,isUser,parentName) && this.parentIDs.contains(parentObject.getString("value"))) {
						hasParent = true;
						break;
					}
				}
				if (!hasParent) {
					continue;
				}
				for (int m = 0; m < length; m++) {
					JSONObject operatorObject = operatorArray.getJSONObject(m);
					boolean isNeed = isNeedInProcess(operatorObject,isUser,username);
					String id = operatorObject.getString("value");
					if (isNeed) {
						if (!childIds.contains(id)) {
							childIds.add(id);
						}
						break;
					}
				}
			}
			this.ids = childIds.toArray(new String[childIds.size()]);
			this.parentIDs = childIds;
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }

    /*
     * 获取第一级节点,columnString的下一列需与ruleResult一致
     */
    private void dealIDS4FirstNode(int rowCount,DataModel dataModel,String columnString,
    		JSONArray operatorArray,boolean isUser,String ruleResult){
    	// Each row reads the name at columnString and the rule value in the next column; an
    	// operator is added only if it matches the name, is new to parentIDs, and the rule value
    	// equals ruleResult. Unlike the no-rule version, the name is read from that one cell
    	// without skipping empty cells.
    	try{
			for (int j = 0; j < rowCount; j++) {
				String username = (String) dataModel.getValueAt(j, Integer.parseInt(columnString));
				String ruleValue = (String) dataModel.getValueAt(j, Integer.parseInt(columnString) + 1);
				int length = operatorArray.length();
				for (int m = 0; m < length; m++) {
					JSONObject operatorObject = operatorArray.getJSONObject(m);
					boolean isNeed = isNeedInProcess(operatorObject,isUser,username);
					String id = operatorObject.getString("value");
					if (isNeed && (!this.parentIDs.contains(id)) && ComparatorUtils.equals(ruleValue, ruleResult)) {
						parentIDs.add(id);
						break;
					}
				}
				this.ids = this.parentIDs.toArray(new String[parentIDs.size()]);
			}
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }

    /*
     * 获取第二级及以后的节点
     */
    private void dealIDS4OtherNode(int rowCount,DataModel dataModel,String keyColumn,String valueColumn,
    		JSONArray operatorArray,boolean isUser){
    	// For each row, the key-column name is matched to operators already in parentIDs, and for
    	// each such parent the value-column name is resolved to the first matching operator, which
    	// becomes a child. Example: with parentIDs {"5"} and a row "alice","bob", where user 5 has
    	// username alice and user 8 has username bob, this gives ids {"8"} and operateJSON
    	// {"8":{"5":NOT_COMPLETE}}.
    	ArrayList<String> childIds = new ArrayList<String>();
    	
    	try{
	        for (int j = 0; j < rowCount; j++) {
	        	String username = (String) dataModel.getValueAt(j, Integer.parseInt(keyColumn));
	        	int length = operatorArray.length();
	    		for (int m = 0; m < length; m++) {
	    			JSONObject operatorObject = operatorArray.getJSONObject(m);
	    			boolean isNeed = isNeedInProcess(operatorObject,isUser,username);
	    			String id = operatorObject.getString("value");
	    			
	    			if (isNeed && this.parentIDs.contains(id)) {
	    				
	    				String currentOperatorName = (String) dataModel.getValueAt(j, Integer.parseInt(valueColumn));
	    				
	    				for(int n = 0;n < length;n++){//寻找当前节点的下级节点
	    					JSONObject nextOpetorObject = operatorArray.getJSONObject(n);
	    					boolean isNextNeed = isNeedInProcess(nextOpetorObject,isUser,currentOperatorName);
	    		    		if(isNextNeed){
	    		    			JSONObject tmpOperatorJson = new JSONObject();
	    		    			String id1 = nextOpetorObject.getString("value");
	    		    			
	    		    			if(!childIds.contains(id1))
	    		    				childIds.add(id1);
	    		    			
	    		    			// Reusing the existing entry keeps parents recorded by earlier
	    		    			// rows, so a child reached from several parents lists all of them.
	    		    			if(operateJSON.has(id1) && operateJSON.get(id1) != null)
	    		    				tmpOperatorJson = operateJSON.getJSONObject(id1);
	    		    			
	    		    			tmpOperatorJson.put(id, ProcessTaskImpl.NOT_COMPLETE);
	    		    			operateJSON.put(id1, tmpOperatorJson);
	    		    			
	    		    			break;
	    		    		}
	    				}
	    			}
	    		}
	        }
	        
	        this.ids = childIds.toArray(new String[childIds.size()]);
	        // The old list is emptied before parentIDs is pointed at childIds.
	        this.parentIDs.clear();
	        this.parentIDs = childIds;
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }
    
    
    /**
     * 判断是否需要执行该节点
     * @throws JSONException
     */
    private boolean isNeedInProcess(JSONObject operatorObject, boolean isUser, String operatorName) throws JSONException {
    	// Users match on value, username or realname, and roles on value, departmentname or
    	// postname; the first match wins.
    	if(isUser){
		    return ComparatorUtils.equals(operatorObject.getString("value"), operatorName)
		    		|| ComparatorUtils.equals(operatorObject.getString("username"), operatorName)
		    		|| ComparatorUtils.equals(operatorObject.getString("realname"), operatorName);
		 }else{
		 	return ComparatorUtils.equals(operatorObject.getString("value"), operatorName)
		    		|| ComparatorUtils.equals(operatorObject.getString("departmentname"), operatorName)
		    		|| ComparatorUtils.equals(operatorObject.getString("postname"), operatorName);
		 }
	}

    // 下标有效时只保留该下标对应的处理人,否则保留全部
    public ProcessOperator(String operator, int index) {
        // Reads a single node in the form "type##id1##id2..." with no data-source field. Example:
        // "1##5##7##9" with index 1 keeps only "7", while index -1 or 3 keeps all three. A string
        // without "##" leaves ids null.
        if (operator != null) {
            String[] strings = operator.split("##");
            if (strings.length > 1) {
                this.type = Integer.parseInt(strings[TYPE_INDEX]);
                if (index >= 0 && index < strings.length - 1) {
                    this.ids = new String[]{strings[index + 1]};
                } else {
                    this.ids = new String[strings.length - 1];
                    for (int i = 0; i < strings.length - 1; i++) {
                        this.ids[i] = strings[i + 1];
                    }
                }
            }
        }
    }

    public boolean isUser(){
    	return this.type == TYPE_USER;
    }
    
    public boolean isRole(){
    	// Any type other than TYPE_USER counts as a role, including the unparsed 0.
    	return !isUser();
    }

    public boolean isUseDataSource(){
    	return this.dataSource == TYPE_DATASOURCE;
    }
    
    public String[] getIds() {
        return ids;
    }

    public int getOperatorCount() {
        return ArrayUtils.getLength(ids);
    }

    public boolean contains(long ID) {
        return contains(ID + "");
    }

    /*
     *	判断是否包含某发送对象ID
     */
    public boolean contains(String ID) {
        if (ID != null) {
            // User operators can match any ID, but role operators only accept ids containing "_",
            // the "<prefix>_<roleId>" form. Operators of any other type match nothing.
            if ((type == TYPE_USER && checkIdContain(ID)) || (type == TYPE_ROLE && ID.contains("_") && checkIdContain(ID))) {
                return true;
            }
        }
        return false;
    }

    /*
     * 判断id中是否含有某发送对象
     */
    private boolean checkIdContain(String ID){
    	// An entry matches if it equals ID, or if the privilege provider maps the entry, read as a
    	// user name, to a user id whose string equals ID. Ids stored as names therefore still
    	// match a numeric id.
    	if(ids == null){
    		return false;
    	}
    	for(String tempID: ids){
    		if(ComparatorUtils.equals(ID,tempID)){
    			return true;
    		}
    		
    		//在用户名与ID之间作判断
    		if(ComparatorUtils.equals(ID,ProcessUtils.getPrivilegeProvider().getUserIdByName(tempID) + "")){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Checks the user id directly, then each of the user's company roles as "1_<roleId>", then
     * custom roles as "2_<roleId>", returning at the first hit.
     */
    public boolean isUnderTakeBy(long ID) {
        if (contains(ID)) {
            return true;
        }
        FServicePrivilegeProvider privilegeProvider = ProcessUtils.getPrivilegeProvider();
        
        // 先处理该部门职位角色
        long[] roleIds = privilegeProvider.getCompanyRolesByUserId(ID);
        if (checkRolesUnderTake(roleIds, true)) {
            return true;
        }
        
        // 再处理该自定义角色
        roleIds = privilegeProvider.getCustomRolesByUserId(ID);
        if (checkRolesUnderTake(roleIds, false)) {
            return true;
        }

        return false;
    }

    /**
     * For example, company role ids {42} test "1_42"; an empty array returns false.
     */
    public boolean checkRolesUnderTake(long[] roleIds, boolean isCompany) {
        String type = (isCompany ? ROLE_COMPANY : ROLE_CUSTOM) + "";
        for (int i = 0; i < roleIds.length; i++) {
            if (contains(type + "_" + roleIds[i])) {
                return true;
            }
        }
        return false;
    }

  //返回类型的值
    public static int getOperatorType(String operator) {
        // Returns -1 for null; text containing "_" is a role, and any other text is a user.
        if (operator != null) {
            if (operator.contains("_")) {
                return TYPE_ROLE;
            }
            return TYPE_USER;
        }
        return -1;
    }

    /**
     * Serialized as "type##dataSource##id...", for example "1##1##5##7"; with null ids, only the
     * first two fields appear.
     */
    public String toString() {
        String str = this.type + "##" + dataSource;
        for (int i = 0; i < ArrayUtils.getLength(this.ids); i++) {
            str += "##" + this.ids[i];
        }
        return str;
    }

    /**
     * Builds the localized "User" or "Role" label, a colon, and the display names joined by
     * commas.
     */
    public String toNameString() {
        String str = "";
        if (this.type == TYPE_USER) {
            str += (Inter.getLocText("User") + ":");
            for (int i = 0; i < this.ids.length; i++) {
                str += ProcessUtils.getUserName(ProcessUtils.getIdFromStr(this.ids[i]));
                if (i < this.ids.length - 1) {
                    str += ",";
                }
            }
        } else {
            str += (Inter.getLocText("Role") + ":");
            for (int i = 0; i < this.ids.length; i++) {
                str += getRoleName(this.ids[i]);
                if (i < this.ids.length - 1) {
                    str += ",";
                }
            }
        }
        return str;
    }

    /**
     * Appends {value,text} entries to operators and returns it. For linked processes, only ids
     * that are keys in operateValue are added when it has entries; otherwise all ids are added. In
     * the other case, each id is expanded to its users, and the first id whose users include
     * nextOperatName is added and ends the loop, so at most one entry is appended.
     */
    public JSONArray toJSONArray(JSONObject operateValue,boolean isLinkProcess,JSONArray operators,String nextOperatName) {
        for (int i = 0; i < ArrayUtils.getLength(this.ids); i++) {
        	String id = ids[i];
        	JSONObject tmp = getOperatorJSON(id);
        	if(isLinkProcess){
        		if(operateValue.length() > 0){
        			if(operateValue.has(ids[i])){
        				operators.put(tmp);
        			}
        		}else{
        			operators.put(tmp);
        		}
        	}else{
        		long[] userIds = getAllUserId(id);
        		String[] names = new String[userIds.length];
        		for(int m=0;m<names.length;m++){
        			names[m] = ProcessUtils.getUserNameById(userIds[m]);
        		}
        		if(ArrayUtils.contains(names, nextOperatName)){
        			operators.put(tmp);
        			return operators;
        		}
        	}
        }
        return operators;
    }

    /**
     * 获取此处理操作中所有用户的ID
     */
    public long[] getAllUserId() {
        // User ids are parsed directly; role ids are expanded to their members, concatenated, and
        // passed through ProcessUtils.unique.
        if (this.type == TYPE_USER) {
            long[] ids = new long[this.ids.length];
            for (int i = 0; i < this.ids.length; i++) {
                ids[i] = ProcessUtils.getIdFromStr(this.ids[i]);
            }
            return ids;
        } else {
        	long[] ids = new long[0];
            for (int i = 0; i < this.ids.length; i++) {
            	ids = ArrayUtils.addAll(ids, getRoleUserId(this.ids[i]));
            }
            return ProcessUtils.unique(ids);
        }
    }

    /**
     * Null gives an empty array; "_" marks a role id, and any other string is parsed as a single
     * user id.
     */
    public static long[] getAllUserId(String id){
    	if(id == null){
    		return new long[0];
    	}
    	
    	if(id.contains("_")){
    		return getRoleUserId(id);
    	}else{
    		return new long[]{ProcessUtils.getIdFromStr(id)};
    	}
    }
    
    /**
     * 根据角色id获取当前角色下的所有用户id
     * @param id	角色id
     * @return	所有用户id
     */
    public static long[] getRoleUserId(String id){
    	// Only the part after the first "_" is used as the role number, and a prefix other than 1
    	// or 2 gives an empty array.
    	if(StringUtils.isEmpty(id) || ! id.contains("_")){
    		return new long[0];
    	}
    	long[] temp = new long[0];
    	String[] strings = id.split("_");
		if (isCompanyRole(id)) {
			long[] users = ProcessUtils.getPrivilegeProvider().getUsersByCompanyRoleId(ProcessUtils.getIdFromStr(strings[1]));
			temp = ArrayUtils.addAll(temp, users);
		} else if (isCustomRole(id)) {
			long[] users = ProcessUtils.getPrivilegeProvider().getUsersByCustomRoleId(ProcessUtils.getIdFromStr(strings[1]));
			temp = ArrayUtils.addAll(temp, users);
		}
    	return temp;
    }

	/**
	 * Returns {"value": id, "text": display name}, and a null id yields an empty object. If the
	 * name lookup throws, the error is logged and the object is returned without keys.
	 */
	public static JSONObject getOperatorJSON(String id) {
        JSONObject operator = new JSONObject();
        if (id == null) {
            return operator;
        }
        try {
            String text = "";
            if (id.contains("_") ) { // 判断是否是角色
                text = getRoleName(id);
            } else {
                text = ProcessUtils.getUserName(ProcessUtils.getIdFromStr(id));
            }

            operator.put("value", id);
            operator.put("text", text);

        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage());
        }

        return operator;
    }

    /**
     * The text before the first "_" must be an integer or parseInt throws; "1_42" is a company
     * role.
     */
    public static boolean isCompanyRole(String id) {
        if (id == null) {
            return false;
        }
        if (!id.contains("_")) {
            return false;
        }
        return Integer.parseInt(id.split("_")[0]) == ROLE_COMPANY;
    }

    /**
     * Uses the same rule with prefix 2, for example "2_42".
     */
    public static boolean isCustomRole(String id) {
        if (id == null) {
            return false;
        }
        if (!id.contains("_")) {
            return false;
        }
        return Integer.parseInt(id.split("_")[0]) == ROLE_CUSTOM;
    }

    /**
     * Null returns null; otherwise it uses the same user/role split on "_" as getOperatorJSON.
     */
    public static String getOperatorName(String id) {
        if (id == null) {
            return null;
        }
        if (!id.contains("_")) {
            return ProcessUtils.getUserName(ProcessUtils.getIdFromStr(id));
        } else {
            return getRoleName(id);
        }
    }

    /**
     * Takes the role number from the last "_" segment; any prefix other than 1 is looked up as a
     * custom role name. The id must not be null.
     */
    public static String getRoleName(String id) {
        String[] strings = id.split("_");
        long roleID = ProcessUtils.getIdFromStr(strings[strings.length - 1]);
        if (isCompanyRole(id)) {
            return ProcessUtils.getCompanyRoleName(roleID);
        } else {
            return ProcessUtils.getCustomRoleName(roleID);
        }
    }
    
    /**
     * Two operators are equal when their types match and their ids hold the same strings in the
     * same order; dataSource, parentIDs and operateJSON are ignored. If either side has null ids,
     * the result is false.
     */
    public boolean equals(Object obj) {
    	if(!(obj instanceof ProcessOperator)){
    		return false;
    	}else{
    		ProcessOperator po = (ProcessOperator)obj;
    		if(po.type != this.type){
    			return false;
    		}
    		
    		if(po.ids == null || this.ids == null){
    			return false;
    		}else{
    			if(po.ids.length != this.ids.length){
    				return false;
    			}
    			for(int i=0;i<this.ids.length;i++){
    				boolean b = ComparatorUtils.equals(po.ids[i], this.ids[i]);
    				if(!b) return false;
    			}
    			
    		}
    		
    		return true;
    	}
    }
    
    
}
