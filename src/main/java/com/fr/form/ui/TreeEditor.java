/*
 * Builds the data and client config for a tree widget, taking its nodes either from one dictionary
 * per depth (treeNodeAttr) or from a single recursive table dictionary. createJSONData picks one
 * of three loaders: filter search, lazy per-level loading (ajax) or a full direct load. Each
 * loader pushes name spaces onto the Calculator (request parameters, posted dependence values,
 * parent layer values) and removes them afterward. Parent values are kept in a session "layerMap"
 * under keys "LAYER1", "LAYER2"… so deeper dictionaries can refer to the chosen ancestors. The
 * fields start, limit and count carry paging state between the recursive filter-traversal calls,
 * and each loader resets them first.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.data.DataBinding;
import com.fr.form.data.FilterTreeComboData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 树形组合列表
 */
public class TreeEditor extends CustomWriteAbleRepeatEditor implements DataControl {
	/**
	 * Event name for added nodes, listed by supportedEvents alongside "afterinit" and "click".
	 */
	protected static final String EVENT_NODE_ADD = "nodeadd";//节点增加

	/**
	 * Holds the multiple-selection, leaf-only, full-path and ajax flags that the accessors below
	 * read and write and that createJSONConfig sends to the client.
	 */
	protected TreeAttr treeAttr = new TreeAttr(false);
	/**
	 * Index i supplies the dictionary for depth i. When non-null it takes precedence over the
	 * table dictionary in every loader.
	 */
	protected TreeNodeAttr[] treeNodeAttr;//生成动态树
	
	/**
	 * Collects the TreeNodeAttr children read by readXML, so their order in the XML becomes the
	 * depth order of treeNodeAttr.
	 */
	private List treeNodeList = new ArrayList();
	
	// 是否直接由多列和多data系列关联生成树
	private boolean isAutoBuild = false;
	
	private TableData tableData;
	private TableDataDictionary dictionary;
	/**
	 * Fallback for getNodeOrDict when neither treeNodeAttr nor dictionary is set. It is also kept
	 * for values of other types passed to setNodeOrDict.
	 */
	private Object nodeOrDict;
	
	/**
	 * Last dependence values posted to the lazy auto-build loader, compared on each request to
	 * decide whether cacheDataModel must be rebuilt. It also takes part in equals.
	 */
	private Map dependenceMap;
	
	// 树形默认值设置
	private WidgetValue widgetValue;
	/**
	 * Default-value data built by createJSONDataByDefaultValue. createJSONConfig emits it once as
	 * "controlAttr" and then clears it.
	 */
	private JSONObject joData;

    /**
     * Recursive model built from the dictionary's table data, reused across requests until the
     * posted dependence values change.
     */
    private RecursionDataModel cacheDataModel;

	// 过滤加载时的开始位置、加载个数和已加载个数
	private int start = 0;
	/**
	 * A limit of 0 means no cap. count is the number of nodes emitted so far during one filter
	 * traversal.
	 */
	private int limit = 0;
	private int count = 0;
	

	public TreeEditor(){
		dependenceMap = new HashMap();
	}

	public String getXType(){
		return "tree";
	}

	public String[] supportedEvents(){
		return new String[] {"afterinit", "click", EVENT_NODE_ADD};
	}

	public boolean isEditor(){
		return false;
	}

	public boolean hasDataOnInit(){
		return true;
	}
	
	public int[] getValueType() {
		return new int[]{1, 2, 3};
	}

	/**
	 * 树属性
	 * @return 树属性
	 */
	public TreeAttr getTreeAttr(){
		return treeAttr;
	}

	/**
	 * 设置树属性
	 * @param treeAttr 树属性
	 */
	public void setTreeAttr(TreeAttr treeAttr){
		this.treeAttr = treeAttr;
	}

	/**
	 * 树的节点属性
	 * @return 树的节点属性
	 */
	public TreeNodeAttr[] getTreeNodeAttr(){
		return treeNodeAttr;
	}

