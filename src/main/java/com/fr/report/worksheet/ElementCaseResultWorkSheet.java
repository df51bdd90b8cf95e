/*
 * Result worksheet that keeps a FormExecuter and hands cell-range resolution to it.
 */
package com.fr.report.worksheet;

import com.fr.form.FormElementCaseResultProvider;
import com.fr.report.core.execute.FormExecuter;
import com.fr.stable.script.ColumnRowRange;

public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {
	private FormExecuter se;

  public ElementCaseResultWorkSheet() {
  }

  public ElementCaseResultWorkSheet(FormExecuter se) {
		this.se = se;
	}

public FormExecuter getSe() {
	return se;
}

public void setSe(FormExecuter se) {
	this.se = se;
}

/**
   * 通过se解析单元格范围
   * @param crr ColumnRowRange
   * @return Object
   */
  public Object resolveColumnRowRange(ColumnRowRange crr) {
	  // se must be set, through the constructor or setSe, before this is called.
	  return se.resolveRange(crr);
  }

}
