/*
 * Helpers for analysis-mode actions: they locate the analysis box a request points at, find how it
 * links back to a lead box, and group result cells under their owning expressions. findLeadPath
 * records the left/up route from one box to the lead box, and moveAlongPath replays that route on
 * a single cell. collectAnalyResults filters cells by lead expression and follows that route to
 * the target cell. It then files each matching cell, with the bounding span of its nested son
 * cells, into a ResultGroup. buildSonResultMap prepares empty groups keyed by son result cells.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.node.ExpressionNode;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 与分析模式相关的Action的基类.
 *  
 */
public abstract class AnalysisActionBase {
	protected static final String FILTER_INFO_KEY = "fr_analy_filterinfo";
	protected static final String DEF_SORT_KEY = "fr_analy_defsort";

	protected static final Object TRUE_VALUE = Boolean.TRUE;

	/**
	 * 根据LeadBox所对应的数据树，收集需要展开的左表达式对象及其所在的行（列），
	 * 收集到的ResultGroup对象的rs（cs）记录相应单元格的对象.
	 * @param it
	 * @param isFromUpNE 是否是以从上表达式开始
	 * @param groups 记录预先进行分组的结果树，key值为表达式
	 * @param leadNE 领头表达式
	 * @param path 从领头表达式到匹配的表达式的路径
	 */
	protected void collectAnalyResults(Iterator it, boolean isFromUpNE, Map groups, ExpressionNode leadNE, IntList path, ResultGroup lastGroup){
		// The parameter is reassigned inside the loop, so the caller's group is kept here and
		// restored for each cell; otherwise one cell's looked-up group would be reused for the
		// next cell.
		final ResultGroup givenGroup = lastGroup;
		while(it.hasNext()){
			AnalyCellElement ce = (AnalyCellElement)it.next();
			if(ce == null){
				continue;
			}

			// Only cells whose expression on the chosen side is the lead expression take part;
			// identity comparison is used, not equals.
			if((isFromUpNE ? ce.getUpNE() : ce.getLeftNE()) != leadNE){
				continue;
			}

			AnalyCellElement cur_ce = moveAlongPath(ce, path);
			lastGroup = givenGroup;
			if(lastGroup == null){
				// With no fixed group, the group is found by the target cell's expression on the
				// opposite side, so cells with no prepared group are dropped.
				lastGroup = (ResultGroup)groups.get(isFromUpNE ? cur_ce.getLeftNE() : cur_ce.getUpNE());
			}
			if (lastGroup != null) {
				// Both spans start at -1, which expandSpan reads as unset, so the first cell
				// visited sets their bounds.
				FT r_span = new FT(-1, -1);
				FT c_span = new FT(-1, -1);
				ArrayList inner_ces = new ArrayList(8);
				expandSpan(cur_ce, r_span, c_span, inner_ces);
				// The item records the original cell ce, while the spans and inner cells come from
				// the path target cur_ce.
				lastGroup.getItems().add(new ResultItem(ce, inner_ces, r_span, c_span));
	
				// The group's minimum is taken along rows when starting from the up expression,
				// and along columns otherwise.
				FT span = isFromUpNE ? r_span : c_span;
				if(span.from < lastGroup.getMinIndex()){
					lastGroup.setMinIndex(span.from);
				}
			}
		}
	}

	/**
	 * Grows the spans to the bounding box of ce and all of its son box cells, recursively, and
	 * appends each cell to ces in pre-order. The to bounds are exclusive: a cell at column 2 with
	 * span 3 gives from 2, to 5, and a son at column 6 with span 1 raises to to 7.
	 */
	private void expandSpan(AnalyCellElement ce, FT r_span, FT c_span, List ces){
		if(c_span.from == -1 || c_span.from > ce.getColumn()){
			c_span.from = ce.getColumn();
		}
		if(c_span.to == -1 || c_span.to < ce.getColumn() + ce.getColumnSpan()){
			c_span.to = ce.getColumn() + ce.getColumnSpan();
		}
		
		if(r_span.from == -1 || r_span.from > ce.getRow()){
			r_span.from = ce.getRow();
		}
		if(r_span.to == -1 || r_span.to < ce.getRow() + ce.getRowSpan()){
			r_span.to = ce.getRow() + ce.getRowSpan();
		}
		
		ces.add(ce);
		for(int i = 0, count = ce.getSonBoxCESize(); i < count; i++){
			expandSpan(ce.getSonBoxCE(i), r_span, c_span, ces);
		}
	}
	
