package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.html.Tag;

/**
 * 
 * 网络报表 : 模板对象 接口, 原始模板, 跨页模板 等所有模板都实现此接口.
 *
 */
public interface WebReportCase extends ElementGetter {
    /**
     * 得到实际的行屏宽
     */
    int getRowPixHeight(int row);

    /**
     * 得到实际的列屏宽
     */
    int getColumnPixWidth(int column);

    /**
     * 从第idx行得到当前页面的起始行号.
     */
    int getRowByIdx(int idx);

    /**
     * 从当前页面的起始行得到第idx行.
     */
    int getIdxByRow(int row);

    /**
     * 得到模板的总宽度
     */
    int getColWidth();

    /**
     * 得到模板的总高度
     */
    int getRowHeight();

    /**
     * 横向合并预览时以原始列宽算最小的列宽
     */
    int[] getMinColWidths();
    
    
    /**
     * 得到参数选中页面设置显示宽度的列宽
     */
	int getColumnWidth(int column, int resX);

	/**
	 * 得到参数选中页面设置显示宽度的行高
	 */
	int getRowPixHeight(int row, int resY);
	
	/**
	 * 得到列宽
	 */
	DynamicNumberList getColumnWidthDynamicPixList();
	
	/**
	 * 得到行高
	 */
	DynamicNumberList getRowHeightDynamicPixList();

	/**
	 * 设置选中
	 * @param tag	选中值
	 */
	void setFirstSelectedFlag(Tag tag);

}
