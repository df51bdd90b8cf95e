/*
 * Runs an MDX query against an Essbase source through an olap4j connection and fills the inherited
 * value list from the resulting cell set. initData first checks the Essbase license flag, then
 * reuses a non-empty value list. Otherwise it opens a connection and runs the MDX; if that fails,
 * it retries once with MDX rewritten by getNoParentMemberMdx. The cell set is handed to the
 * inherited custom or standard value-list handling, and the statement and connection are closed
 * afterwards. The name helpers shorten dotted level names to their first two parts.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.Position;

public class EssBaseQueryXMLADataModel extends XMLADataModel {
    /**
     * Set once when the class loads, from the license check and the Essbase feature flag; every
     * later initData call depends on this value.
     */
    private static boolean supportEssbase = true;
    // 行轴
    private int axisRows = 1;

    public EssBaseQueryXMLADataModel(String conName, String mdx, boolean customMdx) {
        super(conName, mdx, customMdx);
    }

    static {
        supportEssbase = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ESSBASE.support();
    }

    /**
     * 释放数据模型
     */
    public void release() throws Exception {
        // Clearing the list makes the next initData run the query again, since initData only skips
        // the query when the list is non-empty.
        if (getValueList() != null) {
            clearValueList();
        }
    }

    protected void initData() throws TableDataException {
        // The license check comes before the cache check, so even a loaded model refuses to work
        // without Essbase support.
        if (!supportEssbase) {
            throw new RegistEditionException(VT4FR.ESSBASE);
        }
        // Only a non-empty list counts as loaded, so a query that produced no values runs again on
        // every call.
        if (!getValueList().isEmpty()) {
            return;
        }
        OlapConnection connection = null;
        OlapStatement statement = null;
        try {
            connection = getConnection(this.getConnectionName());
            statement = connection.createStatement();
            CellSet cellSet;

            String originMdx = getMdxStatement();
            try {
                cellSet = statement.executeOlapQuery(originMdx);
            } catch (Exception e) {
                // Any failure of the first query triggers one retry with rewritten MDX. If the
                // rewrite cannot find its markers, it rethrows the first error; an error from the
                // retry itself ends up in the TableDataException below.
                cellSet = statement.executeOlapQuery(getNoParentMemberMdx(originMdx, e));
            }

            if (isCustomMdx()) {
                dealValueListWithCustom(cellSet);
            } else {
                dealValueList(cellSet);
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            try {
                // Statement and connection are closed in separate try blocks, so a failure closing
                // one is logged and the other is still closed.
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * 处理因为没有指定维度成员而报出的有错误的MDX语句
     * 1.改写MDX,查找维度成员然后去掉上层的维度名.
     * 2.若不去拼SQL的时候会导致拼成的SQL语句有错误.
     * @param mdx     第一次发送的MDX语句.
     * @param e       第一次返回发错误的信息.
     * @return        修改后的MDX语句.
     * @throws Exception
     */
    private String getNoParentMemberMdx(String mdx, Exception e) throws Exception {
        String beginString = "on columns, {";
        String endString = "} on rows";
        // Both markers must match exactly, including case and spacing; otherwise the original
        // exception is rethrown below.
        int start = mdx.indexOf(beginString);
        int end = mdx.indexOf(endString);
        // 同时出现beginString和endString
        if (start != -1 && end != -1) {
            String startMdx = mdx.substring(0, start + beginString.length());
            String endMdx = mdx.substring(end);
            // 取到左右大括号的中间部分.
            String middleMdx = mdx.substring(start + beginString.length(), end);

            String[] members = middleMdx.split(",");
            StringBuilder modifiedMiddleMdx = new StringBuilder();
            // 遍历descendants([ccc].[aa].[bb])
            for (int i = 0, len = members.length; i < len; i++) {
                // For example, "descendants([ccc].[aa].[bb])" splits into "descendants([ccc]",
                // "[aa]" and "[bb])" and becomes "[aa].[bb]", dropping the function wrapper. A
                // member without a dot, such as "[aa]", is copied unchanged.
                String[] memberParts = members[i].split("\\.");

                if (ArrayUtils.getLength(memberParts) > 1) {
                    // for instance,descendants([ccc].[aa].[bb]), just need [aa].[bb]
                    String lastPart = memberParts[memberParts.length - 1];
                    // Trailing parentheses are stripped only when the function's opening
                    // parenthesis sits before the last two parts. For example,
                    // "descendants([aa].[bb])" keeps "descendants([aa]" as its second-to-last part
                    // and is rebuilt unchanged.
                    if (members[i].indexOf('(') != -1 && memberParts[memberParts.length - 2].indexOf('(') == -1) {
                        lastPart = lastPart.replaceAll("\\)+\\s*$", "");
                    }
                    modifiedMiddleMdx.append(memberParts[memberParts.length - 2]).append(".").append(lastPart);
                } else {
                    modifiedMiddleMdx.append(members[i]);
                }

                if (i != len -  1) {
                    // 记得逗号的添加.
                    modifiedMiddleMdx.append(",");
                }
            }

            return startMdx + modifiedMiddleMdx.toString() + endMdx;
        }

        throw e;
    }

    protected String[] getRowAxeNames(CellSet cellSet, int len) {
        // Only the first row position is read, so the cell set must have at least one row. The
        // level names of its first len members become the names.
        CellSetAxis rows = cellSet.getAxes().get(axisRows);
        Position position = rows.getPositions().get(0);
        String[] finNames = new String[len];

        for (int j = 0; j < len; j++) {
            StringBuilder nameBuilder = new StringBuilder();
            //列名要取成不包括Level属性的，即[例]：[DM.CM].[User]
            String name = position.getMembers().get(j).getLevel().getName();
            String[] nameArray = name.split("\\.");

            // Names with fewer than three dotted parts are kept whole; longer ones keep the first
            // two, for example "[DM].[CM].[User]" becomes "[DM].[CM]".
            if (nameArray.length < 3) {
                finNames[j] = nameBuilder.append(name).toString();
            } else {
                finNames[j] = nameBuilder.append(nameArray[0]).append(".").append(nameArray[1]).toString();
            }
        }
        return finNames;
    }

    /**
     * 根据行轴字段名获取维度名称
     *
     * @param name 属性名
     * */
    protected String getDimensionName(String name) {
        StringBuilder dimensionName = new StringBuilder();
        String[] names = name.split("\\.");
        // The same two-part rule as getRowAxeNames: "[A].[B].[C]" gives "[A].[B]", while "[A].[B]"
        // is returned as is.
        if (names.length < 3) {
            return name;
        }
        return dimensionName.append(names[0]).append(".").append(names[1]).toString();
    }
}