	/**
	 * Returns an empty map when the son box element array is empty; null son elements and null
	 * result cells are skipped.
	 */
	protected Map buildSonResultMap(BoxElementBox beb){
		Map sonResultMap = new HashMap();
		
		BoxElement[] boxElements = beb.getSonBoxElement();
		if(ArrayUtils.isEmpty(boxElements)){
			return sonResultMap;
		}
		
		for(int i = 0; i < boxElements.length; i++){
			BoxElement be = boxElements[i];
			if(be == null){
				continue;
			}
			
			for(Iterator it = be.getResultBoxIterator(); it.hasNext();){
				AnalyCellElement ce = (AnalyCellElement)it.next();
				if(ce == null){
					continue;
				}
				
				// Each result cell gets its own fresh empty group, so later collection can fill
				// groups per cell.
				sonResultMap.put(ce, new ResultGroup());
			}
		}
		
		return sonResultMap;
	}

	/**
	 * The path holds 0 for a step to the left parent and 1 for a step to the up parent, in order
	 * from beb toward leadBEB.
	 */
	protected IntList findLeadPath(BoxElementBox beb, BoxElementBox leadBEB) {
		IntList path = new IntList();
		if(!matchLeadPath(beb, leadBEB, path, 0)){
			throw new RuntimeException("LEADBOX do not match the current one!");
		}
		
		return path;
	}

	/**
	 * Depth-first search over parent links, trying the left parent before the up parent; len is
	 * the number of steps on the current route.
	 */
	private boolean matchLeadPath(BoxElementBox beb, BoxElementBox leadBEB, IntList path, int len) {
		if(beb == leadBEB){
			//去掉路径中多余的部分
			int size = path.size();
			// Abandoned branches can leave entries at index len and beyond, so only the first len
			// steps of the successful route are kept. For example, when the left parent is the
			// lead box, the path ends as [0].
			for(int i = size - 1; i >= len; i--){
				path.remove(i);
			}
			return true;
		}
		
		if(beb.getLeftParBEB() != null){
			path.add(len, 0);
			if(matchLeadPath(beb.getLeftParBEB(), leadBEB, path, len + 1)){
				return true;
			}
		}
	
		if(beb.getUpParBEB() != null){
			path.add(len, 1);
			if(matchLeadPath(beb.getUpParBEB(), leadBEB, path, len + 1)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Follows the path one step per entry, 0 to the left expression and anything else to the up
	 * expression; an empty path returns ce unchanged.
	 */
	protected AnalyCellElement moveAlongPath(AnalyCellElement ce, IntList path) {
		for(int i = 0; i < path.size(); i++){
			if(path.get(i) == 0){
				ce = (AnalyCellElement)ce.getLeftNE();
			} else {
				ce = (AnalyCellElement)ce.getUpNE();
			}
		}
		
		return ce;
	}
	
	protected BoxElementBox getAnalysisBox(HttpServletRequest req, ReportSessionIDInfor rsi){
		// Integer.parseInt throws NumberFormatException when col, row or reportIndex is missing or
		// not a number.
		int c = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
        int r = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
        int rid = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        // The sheet is looked up by column first, then row.
        BoxElementBox box = ((AnalysisRWorkSheet)rsi.getReport2Show(rid)).getBEB(c, r);
        // A box with an ad hoc group column name is returned whatever its analysis type.
        if(box.getColName4ADHOCGroup() != null){
        	return box;
        }
        // Otherwise only analysis types 1 and 2 are accepted; any other type makes the result
        // null.
        if(box.getAnalysisType() <= 0 || box.getAnalysisType() > 2){
        	box = null;
        }
        
        return box;
	}
}