	/**
	 * 设置树的节点属性
	 * @param treeNodeAttr 树的节点属性
	 */
	public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr){
		this.treeNodeAttr = treeNodeAttr;
	}

	/**
	 * 得到是否多选
	 * @return 是否多选
	 */
	public boolean isMultipleSelection(){
		// These accessors all delegate to treeAttr, so replacing it with setTreeAttr changes what
		// every one of them returns.
		return treeAttr.isMultipleSelection();
	}

	/**
	 * 设置是否多选
	 * @param multipleSelection 是否多选
	 */
	public void setMultipleSelection(boolean multipleSelection){
		treeAttr.setMultipleSelection(multipleSelection);
	}

	/**
	 * 是否只允许选择最后一个节点
	 * @return 是否只允许选择最后一个节点
	 */
	public boolean isSelectLeafOnly(){
		return treeAttr.isSelectLeafOnly();
	}

	public boolean isReturnFullPath(){
		return treeAttr.isReturnFullPath();
	}

	/**
	 * 设置是否只允许选择最后一个节点
	 * @param selectLeafOnly 是否只允许选择最后一个节点
	 */
	public void setSelectLeafOnly(boolean selectLeafOnly){
		treeAttr.setSelectLeafOnly(selectLeafOnly);
	}

	public void setReturnFullPath(boolean returnFullPath){
		treeAttr.setReturnFullPath(returnFullPath);
	}

	/**
	 * 是否异步加载
	 * @return 是否异步加载
	 */
	public boolean isAjax(){
		return treeAttr.isAjax();
	}

	/**
	 * 设置是否异步加载
	 * @param ajax 是否异步加载
	 */
	public void setAjax(boolean ajax){
		treeAttr.setAjax(ajax);
	}

	/**
	 * Gathers the names of every layer dictionary and then the table dictionary. Because each
	 * addAll puts the new names first, later sources come before earlier ones. Duplicates are
	 * kept, and the result is an empty array when no dictionary is set.
	 */
	public String[] dependence(CalculatorProvider cp) {
		String[] names = new String[0];

		if (treeNodeAttr != null) {
			for (int i = 0, len = treeNodeAttr.length; i < len; i++) {
				Dictionary dict = treeNodeAttr[i].getDictionary();
				if (dict != null) {
					names = (String[]) ArrayUtils.addAll(dict.dependence(cp), names);
				}
			}
		}
		if (this.dictionary != null) {
			return (String[])ArrayUtils.addAll(this.dictionary.dependence(cp), names);
		} else {
			return names;
		}
		
	}
	
	public Map getDependenceMap() {
		return dependenceMap;
	}

	public void setDependenceMap(Map dependenceMap) {
		this.dependenceMap = dependenceMap;
	}
	
	/**
	 * The filter check comes first, so a non-empty "filter" parameter wins even when ajax loading
	 * is on.
	 */
	public JSONArray createJSONData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		// 生成动态模糊匹配树
		if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "filter"))) {
			return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionID, calculator, req));
		} 
		if (getTreeAttr().isAjax()) {
			return loadAjaxTreeData(sessionID, calculator, req);
		}
		return loadDirectTreeData(sessionID, calculator, req);
	}

	/**
	 * Evaluates the default value through widgetValue, which is created here if still null, and
	 * turns it into tree data. The result goes into jo under the upper-cased widget name. Failures
	 * are logged rather than thrown, so jo is then left without that entry.
	 */
	public void createValueResult(DataControl dc, Calculator cal, JSONObject jo,
			JSONObject arbitraryResults) {
		
		if (widgetValue == null) {
			widgetValue = new WidgetValue();
		}
		// WidgetValueInfo carries the widget name, the multiple-selection flag and the
		// remove-repeat flag that shape the evaluated default.
		Object obj = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), isMultipleSelection(), isRemoveRepeat()), cal, arbitraryResults);
		
		try {
			JSONObject fjoData = createJSONDataByDefaultValue(obj, cal);
			
			if (widgetName != null) {

				jo.put(widgetName.toUpperCase(), fjoData);
			}
				
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	public JSONObject createJSONConfig(Repository ctx, Calculator cal) throws JSONException {
		JSONObject jo = super.createJSONConfig(ctx, cal);

		jo.put("render", true);
		try {
			jo.put("autoMode", true);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		jo.put("mode", "remote");
		jo.put("async", treeAttr.isAjax());
		jo.put("mutiSelection", treeAttr.isMultipleSelection());
		jo.put("delimiter", getDelimiter());
		jo.put("selectLeafOnly", treeAttr.isSelectLeafOnly());
		jo.put("returnFullPath", treeAttr.isReturnFullPath());

		String[] dependence = dependence(cal);
		if (!ArrayUtils.isEmpty(dependence)) {
			jo.put("dependence", dependence);
		}

		if (joData != null) {
			jo.put("controlAttr", joData);
			// Cleared after use so that a later config call does not resend an earlier default
			// value.
			joData = null;
		}

		return jo;
	}

	private String getDelimiter() {
		// The same delimiter later splits a string default value into parts in TreeDataBuilder.
		// For example, with multiple selection "a;b" becomes ["a","b"], and without it "A,B"
		// becomes ["A","B"].
		return treeAttr.isMultipleSelection() ? ";" : ",";
	}
	
	/**
	 * Always records the default under "value", with "" for null. It returns at once when the
	 * value is empty. Otherwise it builds tree data with a fresh, non-session layer map. The value
	 * itself is passed down only in ajax mode, so that only the branches leading to it get
	 * expanded.
	 */
	private JSONObject createJSONDataByDefaultValue(Object obj, Calculator cal) throws Exception {
		joData = new JSONObject();
		joData.put("value", obj == null ? "" : obj);
		if(obj == null || obj.toString().length() == 0) {
			return joData;
		}
		java.util.List list = generatedDirectTreeData(new HashMap(), cal, "", getTreeAttr().isAjax() ? obj : null);
		joData.put("data", JQNode.QNode.createTreeNode(list, isAjax()));

		String[] total_dep =  (String[]) ArrayUtils.addAll(widgetValue.dependence(cal), this.dependence(cal));
		if (total_dep.length > 0) {
			JSONObject joDep = new JSONObject();
			for (int i = 0; i < total_dep.length; i++) {
				// Each dependence name is evaluated as the formula "$name" and stored under its
				// upper-cased name, so the client gets the values the default was computed with.
				Object value = cal.evalValue("$" + total_dep[i]);
				joDep.put(total_dep[i].toUpperCase(), value);
			}
			joData.put("dependence", joDep);
		}

		return joData;
	}
	
	
	/**
	 * Computes the depth being requested from the node id. For example, id "1-3" splits into two
	 * parts, so layer 2 is loaded as its children, and a missing id loads layer 0.
	 */
	private JSONArray loadAjaxTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		String value = WebUtils.getHTTPRequestParameter(req, "value");
		// 异步展开不使用过滤加载的开始位置和加载个数
		this.start = 0;
		this.limit = 0;
		
		int layer = 0;
		if (id != null) {
			layer = id.split("-").length;
		}
		
		// 预存各层的值
		TreeLayerNameSpace layerNameSpace = null;
		if (value != null) {
			// The layer map lives in the session, so values stored by earlier expansions are still
			// there for later ones.
			Map layerMap = (Map) sessionID.getAttribute("layerMap");
			if (layerMap == null) {
				layerMap = new HashMap();
				sessionID.setAttribute("layerMap", layerMap);
			}
			// Stores the expanded value under its layer and under its id, then rebuilds the
			// ancestor layers from values stored under the ancestor ids. For example, with id
			// "1-3-2" (layer 3): i=0 reads key "1" into LAYER1, i=1 reads "1-3" into LAYER2, and
			// LAYER3 is set directly.
			layerMap.put("LAYER" + Integer.toString(layer), value);
			if (id != null) {
				layerMap.put(id, value);
				for (int i = 0; i < layer-1; i ++) {
					String[] splitId = (String[])ArrayUtils.subarray(id.split("-"), 0, i + 1);
					layerMap.put("LAYER" + Integer.toString(i+1), layerMap.get(StableUtils.join(splitId, "-")));
				}
			}
			layerNameSpace = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(layerNameSpace);
		}
		
		String jsonObj = WebUtils.getHTTPRequestParameter(req, "dependence");
		FieldEditor.DependenceNameSpace dependence = new FieldEditor.DependenceNameSpace(jsonObj);
		calculator.pushNameSpace(dependence);
	
	
		try{
			return loadAjaxTreeNode(sessionID, id, value, layer, calculator, req);
		}finally{
			// Removal happens in finally so the calculator is restored even if loading throws.
			// layerNameSpace is still null when no value was posted.
			calculator.removeNameSpace(dependence);
			calculator.removeNameSpace(layerNameSpace);
		}
	}
	

	
	/**
	 * Layer dictionaries take precedence over the table dictionary. The result is null when
	 * neither is configured.
	 */
	private JSONArray loadAjaxTreeNode(SessionIDInfor sessionID, String id, String value, int layer, Calculator calculator , HttpServletRequest req) throws Exception {

		if (getTreeNodeAttr() != null) {
			return loadAjaxTreeNodeByLayerBuild(sessionID, id, layer, calculator, req);
		}else if (getDictionary() != null) {
			return loadAjaxTreeNodeByAutoBuild(id, value, calculator, req);

		}


		return null;
	}
	
	
	private JSONArray loadAjaxTreeNodeByLayerBuild(SessionIDInfor sessionID, String id, int layer, Calculator calculator, HttpServletRequest req) throws Exception {
		// A depth past the last configured layer has no children to load.
		if (layer >= getTreeNodeAttr().length) {
			return null;
		}
		TreeNodeAttr nodeAttr = getTreeNodeAttr()[layer] ;

		List treeList = new ArrayList();
	
		produceAjaxTreeNode(sessionID, nodeAttr, id, layer, treeList, calculator, req);
		
		return JQNode.toJSONArray(treeList);		
	}

    /**
     * Created lazily and then shared by every later request on this instance until
     * refreshDataModel replaces it.
     */
    private RecursionDataModel getDataModel(Calculator calc) {
        if (cacheDataModel == null) {
            cacheDataModel = createDataModel(calc);
        }
        return cacheDataModel;
    }

    private RecursionDataModel createDataModel(Calculator calc) {
        // The table data must produce a RecursionDataModel here, or the cast fails.
        return (RecursionDataModel) getDictionary().getTableData().createDataModel(calc);
    }

    /**
     * Reports whether the posted dependence JSON differs from dependenceMap in size or in any
     * value, and copies the new values in when it does. For example, stored {a:1} and posted {a:2}
     * gives true. A null or unparsable string gives false, so the cached model stays.
     */
    private boolean shouldRefreshDataModel(String data) {
        if (data == null) {
            return false;
        }
        try {
            JSONObject dependenceValueMap = new JSONObject(data);
            if (dependenceValueMap.length() != dependenceMap.size()) {
                refreshDependence(dependenceValueMap);
                return true;
            }
            Iterator it = dependenceValueMap.keys();
            while (it.hasNext()) {
                String key = Utils.objectToString(it.next());
                Object value = dependenceValueMap.get(key);

                if (!equals4Json(value, dependenceMap.get(key))) {
                    refreshDependence(dependenceValueMap);
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * Compares JSON arrays element by element, recursing into nested arrays. All other values go
     * to ComparatorUtils.equals.
     */
    private boolean equals4Json(Object v0, Object v1) throws JSONException {
        if (v0 instanceof JSONArray && v1 instanceof JSONArray) {
            JSONArray jarray0 = (JSONArray)v0;
            JSONArray jarray1 = (JSONArray)v1;

            if (jarray0.length() != jarray1.length()) {
                return false;
            }

            for (int i = 0; i < jarray0.length(); i++) {
                if (!equals4Json(jarray0.get(i), jarray1.get(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return ComparatorUtils.equals(v0, v1);
        }
    }


    /**
     * Clears the map before copying, so keys missing from the new JSON do not survive.
     */
    private void refreshDependence(JSONObject dependenceValueMap) throws JSONException {
        dependenceMap.clear();
        Iterator it = dependenceValueMap.keys();
        while (it.hasNext()) {
            String key = Utils.objectToString(it.next());
            Object value = dependenceValueMap.get(key);
            dependenceMap.put(key, value);
        }
    }

    private void refreshDataModel(Calculator calc) {
        cacheDataModel = createDataModel(calc);
    }

    /**
     * Refreshes the cached model when the dependence values changed, finds the mark id of the
     * expanded value, and scans every row. A row is kept when it sits exactly one level below the
     * expanded node. New ids are numbered 1, 2… under the requested id, for example "2-1", "2-2".
     */
    private JSONArray loadAjaxTreeNodeByAutoBuild(String id, String value, Calculator calculator, HttpServletRequest req) throws Exception {
		List treeList = new ArrayList();
		
		int layer = 0;
		if (id != null) {
			layer = id.split("-").length;
		}
		TableDataDictionary dict = getDictionary();

        String dependMap = WebUtils.getHTTPRequestParameter(req, "dependence");

        if (shouldRefreshDataModel(dependMap)) {
            refreshDataModel(calculator);
        }

        RecursionDataModel recursionModel = getDataModel(calculator);
		Object values[][] = recursionModel.getValuePath();
		
		// This local count shadows the paging field and only numbers the siblings returned by this
		// call.
		int count = 1;
		Object includeID = getIDByValue(dict, value, calculator);

		for (int i = 0, len = recursionModel.getRowCount(); i < len; i ++) {
			if (!needToAddNode(values[i], layer, includeID)) {
				continue;
			}
			String _id = id == null ? count + "" : id + "-" + count;
			JQNode treeNode = new JQNode(_id, recursionModel.getValueAt(i, dict.getKeyColumnIndex(recursionModel)).toString(), 
                                         recursionModel.getValueAt(i, dict.getValueColumnIndex(recursionModel)).toString(), recursionModel.hasChildren(i));
			treeList.add(treeNode);
			count++;
		}
		return JQNode.toJSONArray(treeList);

	}
	
	/**
	 * For example, at layer 1 the path [A, B, null] has two non-null entries, which matches layer
	 * + 1. Its entry at index 0 must also equal the parent's id. At layer 0 any path with a single
	 * entry qualifies.
	 */
	private boolean needToAddNode(Object[] tmpvalue, int layer, Object includeID) {
		return RecursionDataModel.getNotNullLength(tmpvalue) == layer + 1 && ( layer == 0 || ComparatorUtils.equals(tmpvalue[layer - 1], includeID));
	}
	
	// 根据value的值获取相应id的值 
	private Object getIDByValue(TableDataDictionary dict, String value, Calculator calculator) throws Exception {
		if (value == null) {
			return null;
		}
		else {
            RecursionDataModel recursionModel = getDataModel(calculator);
			for (int i = 0, len = recursionModel.getRowCount(); i < len; i ++) {
				if (ComparatorUtils.equals(value, recursionModel.getValueAt(i, dict.getKeyColumnIndex(recursionModel)) ) ) {
					return recursionModel.getValueAt(i, recursionModel.getMarkField());
				}
			}
		}
		return null;
	}
	
	private void produceAjaxTreeNode(SessionIDInfor sessionID, TreeNodeAttr nodeAttr, String id, int layer, List treeList, Calculator calculator, HttpServletRequest req) throws Exception {
		// 用以异步加载时的重新执行
		ParameterMapNameSpace parameter = null;
		FieldEditor.DependenceNameSpace dependence = null;
		// A reload re-evaluates with the session's execution parameters and the posted dependence
		// values visible to the dictionary.
		if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
			parameter = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
			String jsonObj = WebUtils.getHTTPRequestParameter(req, "dependence");
			dependence = new FieldEditor.DependenceNameSpace(jsonObj);
			calculator.pushNameSpace(parameter);
			calculator.pushNameSpace(dependence);
		}
		
		// The dictionary is reset before entrys so that the iteration starts again from its first
		// entry.
		nodeAttr.getDictionary().reset();
		Iterator it = nodeAttr.getDictionary().entrys(calculator);
		Condition cons = nodeAttr.getDictionary().getCondition();
		
		Map layerMap = (Map) sessionID.getAttribute("layerMap");
		if (layerMap == null) {
			layerMap = new HashMap();
			sessionID.setAttribute("layerMap", layerMap);
		}
		
		produceAjaxTreeNodeIntoList(treeList, it, layerMap, layer, cons, id, calculator);
		
		calculator.removeNameSpace(parameter);
		calculator.removeNameSpace(dependence);
	}
	
	/**
	 * Numbers the nodes 1, 2… for every entry that passes the condition, including entries skipped
	 * by start or as duplicates, so ids keep their place in the dictionary. With remove-repeat on,
	 * duplicates are dropped by comparing the MV entries. The first start distinct entries are
	 * skipped and at most limit nodes are emitted.
	 */
	private void produceAjaxTreeNodeIntoList(List treeList, Iterator it, Map layerMap, int layer, Condition cons, String id, Calculator calculator) throws Exception {
		int count = 1;
		int index = 0;
		Set uniqueSet = new HashSet();
		int renderedItemCount = 0;
		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV)it.next();
			if(limit!=0){
				if(renderedItemCount >= limit){//已经加载到limit个了就结束,不加载更多了
					break;
				}
			}
			Object key = mv.getModel();
			// The key is stored before the condition and the child probe run, so both see this
			// entry as the current value of its layer.
			layerMap.put("LAYER" + (layer +1), key);
			Object value = mv.getView();
			
			if (cons != null && !cons.eval(key, calculator)) {
				continue;
			}
			String _id = null;
			if (layer == 0) {
				_id = "" + count;
			} else {
				_id = id + "-" + count;
			}

			JQNode treeNode = null;
			
			
			if (isRemoveRepeat()) {
				if (!uniqueSet.contains(mv)) {
					uniqueSet.add(mv);
					// For example, with start=2 and distinct entries A, B, C, the first two are
					// skipped and only C is emitted, with id suffix 3.
					if(uniqueSet.size()>start){
						treeNode = new JQNode(_id,  FieldEditor.toJSONString(key), FieldEditor.toJSONString(value), hasChildrenForLayerBuild(calculator, layer, layerMap));
						treeList.add(treeNode);	
						renderedItemCount++;
					}

					

				}
			} else {
				index++;
				if(index>start){
					treeNode = new JQNode(_id,  FieldEditor.toJSONString(key), FieldEditor.toJSONString(value), hasChildrenForLayerBuild(calculator, layer, layerMap));
					treeList.add(treeNode);
					renderedItemCount++;
				}
			}
			count ++;
		}
	}

	/**
	 * Probes the next layer's dictionary with the current layer values and reports whether it
	 * yields any entry. The last layer has no children.
	 */
	private boolean hasChildrenForLayerBuild(Calculator calculator, int layer, Map layerMap) {
		if (treeNodeAttr.length == layer + 1) {
			return false;
		}
		else {
			TreeLayerNameSpace layerNameSpace = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(layerNameSpace);
			TreeNodeAttr nodeAttr = getTreeNodeAttr()[layer + 1];
			try{
				nodeAttr.getDictionary().reset();
				if (nodeAttr.getDictionary().entrys(calculator).hasNext()) {
					return true;
				}
			}catch(Exception e){
				// A failing probe is treated as having children, so the node stays expandable
				// instead of breaking the load.
				return true;
			}finally{
				calculator.removeNameSpace(layerNameSpace);
			}		
		}
		return false;
	}
	
	/**
	 * 直接构造树
	 * 
	 * @param sessionID 会话信息
	 * @param calculator 算子
	 * @param req 请求
	 * @return 树节点数据
	 * @throws Exception 
	 */
	public JSONArray loadDirectTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		ParameterMapNameSpace parameter = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
		String jsonObj = WebUtils.getHTTPRequestParameter(req, "dependence");
		FieldEditor.DependenceNameSpace dependence = new FieldEditor.DependenceNameSpace(jsonObj);
		calculator.pushNameSpace(parameter);
		calculator.pushNameSpace(dependence);
		// A full load is not paged, so start and limit from earlier requests are cleared.
		this.start = 0;
		this.limit = 0;
		
		Map layerMap = (Map) sessionID.getAttribute("layerMap");
		if(layerMap == null){
			layerMap = new HashMap();
		}
		
		// A session without a layer map gets a temporary one that is not stored back in the
		// session.
		java.util.List list = generatedDirectTreeData(layerMap, calculator, "", null);
		
		calculator.removeNameSpace(dependence);
		calculator.removeNameSpace(parameter);
		
		return JQNode.QNode.createTreeNode(list, false);
	}
	
	/**
	 * Layer-based data starts at depth 0 with parent id "0". That id is unused at the root,
	 * because root ids are just the sibling index.
	 */
	private java.util.List generatedDirectTreeData(Map layerMap, Calculator calculator, String text, Object newValue) throws Exception {
		java.util.List treeList = new ArrayList();

		if (getTreeNodeAttr() != null) {
			traversalTreeDataByLayerBuild(layerMap, calculator, "0", 0, treeList, new HashSet(), text, 0, newValue);
		}else if (getDictionary() != null) {
			traversalTreeDataByAutoBuild(calculator, treeList, text, newValue);

		}
		return treeList;
	}
	
	private java.util.List generatedFilterTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req)
			throws Exception {
		String start = WebUtils.getHTTPRequestParameter(req, "startIndex");
		String limit = WebUtils.getHTTPRequestParameter(req, "limitIndex");
		String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		this.start = 0;
		this.limit = 0;
		try {
			// If either number fails to parse, for example because the parameter is missing, the
			// later assignment is skipped. So a bad limit leaves the parsed start in place with no
			// cap.
			this.start = Integer.valueOf(start);// 从后台获取要数据的开始
			this.limit = Integer.valueOf(limit);// 从后台获取要数据的个数
			
		} catch (Exception e) {
		}

		// 重新执行
		count = 0;
		Object newValue = null;
		FieldEditor.DependenceNameSpace dependence = null;
		if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
			// On reload every layer dictionary is reset so that it reruns with the new dependence
			// values.
			resetAllDictionary();
			String jsonObj = WebUtils.getHTTPRequestParameter(req, "dependence");
			dependence = new FieldEditor.DependenceNameSpace(jsonObj);
			calculator.pushNameSpace(dependence);
		}

		Map layerMap = (Map) sessionID.getAttribute("layerMap");
		if (layerMap == null) {
			layerMap = new HashMap();
		}

		try {
			return generatedDirectTreeData(layerMap, calculator, filter, null);
		} finally {
			calculator.removeNameSpace(dependence);
		}
	}

	private void resetAllDictionary() {
		if (treeNodeAttr == null) {
			return;
		}
		for (int i = 0, len = treeNodeAttr.length; i < len; i++) {
			treeNodeAttr[i].getDictionary().reset();
		}
	}
    
	/**
	 * Walks the layers depth first and adds nodes to treeList. A node is kept when it matches the
	 * filter itself or when some chain of descendants below it matches. The walk stops as soon as
	 * the emitted total reaches limit. Once a node matches, its subtree is loaded with an empty
	 * filter, so all of its descendants appear.
	 */
	private void traversalTreeDataByLayerBuild(Map layerMap, Calculator calculator, String id,
			int layer, java.util.List treeList, Set uniqueSet, String text, int number, Object newValue) throws Exception {
		if (layer == treeNodeAttr.length) {
			return;
		}
		// Sibling index used in the ids at this level, counting every entry that reaches the
		// builder.
		int count = 1;
		Dictionary dict = treeNodeAttr[layer].getDictionary();
		dict.reset();
		Iterator it = dict.entrys(calculator);
		Condition cons = dict.getCondition();

		java.util.List filterArrayList = new ArrayList();
		// The filter text is turned into a list of String arrays that isNotSelf tests against each
		// key and value.
		FilterTreeComboData.createFilterArrayList(text, filterArrayList);
	
		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
			if(this.limit!=0){
				if(this.count >= this.limit){
					return;
				}
			}
			Object key = mv.getModel();
			
			// Each layer's key is stored before the condition is evaluated and the next layer is
			// read, because deeper dictionaries and conditions read it through TreeLayerNameSpace.
			layerMap.put("LAYER" + (layer + 1), key);
			TreeLayerNameSpace layerNameSpace = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(layerNameSpace);
			Object value = mv.getView();

			if (cons != null && !cons.eval(key, calculator)) {
				calculator.removeNameSpace(layerNameSpace);
				continue;
			}
			// At the last layer there are no descendants, so skip is true. Elsewhere skipNode
			// reports true when no descendant matches the filter.
			boolean skip = layer >= treeNodeAttr.length -1 || skipNode(filterArrayList, layerMap, calculator, layer + 1);
			boolean notContain = isNotSelf(filterArrayList, Utils.objectToString(value), Utils.objectToString(key), layer);
			// A node is dropped only when both it and all of its descendants fail to match. Its
			// layer name space is popped before moving on.
			if (notContain && skip) {
				calculator.removeNameSpace(layerNameSpace);
				continue;
			}
			
			// The builder receives the running emitted total, the repeat counter handed down by
			// the parent call, the depth, the sibling index, the parent id and the remaining
			// default value. From these it decides the node's id and whether it expands.
			TreeDataBuilder builder = new TreeDataBuilder(this.count, number, layer, count, id, newValue, isMultipleSelection(), getDelimiter(),value, key);
			builder.traversalTreeNode(treeList, isRemoveRepeat(), uniqueSet, mv, start, layer >= treeNodeAttr.length - 1);

			// The builder's total is copied back because limit checks and later nodes depend on
			// it.
			this.count = builder.count;
			
			calculator.removeNameSpace(layerNameSpace);
			
			if (builder.isExpand) {
		    	layerNameSpace = new TreeLayerNameSpace(layerMap);
		    	calculator.pushNameSpace(layerNameSpace);
			    // Children receive the narrowed default paths from the builder, and its repeat
			    // counter as their starting number.
			    traversalTreeDataByLayerBuild(layerMap, calculator, builder.id, layer + 1, treeList, uniqueSet, notContain ? text :"", builder.repeatCount, builder.newValue);
			    
			    calculator.removeNameSpace(layerNameSpace);
			}
			
			count ++;
		}
	}
	
	
	/**
	 * Returns false as soon as any filter entry matches the key or value at this layer.
	 */
	private boolean isNotSelf(java.util.List filterArrayList, String value, String key, int layer) {
		for (int i = 0; i < filterArrayList.size(); i++) {
			if (FilterTreeComboData.fixFilterValueOrText(((String[]) filterArrayList.get(i)), key, value, layer)) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Builds one QNode per row, keyed by row id, with expansion off. indexMap remembers each row's
	 * position so the nodes can be added back in row order. Nothing is added unless
	 * setNodeExpandForTraversal reports a filter or default-value hit.
	 */
	private void traversalTreeDataByAutoBuild(Calculator calculator, java.util.List treeList, String text, Object newValue) throws Exception {

		TableDataDictionary tableDictionary = getDictionary();

        RecursionDataModel recursionModel = getDataModel(calculator);

		Map cacheMap = new HashMap();
		Map indexMap = new HashMap();
		for (int i = 0; i < recursionModel.getRowCount(); i ++) {
			String index = Integer.toString(i);
			String id = recursionModel.getId(i);
			cacheMap.put(id, new JQNode.QNode(id, recursionModel.getParentId(i), recursionModel.getValueAt(i, tableDictionary.getKeyColumnIndex(recursionModel)).toString(), recursionModel.getValueAt(i, tableDictionary.getValueColumnIndex(recursionModel)).toString(), treeAttr.isMultipleSelection(), 0,  false, recursionModel.hasChildren(i)));
			indexMap.put(index, id);
		}
		if (setNodeExpandForTraversal(cacheMap, recursionModel, tableDictionary, text, newValue)) {
			for (int i = 0; i < recursionModel.getRowCount(); i ++) {
				treeList.add(cacheMap.get(indexMap.get(Integer.toString(i))));
			}
		}

	}
	/**
	 * Case-insensitive containment test. For example, "Tree" and "re" give true.
	 */
	private boolean indexOfIgnoreCase(String src, String text) {
		return src.toUpperCase().indexOf(text.toUpperCase()) > -1;
	}
	/**
	 * Sets the returned flag when a row's key or value contains the filter text ignoring case, or
	 * when checkItem marks the row itself. A row marked itself is expanded. If it is also marked
	 * for its children, its ancestors are expanded upward until a missing parent or an already
	 * expanded one is reached. Rows with a null id are ignored, and any exception ends the scan
	 * and returns the flag as it stands.
	 */
	private boolean setNodeExpandForTraversal(Map map, RecursionDataModel rm, TableDataDictionary tableDictionary, String filter, Object newValue) {
        boolean isLegalExpand = false;
        java.util.ArrayList valuelist = new java.util.ArrayList();
        java.util.ArrayList filterList = new java.util.ArrayList();
        FilterTreeComboData.createArrayList(newValue, valuelist, filter, filterList);
        try {
        	for (int i = 0; i < rm.getRowCount(); i++) {
        		String id = rm.getId(i);
        		if (id != null) {

	        		String pId = rm.getParentId(i);
	        		String key = rm.getValueAt(i, tableDictionary.getKeyColumnIndex(rm)).toString();
	        		String value = rm.getValueAt(i, tableDictionary.getValueColumnIndex(rm)).toString();
					// checkItem fills result: index 0 means the row itself is hit, index 1 means
					// its ancestors must be opened.
					boolean[] result = new boolean[2];
					if (FilterTreeComboData.indexOfIgnoreCase(key.toString(),filter) || FilterTreeComboData.indexOfIgnoreCase(value.toString(),filter)) {
        				isLegalExpand = true;
        			}

        			FilterTreeComboData.checkItem(id, value, key, filter, filterList, newValue, valuelist, result);
        			boolean self = result[0];
        			boolean child = result[1];

        			isLegalExpand = self ? true : isLegalExpand;
        			JQNode.QNode node = (JQNode.QNode)map.get(id);
        			if (node != null && self) {
        				node.setExpand(true);
        			}
        			if (child) {
        				while (self && (node = (JQNode.QNode)map.get(pId)) != null && !node.isExpand()) {
		
        					node.setExpand(true);
        					pId = node.getParentID();
        				}
        			}
        		}
        	}
        } catch (Exception e) {
        	
        }
        
        return isLegalExpand;
	}

	/**
	 * Returns true when no entry at this layer that passes the condition matches the filter, and
	 * none of their descendants match either. It returns false at the first match at any depth,
	 * and an empty dictionary gives true.
	 */
	private boolean skipNode(java.util.List filterArrayList, Map layerMap, Calculator calculator, int layer) {
		Dictionary dict = treeNodeAttr[layer].getDictionary();
		dict.reset();
		Iterator it = dict.entrys(calculator);
		Condition cons = dict.getCondition();

		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
			Object key = mv.getModel();
			
			layerMap.put("LAYER" + (layer + 1), key);
			TreeLayerNameSpace layerNameSpace = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(layerNameSpace);
			Object value = mv.getView();
			
			try {
				// The continue still runs the finally block, so the name space is popped for
				// entries that fail the condition too.
				if (cons != null && !cons.eval(key, calculator)) {
					continue;
				}
			} finally {
				calculator.removeNameSpace(layerNameSpace);
			}
			// Despite its name, this variable is true when the entry does match the filter.
			boolean notContain = !isNotSelf(filterArrayList, Utils.objectToString(value), Utils.objectToString(key), layer);
			if (notContain) {
				return false;
			}
			TreeLayerNameSpace layerNameSpace1 = new TreeLayerNameSpace(layerMap);
			calculator.pushNameSpace(layerNameSpace1);
			// The empty branch means this entry's subtree has no match and the loop moves on. A
			// match below returns false at once.
			if (layer >= treeNodeAttr.length -1 || skipNode(filterArrayList, layerMap, calculator, layer + 1)) {
			}else {
				calculator.removeNameSpace(layerNameSpace1);
				return false;
			}
			calculator.removeNameSpace(layerNameSpace1);
		}
		
		return true;
	}
	
	/**
	 * The client's edit events are all reported to this widget as "click".
	 */
	protected Map getConvertMap(){
		Map map = new HashMap();
		map.put("beforeedit", "click");
		map.put("afteredit", "click");
		map.put("stopedit", "click");

		return map;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (!reader.isChildNode()) {
			return;
		}
		
		String tag = reader.getTagName();
		
	    if (tag.equals("TreeAttr")) {
			TreeAttr attr = new TreeAttr();
			attr.readXML(reader);			
			this.setTreeAttr(attr);
		}else if (tag.equals("TreeNodeAttr")) {
			TreeNodeAttr attr = new TreeNodeAttr();
			reader.readXMLObject(attr);
			treeNodeList.add(attr);
			
			// The array is rebuilt after each child, so it always reflects every TreeNodeAttr read
			// so far, in document order.
			this.setTreeNodeAttr((TreeNodeAttr[])treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));
            nodeOrDict = getTreeNodeAttr();
		}else if (tag.equals("isAutoBuild")) {
			setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
		}else if (tag.equals("Dictionary") || tag.equals("MVList")) {//MVList是兼容以前的标签
			// Both the current tag and the older "MVList" tag are read as a table dictionary, and
			// the cast requires that type.
			dictionary = (TableDataDictionary)DataCoreXmlUtils.readXMLDictionary(reader);
            nodeOrDict = dictionary;
		} else if ("widgetValue".equals(tag)) {
			widgetValue = new WidgetValue();
			reader.readXMLObject(widgetValue);
		} else if ("text".equals(tag)) {
			// 增加兼容性
			widgetValue = new WidgetValue(reader.getElementValue());
		} else if ("databinding".equals(tag)) {
			// 增加兼容性
			widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
		} 
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		if (treeAttr != null) {
			treeAttr.writeXML(writer);
		}

		if (treeNodeAttr != null) {
			for (int i = 0, len = treeNodeAttr.length; i < len; i ++) {
				writer.startTAG("TreeNodeAttr");
				treeNodeAttr[i].writeXML(writer);
				writer.end();
			}
		}
		
		writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();
		
		if(dictionary != null) {
			GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
		}
		
		// widgetValue为null时写入默认值
		if(widgetValue == null){
			widgetValue = new WidgetValue();
		}
		widgetValue.writeXML(writer);
		
	}

    public boolean equals(Object o) {    	
        // dictionary and widgetValue are not compared, so two editors with the same tree
        // attributes and dependence values are equal even if those differ.
        return o instanceof TreeEditor
            && super.equals(o)
            && ComparatorUtils.equals(treeAttr, ((TreeEditor)o).treeAttr)
            && ComparatorUtils.equals(treeNodeAttr, ((TreeEditor)o).treeNodeAttr)
            && ComparatorUtils.equals(this.dependenceMap, ((TreeEditor)o).dependenceMap);
    }
    
    public Object clone() throws CloneNotSupportedException  {
    	TreeEditor editor = (TreeEditor)super.clone();
    	if (treeAttr != null) {
    		// A new TreeAttr is filled with the four flags, so changing the clone's flags leaves
    		// this editor's unchanged.
    		TreeAttr attr = new TreeAttr();
    		attr.setMultipleSelection(treeAttr.isMultipleSelection());
    		attr.setSelectLeafOnly(treeAttr.isSelectLeafOnly());
    		attr.setReturnFullPath(treeAttr.isReturnFullPath());
    		attr.setAjax(treeAttr.isAjax());
    		editor.treeAttr = attr;
    	}

    	// The copied array is new but holds the same TreeNodeAttr objects, so changes to a node
    	// attribute show in both editors.
    	if (treeNodeAttr != null) {
    		List tmpList = new ArrayList();
    		for (int i = 0, len = treeNodeAttr.length; i < len; i ++) {
    			tmpList.add(treeNodeAttr[i]);
    		}
    		editor.treeNodeAttr = (TreeNodeAttr[])tmpList.toArray(new TreeNodeAttr[tmpList.size()]);
    	}
    	editor.isAutoBuild = this.isAutoBuild;
    	return editor;
    }

	public boolean isAutoBuild() {
		return isAutoBuild;
	}

	public void setAutoBuild(boolean isAutoBuild) {
		this.isAutoBuild = isAutoBuild;
	}
	
	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public TableDataDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(TableDataDictionary dictionary) {
		this.dictionary = dictionary;
	}

    public Object getNodeOrDict() {
        // Layer attributes take precedence over the table dictionary, and nodeOrDict is returned
        // only when both are null.
        if (this.getTreeNodeAttr()!= null){
            return this.getTreeNodeAttr();
        }
        if(this.getDictionary() != null){
            return this.getDictionary();
        }
        return nodeOrDict;
    }

    /**
     * 设置节点属性或数据字典
     * @param o Object
     */
    public void setNodeOrDict(Object o) {
        this.nodeOrDict = o;
        // Setting one source clears the other, which keeps the loaders' precedence unambiguous.
        // Values of other types are kept only in nodeOrDict.
        if(o instanceof TreeNodeAttr[])    {
             this.treeNodeAttr = (TreeNodeAttr[]) o;
             this.dictionary = null;
        }
        else if(o instanceof TableDataDictionary)    {
             this.dictionary = (TableDataDictionary) o;
             this.treeNodeAttr = null;
        }
        this.nodeOrDict = o;
    }
    


	public WidgetValue getWidgetValue() {
		return widgetValue;
	}

	public void setWidgetValue(WidgetValue widgetValue) {
		this.widgetValue = widgetValue;
	}
	
    /**
     * Works out one layer-based node: its id, whether it expands, which default paths pass to its
     * children, and whether it gets emitted. It also updates the counters the caller copies back.
     */
    private static class TreeDataBuilder {
	    /**
	     * Running total of emitted nodes, copied back into the editor's count field after each
	     * node.
	     */
	    private int count;
	    /**
	     * Number of non-deduplicated entries seen, compared with the start offset to skip leading
	     * nodes.
	     */
	    private int repeatCount;
	    private boolean isMultipleSelction;
	    private Object text;
	    /**
	     * Holds the entry's key. text holds its displayed value.
	     */
	    private Object value;
	    private String parentId;
	    private String id;
	    private boolean isExpand;
	    private Object newValue;
		
		public TreeDataBuilder(int count, int repeatCount, int layer, int index, String parentId, Object newValue, boolean isMultipleSelction, String delimiter, Object text, Object value) {
			this.repeatCount = repeatCount;
			this.count = count;
			this.isMultipleSelction = isMultipleSelction;
			this.text = text;
			this.value = value;
			this.parentId = parentId;
			buildTreeDataByDefaultValue(newValue, layer, index, delimiter);
		}
		
		/**
		 * A root id is the sibling index, and deeper ids add it to the parent id. For example,
		 * parent "2" with index 3 gives "2-3". Without a default value the node always expands.
		 * Otherwise an array or FArray default is used as is, and any other value is split on the
		 * delimiter.
		 */
		private void buildTreeDataByDefaultValue(Object newValue, int layer, int count, String delimiter) {
			if (layer == 0) {
				id = Utils.objectToString(new Integer(count));
			} else {
				id = parentId + "-" + count;
			}
		    // Default setting
			isExpand = true;
			this.newValue = null;
		 	if (newValue != null) {

				Object[] newValues = null;
	            
	            if(newValue instanceof Object[]){
	                newValues = (Object[])newValue;
	            } 
	            else if (newValue instanceof FArray) {
	            	newValues = ((FArray) newValue).asObjects();
	            }
	            else {
	                String[] objs = newValue.toString().split(delimiter);
	                newValues = objs;
	            }
	            setNodeExpandForBuild(newValues, layer);
			}
		}
		
	    /**
	     * With multiple selection, each default is a path, either a JSONArray or a comma string.
	     * The node expands if a path is no deeper than this layer, or if its element here equals
	     * the key or text. Matching paths are kept for the children. For example, at layer 0 node
	     * A with defaults "A,B" and "C" keeps ["A,B"] and expands.
	     */
	    private void setNodeExpandForBuild(Object[] newValue, int layer) {
	    	if (isMultipleSelction) {
			    List valueList = new ArrayList();
			    isExpand = false;
			  	for (int i = 0; i < newValue.length; i ++) {
			  		if (newValue[i] instanceof JSONArray) {
			  			JSONArray tmp = (JSONArray)newValue[i];
			  			if (tmp.length() <= layer) {
			  				isExpand = true;
			  			} else {
			  				try {
								if (ComparatorUtils.equals(tmp.get(layer), value) || 
										ComparatorUtils.equals(tmp.get(layer), text)) {
									valueList.add(tmp);
									isExpand = true;
								}
							} catch (JSONException e) {
								FRContext.getLogger().error(e.getMessage(), e);
							}
			  			}
			  		} else {
				        String[] tmp = newValue[i].toString().split(",");
				        if (tmp.length <= layer) {
				        	isExpand = true;
				        } else if (ComparatorUtils.equals(tmp[layer], value) || 
				        		ComparatorUtils.equals(tmp[layer], text)) {
				            valueList.add(StringUtils.join(",", tmp));
				            isExpand = true;
				
				        }
			  		}
			    }
				// With no matching path the children get null, which leaves them with their
				// default expansion.
				this.newValue = valueList.isEmpty() ? null : valueList.toArray();
	        } else {
	        	this.newValue = newValue;
	        	// With single selection the split default is one path. For example, "A,B" expands
	        	// node A at layer 0 but not a sibling X.
	        	isExpand = needToSetExpand(newValue, layer);
	        }
	    }
	
	    private boolean needToSetExpand(Object[] newValue, int layer) {
	    	return newValue.length > layer && (ComparatorUtils.equals(newValue[layer], value) || 
	                ComparatorUtils.equals(newValue[layer], text));
	    }
	    
	    /**
	     * With dedup on, entries are keyed by parent id plus MV, so the same entry can still
	     * appear under different parents. uniqueSet is shared across the whole walk, so start
	     * counts distinct entries at every depth. Nodes skipped by start still keep isExpand, so
	     * the caller may still descend into them. The last argument marks a node as having
	     * children unless it is on the last layer.
	     */
	    private void traversalTreeNode (java.util.List treeList, boolean isUnique, Set uniqueSet, Dictionary.MV mv, int startIndex,  boolean isAdd) throws Exception {
	    	if (isUnique) {
	    		
	    		if (!uniqueSet.contains(new JQNode.Node(parentId, mv))) {
					uniqueSet.add(new JQNode.Node(parentId, mv));
					if(uniqueSet.size()>startIndex){
						treeList.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text),isMultipleSelction, 0, isExpand, !isAdd));
						
						count ++;
					}

				} else {
					// A duplicate under the same parent is neither emitted nor expanded, so the
					// caller does not descend into it again.
					isExpand = false;
				}
			} else {
				repeatCount++;
				if(repeatCount>startIndex){
					
					treeList.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text),isMultipleSelction, 0, isExpand, !isAdd));	
					count++;
				}
				
			}
	    }
	}
}
