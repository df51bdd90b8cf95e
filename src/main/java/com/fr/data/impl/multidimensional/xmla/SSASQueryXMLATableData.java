/*
 * Builds the MDX for an SSAS cube query from the chosen cube, measures, row fields and filter
 * condition, and returns it as an SSASQueryXMLADataModel. User-defined MDX only gets its
 * parameters filled in and is passed on flagged as custom. Otherwise row fields of the same
 * hierarchy are merged into one set inside Non Empty(...). Row filters become named sets in the
 * WITH clause through dealSelectRowDm, and slicer filters collect in whereState through dealSlice,
 * merging members of a repeated dimension. Semicolons serve as inner separators while clauses are
 * split on commas, and they turn into commas once the clause is finished. whereState and sliceDm
 * are reset after each build.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSASQueryXMLATableData extends XMLATableData {

	private static final long serialVersionUID = 314308091893740224L;
	// 存生成的MDX语句
	private String mdx;
	// 与MDX中的with子句并列存储的切片子句,以"where子句"形式保存
	private String whereState = StringUtils.EMPTY;
	// 切片中出现相同的维时用来定位在切片中的位置
	private List<String> sliceDm = new ArrayList<String>();
	// 存出现相同维度时的位置
	private int sameDmPosition;

	/**
	 * 根据连接名，mdx语句创建一个实体数据模型。 这个方法会体现mdx的动态化。
	 * 
	 * @param sc
	 *            计算协调器的实例。
	 * @return 数据模型
	 */
	@Override
	public DataModel createDataModel(Calculator sc) {
		String con = getConnectionName();
		// Custom MDX skips all generation; sliceDm is emptied so that slicer tracking starts
		// fresh.
		if (StringUtils.isNotBlank(this.getUserDefinedMdx())) {
			sliceDm = new ArrayList<String>();
			ParameterProvider[] parameters = processParameters(sc);
			String userMdx = dealParameter(getUserDefinedMdx(), parameters);
			return new SSASQueryXMLADataModel(con, userMdx, true);
		}
		// 取CUBE
		String cube = this.getCube();
		// 取度量字段
		String measure = this.getSelectMeasure();
		// 取行轴维字段
		String rowdm = this.getSelectDimension();
		// 设置选中cube用中括号括起来
		cube = "[" + cube.replaceAll("\\[", "").replaceAll("]", "") + "]";
		// Without at least one measure and one row field, no query can be built and null is
		// returned.
		if (StringUtils.isBlank(measure) || StringUtils.isBlank(rowdm)) {
			return null;
		}
		XMLATreeNodeField field = getFilterStatement();
		StringBuilder builder = new StringBuilder();

		String colunmDm = createColumnMdx(measure);
		// 最基本的选法
		if (null == field) {
			mdx = builder.append("select ").append(colunmDm).append(createRowMdx(rowdm)).append(" on rows from ").append(cube)
					.toString();
		} else {
			dealFilterStatement(field, sc);
			builder.append(this.GetWithState()).append(" select ");
			String tempRow;
			// When a row filter has turned fields into named sets (changedAxisDmName), the
			// filtered row list is used in place of the original selection.
			if(!this.isChangedAxisDmName()) {
				tempRow = this.createRowMdx(this.getSelectDimension());
			} else {
				tempRow = createRowMdxAfterFiltered(this.getRowAfterFilter());
			}
			builder.append(colunmDm).append(tempRow).append(" on rows ");
			if (StringUtils.isNotBlank(whereState)) {
				// Turns the semicolon placeholders from merged slicer members and from the
				// Filter/Instr argument lists into real MDX commas.
				whereState = this.whereState.replaceAll(";", ",");
			}
			builder.append("from ").append(cube).append(whereState);
			mdx = builder.toString();
		}
		// Clearing the slicer state here keeps one build's conditions out of the next.
		sliceDm = new ArrayList<String>();
		whereState = StringUtils.EMPTY;
		FRLogger.getLogger().info("MDX: " + this.mdx );
		return new SSASQueryXMLADataModel(con, mdx, false);
	}

	/**
	 * 创建行轴的MDX,同一层级的字段合并到一个集合中,多个字段时外面套上Non Empty()
	 * 
	 * @param rowdm
	 *            选中的行轴字段
	 * @return 行轴的MDX
	 */
	protected String createRowMdx(String rowdm) {
		if (StringUtils.isBlank(rowdm)) {
			return null;
		}

		// Each field is normalized by dealDimensionMember before its hierarchy is looked up, so
		// the grouping compares normalized names.
		String[] row_fields = rowdm.trim().split(",");
		StringBuilder mdx2 = new StringBuilder();
		// A single field is returned as "{field}" without the Non Empty wrapper.
		if(row_fields.length == 1) {
			return mdx2.append("{").append(dealDimensionMember(row_fields[0]))
					.append("}").toString();
		}
		List<String> history = new ArrayList<String>();
		int i = 0;
		for(; i < row_fields.length ; i++) {
			String fieldName = dealDimensionMember(row_fields[i]);
			String hieName = getHierarchyFromLevel(fieldName);
			// A field whose hierarchy was seen before goes into that earlier set, placed just
			// after its opening brace with a ";" placeholder. For example, "{[A].[x].[x]}" plus
			// "[A].[y].[y]" becomes "{[A].[y].[y];[A].[x].[x]}". The placeholder keeps the comma
			// split of the builder aligned with the history positions.
			if(history.indexOf(hieName) != -1) {
				int pos = history.indexOf(hieName);
				String[] temps = mdx2.toString().split(",");
				temps[pos] = (pos > temps.length - 1) ? null : new StringBuilder().append(temps[pos]).insert(1, fieldName + ";").toString();
				mdx2.delete(0, mdx2.length());
				for(int j = 0; j < temps.length - 1; j++) {
					mdx2.append(temps[j]).append(",");
				}
				mdx2.append(temps[temps.length - 1]).toString();
			} else {
				if(i > 0) {
					mdx2.append(",");
				}
				mdx2.append("{").append(fieldName).append("}");
				history.add(hieName);
			}
		}
		// Continuing the example with a third field "[B].[z].[z]" from another hierarchy, the
		// result is "Non Empty({[A].[y].[y],[A].[x].[x]},{[B].[z].[z]})".
		String str = mdx2.insert(0, "Non Empty(").append(")").toString().replaceAll(";", ",");
		history = null;
		return str;
	}

	/**
	 * 创建筛选后 带上NonEmpty参数的MDX参数. 1.首先判断值长度. 2.拼上Non Empty( 3.遍历数据，拿出筛选后的字段;若出现相同维则合并;否则原样加上去.
	 * 4.最后拼上")"后返回
	 * 
	 * @param rowAxis
	 *            筛选过后的行轴
	 * @return 筛选后 带上NonEmpty参数的MDX参数
	 */
	protected String createRowMdxAfterFiltered(String rowAxis) {
		if (StringUtils.isBlank(rowAxis)) {
			return null;
		}
		StringBuilder tempBuilder = new StringBuilder();
		String[] axis = rowAxis.split(",");
		// A single entry is returned exactly as given, without braces or Non Empty.
		if (axis.length == 1) {
			return rowAxis;
		}

		// Hierarchies always come from the original selected fields at the same index, so the
		// filtered list and the selection must line up entry by entry.
		String[] srcRowdms = this.getSelectRowAxisDm(this
				.getSelectDimension());
		List<String> history = new ArrayList<String>();
		for (int i = 0; i < axis.length; i++) {
			String[] temp = axis[i].split("\\.");

			String hieName = this.getHierarchyFromLevel(srcRowdms[i]);

			// An entry with no dot, such as a set name like "set1", is used as is; any dotted
			// entry is replaced by the normalized original field.
			String fieldName = (temp.length == 1) ? axis[i]
					: srcRowdms[i];

			if (history.indexOf(hieName) != -1) {
				int pos = history.indexOf(hieName);
				String[] temps = tempBuilder.toString().split(",");
				temps[pos] = (pos > temps.length - 1) ? null
						: new StringBuilder().append(temps[pos])
								.insert(1, fieldName + ";").toString();
				tempBuilder.delete(0, tempBuilder.length());
				for (int j = 0; j < temps.length - 1; j++) {
					tempBuilder.append(temps[j]).append(",");
				}
				tempBuilder.append(temps[temps.length - 1]);
			} else {
				if (i > 0) {
					tempBuilder.append(",");
				}
				tempBuilder.append("{").append(fieldName).append("}");
				history.add(hieName);
			}
		}
		String str = tempBuilder.insert(0, "Non Empty(").append(")").toString().replaceAll(";", ",");
		history = null;
		return str;
	}

	/**
	 * 处理已经存在的切片和MDX语句里本身的切片。
	 * 
	 * @param field
	 *            切片条件
	 */
	@Override
	protected void dealSlice(XMLATreeNodeField field) {
		// One slicer condition is turned into an MDX expression by compare code. The codes build:
		// 0, one member; 1, the dimension minus a member; 2 or 3, from after or at the value to
		// its last sibling; 4 or 5, from the first sibling to before or at the value; 10, 11 and
		// 6, names containing, not containing or starting with the value; 12 and 13, an in or
		// not-in member list. Any other code leaves the expression empty.
		if (isNotValidFilterState(field)) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		Integer compareType = field.getFirstCompare();
		String dmEx = field.getFirstEditValue().toString();
		dmEx = this.dealDimensionMember(dmEx);
		String dm = this.getHierarchyFromLevel(dmEx);
		Object temp = field.getEditValues()[0];
		temp = dealWithCompareValue(temp);

		if (ComparatorUtils.equals(compareType, 0)) {
			builder.append(dmEx).append(".[").append(temp).append("]");
		} else if (ComparatorUtils.equals(compareType, 1)) {
			builder.append(dmEx).append("-").append(dmEx).append(".[")
					.append(temp).append("]");
		} else if (ComparatorUtils.equals(compareType, 2)) {
			builder.append("{").append(dmEx).append(".[").append(temp)
					.append("].NextMember : ").append(dmEx).append(".[")
					.append(temp).append("].LastSibling} ");
		} else if (ComparatorUtils.equals(compareType, 3)) {
			builder.append("{").append(dmEx).append(".[").append(temp)
					.append("] : ").append(dmEx).append(".[").append(temp)
					.append("].LastSibling} ");
		} else if (ComparatorUtils.equals(compareType, 4)) {
			builder.append("{").append(dmEx).append(".[").append(temp)
					.append("].FirstSibling : ").append(dmEx).append(".[")
					.append(temp).append("].PrevMember}  ");
		} else if (ComparatorUtils.equals(compareType, 5)) {
			builder.append("{").append(dmEx).append(".[").append(temp)
					.append("].FirstSibling : ").append(dmEx).append(".[")
					.append(temp).append("]}  ");
		} else if (ComparatorUtils.equals(compareType, 10)) {
			// Filter and Instr arguments are joined with ";" so that splitting whereState on
			// commas stays correct; createDataModel later turns them into commas.
			builder.append("{Filter(").append(dmEx).append(";Instr(")
					.append(dm).append(".CurrentMember.name;\"").append(temp)
					.append("\")>=1)} ");
		} else if (ComparatorUtils.equals(compareType, 11)) {
			builder.append("{Filter(").append(dmEx).append(";Instr(")
					.append(dm).append(".CurrentMember.name;\"").append(temp)
					.append("\")=0)} ");
		} else if (ComparatorUtils.equals(compareType, 6)) {
			builder.append("{Filter(").append(dmEx).append(";Instr(")
					.append(dm).append(".CurrentMember.name;\"").append(temp)
					.append("\")=1)} ");
		} else if (ComparatorUtils.equals(compareType, 12)) {
			String str = dealWithSliceDmConditionIn(temp.toString(), dmEx);
			builder.append("{").append(str).append("} ");
		} else if (ComparatorUtils.equals(compareType, 13)) {
			String str = dealWithDmConditionNotIn(temp.toString(), dmEx);
			builder.append("{").append(str).append("} ");
		}
		StringBuilder whereState = new StringBuilder();
		// isHasSameDm both tests and records the dimension, so it must run once per condition,
		// before whereState is changed.
		if (this.isHasSameDm(dmEx)) {
			// 处理双维度在切片器的情况
			dealWithSliceDm(builder.toString());
		} else {
			if (StringUtils.isBlank(this.whereState)) {
				// The first condition opens the clause as " where (expr)".
				this.whereState = whereState.append(" where (")
						.append(builder.toString()).append(")").toString();
			} else {
				// Later conditions are inserted before the final ")", so " where (a)" plus b
				// becomes " where (a,b)".
				this.whereState = whereState.append(this.whereState)
						.insert(this.whereState.length() - 1,
								builder.insert(0, ",").toString()).toString();
			}
		}
	}

	/**
	 * 处理行字段与切片里维度相同的条件
	 * 1.首先判断行字段参数是否无效,选择表格直接返回.
	 * 2.设置set,如:set0 as ...
	 * 3.由于ssas切片与行轴都带有with参数在后面合并成with,设置set后返回set0, 例如,raws:[索引.姓名].set0
	 * @param field
	 *            行字段筛选条件
	 * @param dims
	 *            全部选中的维度 
	 */
	@Override
	protected void dealSelectRowDm(XMLATreeNodeField field, List<String> dims) {
		// A row filter becomes a named set instead of a slicer: the field at dmEx's position in
		// dims is renamed "set" plus that index and the renamed axis is flagged. This is what
		// makes createDataModel use the filtered row list.
		if (this.isNotValidFilterState(field)) {
			return;
		}
		String dmEx = field.getFirstEditValue().toString();
		dmEx = this.dealDimensionMember(dmEx);
		int index = dims.indexOf(dmEx);
		String set = new StringBuilder().append("set").append(String.valueOf(index))
				.toString();
		this.modifySelectDimension(set, index);
		this.setChangedAxisDmName(true);
		StringBuilder builder = new StringBuilder();
		builder.append(" set ").append(set).append(" as ");
		Integer compareType = field.getFirstCompare();
		String dm = this.getHierarchyFromLevel(dmEx);

		Object temp = field.getEditValues()[0];
		temp = dealWithCompareValue(temp);
		if (ComparatorUtils.equals(compareType, 0)) {
			builder.append(dmEx).append(".[").append(temp).append("] ");
		} else if (ComparatorUtils.equals(compareType, 1)) {
			builder.append(dmEx).append("-").append(dmEx).append(".[")
					.append(temp).append("] ");
		} else if (ComparatorUtils.equals(compareType, 2)) {
			builder.append(dmEx).append(".[").append(temp)
					.append("].NextMember : ").append(dmEx).append(".[")
					.append(temp).append("].LastSibling ");
		} else if (ComparatorUtils.equals(compareType, 3)) {
			builder.append(dmEx).append(".[").append(temp).append("] : ")
					.append(dmEx).append(".[").append(temp)
					.append("].LastSibling ");
		} else if (ComparatorUtils.equals(compareType, 4)) {
			builder.append(dmEx).append(".[").append(temp)
					.append("].FirstSibling : ").append(dmEx).append(".[")
					.append(temp).append("].PrevMember  ");
		} else if (ComparatorUtils.equals(compareType, 5)) {
			builder.append(dmEx).append(".[").append(temp)
					.append("].FirstSibling : ").append(dmEx).append(".[")
					.append(temp).append("] ");
		} else if (ComparatorUtils.equals(compareType, 10)) {
			// Unlike dealSlice, these Filter expressions are quoted and use real commas, since the
			// WITH clause is never split on commas.
			builder.append("'Filter(").append(dmEx).append(",Instr(")
					.append(dm).append(".CurrentMember.name,\"").append(temp)
					.append("\")>=1)' ");
		} else if (ComparatorUtils.equals(compareType, 11)) {
			builder.append("'Filter(").append(dmEx).append(",Instr(")
					.append(dm).append(".CurrentMember.name,\"").append(temp)
					.append("\")=0)' ");
		} else if (ComparatorUtils.equals(compareType, 6)) {
			builder.append("'Filter(").append(dmEx).append(",Instr(")
					.append(dm).append(".CurrentMember.name,\"").append(temp)
					.append("\")=1)' ");
		} else if (ComparatorUtils.equals(compareType, 12)) {
			String str = dealWithDmConditionIn(temp.toString(), dmEx);
			builder.append("{").append(str).append("} ");
		} else if (ComparatorUtils.equals(compareType, 13)) {
			String str = dealWithDmConditionNotIn(temp.toString(), dmEx);
			builder.append("{").append(str).append("} ");
		}
		// Each set definition is appended to the existing WITH clause, and only the first one adds
		// the leading "with", giving for example "with set set1 as ... set set2 as ...".
		String originWith = this.GetWithState();
		String insertStr;
		if (StringUtils.isBlank(originWith)) {
			insertStr = builder.insert(0, "with").toString();
		} else {
			insertStr = builder.insert(0, originWith).toString();
		}
		this.setWithState(insertStr);
	}

	/**
	 * 判断是否有相同维度参与切片
	 * 
	 * @param dimension
	 *            维度名
	 * @return true是 false否
	 */
	protected boolean isHasSameDm(String dimension) {
		// The dimension name is every dotted part except the last, so "[Date].[Year].[Year]" gives
		// "[Date].[Year]". A braced list such as "{f([A].[B].[C]),...}" is reduced to its first
		// entry, with the parentheses stripped, before splitting.
		if (StringUtils.isBlank(dimension)) {
			return false;
		}
		String[] parts;
		// 将如{aa.bb,aa.cc,aa.dd}这种情况的处理
		if (Pattern.compile("^\\{.*\\}$").matcher(dimension)
				.matches()) {
			parts = dimension.replaceAll("[\\{\\}]", "").split(
					",")[0].split("[\\(\\)]");
			parts = parts[parts.length - 1].split("\\.");
		} else {
			parts = dimension.split("\\.");
		}
		StringBuilder sliceDimName = new StringBuilder();
		for (int i = 0; i < parts.length - 1; i++) {
			if(i > 0) {
				sliceDimName.append(".");
			}
			sliceDimName.append(parts[i]);
		}
		// The first dimension seen is only recorded and never counts as a repeat.
		if (sliceDm.isEmpty()) {
			sliceDm.add(sliceDimName.toString());
			return false;
		}
		String dimName = sliceDimName.toString();
		if (sliceDm.indexOf(dimName) != -1) {
			sameDmPosition = sliceDm.indexOf(dimName);
			return true;
		} else {
			sliceDm.add(sliceDimName.toString());
			return false;
		}
	}

	/**
	 * 处理切片中有相同维的情况
	 * 
	 * @param dimension
	 *            有相同的切片条件字段名
	 */
	private void dealWithSliceDm(String dimension) {
		// The text after the last parenthesis is the slicer list; for " where (a,b)" that is
		// "a,b", split into its entries by comma.
		String[] temp = this.whereState.split("[\\(\\)]");
		String[] contents = temp[temp.length - 1].split(",");
		// 位置越界时不处理
		if (sameDmPosition > contents.length -1) {
			return;
		}
		String preDm = contents[sameDmPosition].trim();
		Pattern p = Pattern.compile("^\\{.*\\}$");
		// 当前的维度成员是{}这个形式时去掉大括号
		if (p.matcher(dimension).matches()) {
			dimension = dimension.replaceAll("[\\{\\}]", "");
		}
		Matcher m = p.matcher(preDm);
		StringBuilder builder = new StringBuilder();
		// 之前存在且之前这个字段也是用{}括起来了
		if (m.matches()) {
			String str = preDm.substring(1, preDm.length() - 1);
			builder.append("{").append(str).append(";").append(dimension)
					.append("}");
		} else {
			builder.append("{").append(preDm).append(";").append(dimension)
					.append("}");
		}
		contents[sameDmPosition] = builder.toString();
		builder = new StringBuilder(" where (");
		builder.append(contents[0]);
		for (int i = 1; i < contents.length; i++) {
			builder.append(",").append(contents[i]);
		}
		builder.append(")");
		this.whereState = builder.toString();
	}

	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdx) {
		this.mdx = mdx;
	}

	/**
	 * 更具需求处理维度成员
	 * 
	 * @param dimension
	 *            单个维度成员
	 * @return 处理后的维度成员名.
	 */
	@Override
	protected String dealDimensionMember(String dimension) {
		// A name with one or two dotted parts gets its last part repeated, so "[A].[B]" becomes
		// "[A].[B].[B]" and "[A]" becomes "[A].[A]". Three or more parts are kept, and a blank
		// name gives null.
		if (StringUtils.isBlank(dimension)) {
			return null;
		}
		String[] temp = dimension.split("\\.");
		if (temp.length > 2) {
			return dimension;
		} else {
			return dimension + "." + temp[temp.length - 1];
		}
	}

	@Override
	protected String[] getSelectRowAxisDm(String selectDimension) {
		// A blank selection gives an empty array; otherwise each comma-separated field is
		// normalized with dealDimensionMember.
		if (StringUtils.isBlank(selectDimension)) {
			return new String[0];
		}
		String[] result = selectDimension.split(",");
		for (int i = 0; i < result.length; i++) {
			result[i] = this.dealDimensionMember(result[i]);
		}
		return result;
	}
}
