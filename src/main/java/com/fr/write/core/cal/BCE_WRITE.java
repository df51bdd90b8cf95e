/*
 * A write-enabled result cell that holds its own value and delegates all box geometry, parent and
 * son box links, and the result index to a BoxCore built from the originating BE. Blob values are
 * read into memory when the cell is constructed. The Excel-import helpers attach the following
 * cells of a result report to the first left or upper son box. Cloning also clones the BoxCore, so
 * a copy does not share position or link state with the original.
 */
package com.fr.write.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.core.box.BE;
import com.fr.report.core.execute.BoxCellElement;
import com.fr.report.core.box.BoxCore;
import com.fr.report.core.box.PE;
import com.fr.report.core.box.ResultBoxCE;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.util.List;

public class BCE_WRITE extends AbstractWriteCellElement implements ResultBoxCE {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Owns the position, spans, son lists and result index; each clone gets its own copy.
	 */
	protected BoxCore bc; //盒子
	
	public BCE_WRITE(Object value, BE beFrom) {
		// A Blob is wrapped in a BlobDelegate together with the bytes read from its binary stream.
		// On any failure only the exception message is logged.
		if (value instanceof Blob) {
			Blob blob = (Blob)value;
			try {
				this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage());
				this.value = value; //读取失败时保留原始Blob
			}
		} else {
			this.value = value; //值
		}
		
		bc = new BoxCore(beFrom);
	}

	public BE getBeFrom() {
		return bc.getBeFrom();
	}

	public void setBeFrom(BE beFrom) {
		this.bc.setBeFrom(beFrom);
	}
	
	public void addLeftSonBe(BE BE) {
		bc.addLeftSonBe(BE);
	}

	public List getLeftSonBes() {
		return bc.getLeftSonBes();
	}

	public void setLeftSonBe(List leftSonBeArray) {
		this.bc.setLeftSonBe(leftSonBeArray);
	}

	public void addUpSonBe(BE BE) {
		bc.addUpSonBe(BE);
	}

	public List getUpSonBes() {
		return bc.getUpSonBes();
	}

	public PE getLeftPE() {
		return bc.getLeftPE();
	}
	
	public PE getUpPE() {
		return bc.getUpPE();
	}

	public ColumnRow getColumnRowFrom() {
		return bc.getColumnRowFrom();
	}

	/**
	 * A single box cell reports itself as its only result cell.
	 */
	public ResultBoxCE[] getResultBoxCE(){
		return new ResultBoxCE[]{this};
	}

	public int getColumn() {
		return bc.getColumn();
	}

	public void setColumn(int column) {
		bc.setColumn(column);
	}

	public int getColumnSpan() {
		return bc.getColumnSpan();
	}

	public void setColumnSpan(int columnSpan) {
		bc.setColumnSpan(columnSpan);
	}

	public int getRow() {
		return bc.getRow();
	}

	public void setRow(int row) {
		bc.setRow(row);
	}

	public int getRowSpan() {
		return bc.getRowSpan();
	}

	public void setRowSpan(int rowSpan) {
		bc.setRowSpan(rowSpan);
	}
	
	public void mark_result_index(int tran_index) {
		bc.markResultIndex(tran_index);
	}
	
	public int get_result_index() {
		return bc.getResultIndex();
	}
	
	public Object getBoxValueFormula() {
		return bc.getBoxValueFormula();
	}

	/**
	 * 为从excel导入的ECReport添加左儿子节点。
	 * 
	 * @param report 计算结果
	 */
	public void doExcelImportWithLeftSon(ResultECReport report, CellElement CE, int col, int row, int combineTye) {
		// The row span of the son's source cell decides how many cells to attach. With row span 3
		// at (col,row), the cells (col+1,row+1) and (col+1,row+2) are added, because i starts at
		// 1.
		List leftSonBes = ((BCE_WRITE)CE).getLeftSonBes();
		if (!leftSonBes.isEmpty()) {
			BE_WRITE leftSonBe = (BE_WRITE)leftSonBes.get(0);
			int rowSpan = leftSonBe.get_ce_from().getRowSpan();
	
			for (int i = 1; i < rowSpan; i++) {
				leftSonBe.add_ce_array((ResultBoxCE)report.getCellElement(col + 1, row + i));
			}
		}
	}
	
	/**
	 * 为从excel导入的ECReport添加上儿子节点。
	 * 
	 * @param report 计算结果
	 */
	public void doExcelImportWithUpSon(ResultECReport report, CellElement CE, int col, int row, int combineType) {
		// Mirrors the left-son case: with column span 3, the cells (col+1,row+1) and (col+2,row+1)
		// are added to the first upper son.
		List upSonBes = ((BCE_WRITE) CE).getUpSonBes();
		if (!upSonBes.isEmpty()) {
			BE_WRITE upSonBe = (BE_WRITE)upSonBes.get(0);
			int columnSpan = upSonBe.get_ce_from().getColumnSpan();
	
			for (int i = 1; i < columnSpan; i++) {
				upSonBe.add_ce_array((ResultBoxCE)report.getCellElement(col + i, row + 1));
			}
		}
	}

	public boolean isWrite() {
		return true;
	}

	public boolean isExtend() {
		return false;
	}
	
	public String toString() {
		return "CE:" + this.getColumnRowFrom()+ "<"+hashCode()+">";
	}
	
	
	/**
	 * Makes a shallow copy of the element with a cloned BoxCore, exactly as clone does.
	 */
	public Object lightClone() throws CloneNotSupportedException {
		BCE_WRITE ce = (BCE_WRITE)super.clone();
		ce.bc = (BoxCore)bc.clone();

		return ce;		
	}
	
	public Object clone() throws CloneNotSupportedException {
		BCE_WRITE ce = (BCE_WRITE)super.clone();
		ce.bc = (BoxCore)bc.clone();

		return ce;		
	}

	public boolean equals(Object obj) {
		// Equality holds for the same instance, or for any BoxCellElement that has the same hash
		// code.
		return (this == obj)
			   ||(obj instanceof BoxCellElement)
		       &&(((BoxCellElement)obj).hashCode() == this.hashCode());
	}
}
