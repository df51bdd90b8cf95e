/*
 * Holds the settings for an XMLA multidimensional source and uses the olap4j XMLA driver to open
 * connections and read metadata from it. Settings are kept in string fields, saved to and loaded
 * from one XML tag, and combined into a JDBC URL by createConnection. Every metadata method goes
 * through getOlapConnection, which unwraps that JDBC connection to an OlapConnection, and closes
 * it in a finally block. The methods return catalog names, cube names, measure unique names, and a
 * three-row table of dimension, hierarchy and level unique names for a cube.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapWrapper;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;

/**
 * #Description: XMLA数据库连接，内部会去连接XMLA的多维数据源
 *
 */
public class XMLADatabaseConnection implements Connection {
    public static final String     XMLA_TAG    = "XMLADatabaseAttr";
    /**
     * Class name of the olap4j XMLA JDBC driver; createConnection loads it by name so that
     * DriverManager can find it for the URL.
     */
    public static final String     XMLA_DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";
    private static final long serialVersionUID = 1L;

    /**
     * Starts as XMLA_DRIVER and is only changed through setDriver; readXML and writeXML leave it
     * out, so a reloaded connection always has the default driver.
     */
    private String driver = XMLA_DRIVER;

    private String url  = "";
    private String user = "";
    private String password = "";

    /**
     * When not blank, it is appended to the URL as a Catalog property, which picks the schema that
     * getAllCubes and the cube-based methods read.
     */
    private String catalog = "";
    /**
     * Saved, loaded and compared in equals, but not used when the connection URL is built.
     */
    private String xmlaDatabaseName = "";

    public XMLADatabaseConnection() {
    }

    /**
     * XMLA数据库连接
     * @param url     连接字符串
     * @param user     用户名
     * @param password  密码
     * @param catalog   多维数据库名
     * @param xmlaDatabaseName 要连接的数据库
     */
    public XMLADatabaseConnection(String url, String user, String password,String catalog,String xmlaDatabaseName) {
        this.setURL(url);
        this.setUser(user);
        this.setPassword(password);
        this.setCatalog(catalog);
        this.setXmlaDatabaseName(xmlaDatabaseName);
    }

    /**
     * 读取数据库连接
     * @param reader 读取XML文件
     */
    public void readXML(XMLableReader reader) {
        // Only a child element named XMLA_TAG is read; any other node is ignored. An attribute
        // that is absent leaves the field as it was rather than clearing it.
        if (reader.isChildNode()) {
            if (XMLA_TAG.equals(reader.getTagName())) {
                String value;
                if ((value = reader.getAttrAsString("url", null)) != null) {
                    this.setURL(value);
                }
                if ((value = reader.getAttrAsString("user", null)) != null) {
                    this.setUser(value);
                }
                if ((value = reader.getAttrAsString("password", null)) != null) {
                    // The password is stored in encoded form by writeXML, so it is decoded here to
                    // keep the field in plain form for createConnection.
                    this.setPassword(CodeUtils.passwordDecode(value));
                }
                if ((value = reader.getAttrAsString("catalog", null)) != null) {
                    this.setCatalog(value);
                }
                if ((value = reader.getAttrAsString("xmlaDatabaseName", null)) != null) {
                    this.setXmlaDatabaseName(value);
                }
            }

        }
    }

    /**
     * Writes all settings except driver as attributes of one XMLA_TAG element, which readXML reads
     * back; the password is encoded on the way out.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XMLA_TAG)
                .attr("url", url)
                .attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password))
                .attr("catalog",catalog)
                .attr("xmlaDatabaseName",xmlaDatabaseName);

        writer.end();
    }

    /**
     * Charset conversion does not apply to this connection, so the charset setters do nothing and
     * the getters return null.
     */
    public void setOriginalCharsetName(String charsetName) {

    }

    public String getNewCharsetName() {
        return null;
    }

    public String getDriver(){
        return driver;
    }

    public void setNewCharsetName(String charsetName) {

    }

    /**
     * Opens a connection and reads the cubes of its schema, so that any failure to reach the
     * server or read metadata reaches the caller as an exception; the connection is closed in the
     * finally block on both success and failure.
     */
    public void testConnection() throws Exception{
        java.sql.Connection conn = this.createConnection();
        try {
            OlapConnection olapConn = ((OlapWrapper) conn).unwrap(OlapConnection.class);
            olapConn.getOlapSchema().getCubes();
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 创建数据库连接
     * @return  返回数据库连接
     * @throws Exception
     */
    public java.sql.Connection createConnection() throws Exception {
        // Loading the driver class lets it register with DriverManager before the URL is resolved.
        // With url "U" and catalog "Sales" the URL becomes "U;Catalog=Sales"; with a blank catalog
        // it is just "U".
        Class.forName(driver);
        return java.sql.DriverManager.getConnection(
                StringUtils.isBlank(catalog) ? url : new StringBuilder(url).append(";Catalog=").append(catalog).toString(),
                user,
                password);
    }
    /**
     * These type flags tell callers that this is an XMLA connection, not a plain database or
     * FineBI one.
     */
    public boolean isDatabaseConnection(){
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getURL() {
        return this.url;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setURL(String url)
    {
        this.url=url;
    }

    public void setUser(String user)
    {
        this.user=user;
    }

    public void setPassword(String password)
    {
        this.password=password;
    }

    public String getOriginalCharsetName() {
        return null;
    }

    /**
     * Two connections are equal only when all six settings match; ComparatorUtils handles null
     * fields.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof XMLADatabaseConnection)) {
            return false;
        } else {
            XMLADatabaseConnection ac = (XMLADatabaseConnection) obj;
            return ComparatorUtils.equals(this.driver,ac.driver)
                    && ComparatorUtils.equals(this.url, ac.url)
                    && ComparatorUtils.equals(this.user, ac.user)
                    && ComparatorUtils.equals(this.password, ac.password)
                    && ComparatorUtils.equals(this.catalog, ac.catalog)
                    && ComparatorUtils.equals(this.xmlaDatabaseName, ac.xmlaDatabaseName);
        }
    }

    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal connections give equal hash
        // codes.
        return Arrays.hashCode(new Object[]{driver, url, user, password, catalog, xmlaDatabaseName});
    }

    /**
     * The returned connection is owned by the caller, who must close it; the methods below do this
     * in their finally blocks.
     */
    public OlapConnection getOlapConnection() throws Exception{
        java.sql.Connection conn = this.createConnection();
        return ((OlapWrapper) conn).unwrap(OlapConnection.class);
    }

    /**
     * 获取XMLA上多维数据库
     * @return  多维数据库名数组
     * @throws Exception
     */
    public String[] getAllCatalog() throws Exception {
        //获取XMLA上的所有多维数据库
        OlapConnection olapConn = this.getOlapConnection();
        try {
            NamedList<Catalog> names = olapConn.getOlapCatalogs();
            // Copies catalog names in server order into an array of the same size; an empty
            // catalog list gives an empty array.
            int count = names.size();
            String[] catalogs = new String[count];
            for (int i = 0; i < count; i++) {
                catalogs[i] = names.get(i).getName();
            }
            return catalogs;
        } finally {
            DBUtils.closeConnection(olapConn);
        }
    }

    /**
     * 获取XMLA上所有多维数据集
     * @return  所有多维数据集
     * @throws Exception
     */
    public String[] getAllCubes() throws Exception {
        //获取所有多维数据集
        if (StringUtils.isBlank(getCatalog())) {
            // Returns null rather than an empty array when no catalog is set, because the schema
            // that holds the cubes is chosen by the catalog on the URL.
            return null;
        }
        OlapConnection olapConn = this.getOlapConnection();
        try {
            NamedList<Cube> cubes = olapConn.getOlapSchema().getCubes();
            int count = cubes.size();
            String[] realCubes = new String[count];
            for (int i = 0; i < count; i++) {
                realCubes[i] = cubes.get(i).getName();
            }
            return realCubes;
        } finally {
            DBUtils.closeConnection(olapConn);
        }
    }

    /**
     * 根据多维数据集获取所有度量值
     * @param cube 多维数据集
     * @return 度量值唯一名数组
     */
    public String[] getAllMeasures(String cube) {
        // Returns null for a blank cube name. Any exception, for example from a cube name that is
        // not in the schema, ends in the catch block and gives an empty array instead.
        if(StringUtils.isBlank(cube)) {
            return null;
        }

        OlapConnection olapConn = null;
        try {
            olapConn = this.getOlapConnection();
            Cube currentCube =  olapConn.getOlapSchema().getCubes().get(cube);

            List<Measure> measures = currentCube.getMeasures();
            int measuCount = measures.size();
            String[] realmeasures = new String[measuCount];
            for (int i = 0; i < measuCount; i++) {
                // Unique names are collected, not plain names, so getAllDimensions compares
                // dimension names against these strings.
                realmeasures[i] = measures.get(i).getUniqueName();
            }
            return realmeasures;
        } catch (Exception e) {
        } finally {
            DBUtils.closeConnection(olapConn);
        }

        return new String[0];
    }

    /**
     * 获取多维数据库中所有事实维度
     * @param cube 多维数据库
     * @return 所有维度
     */
    public String[][] getAllDimensions(String cube) {
        // Result row 0 holds dimension unique names, row 1 hierarchy unique names, and row 2 level
        // unique names. A blank cube gives null, and any exception gives an empty two-level array.
        if(StringUtils.isBlank(cube)) {
            return null;
        }
        String[][] result = new String[3][];
        OlapConnection olapConn = null;
        try {
            olapConn = this.getOlapConnection();
            Cube currentCube =  olapConn.getOlapSchema().getCubes().get(cube);
            NamedList<Dimension> dimensions = currentCube.getDimensions();
            int count = dimensions.size();
            ArrayList<String> dimensionss = new ArrayList<String>();
            dimensionss.ensureCapacity(count);
            ArrayList<String> hierharchies = new ArrayList<String>();
            ArrayList<String> levels = new ArrayList<String>();
            // getAllMeasures opens and closes its own second connection, separate from olapConn,
            // to build the set of names that are skipped.
            HashSet<String> measures = new HashSet<String>(Arrays.asList(this.getAllMeasures(cube)));
            for (int i = 0; i < count; i++) {
                //根据维度获取所有层次
                String dimenName = dimensions.get(i).getName();
                // Skips the dimension named "Measures" and any dimension whose name matches a
                // measure unique name, so measures never show up as dimensions.
                if (ComparatorUtils.equals(dimenName, "Measures") || measures.contains(dimenName)) {
                    continue;
                }
                dimensionss.add(dimensions.get(i).getUniqueName());
                hierharchies.addAll(getHierarchy(dimensions.get(i)));
                NamedList<Hierarchy> hierarchyArray = dimensions.get(i).getHierarchies();

                //有些只有层次，没有维度名称的不是真正的事实维度
                //以下特殊处理，无维名(非事实维)多维数据集直接获取层次名
                if (ComparatorUtils.equals(hierharchies, dimensionss)) {
                    return getDimensionFromLevels(hierarchyArray);
                }
                //记录所有层次，不包括层次名本身
                int hierCount = hierarchyArray.size();
                for (int j = 0; j < hierCount; j++) {
                    // Levels of every hierarchy are added in order. getLevels drops the "(All)"
                    // level and any level named like its hierarchy.
                    levels.addAll(getLevels(hierarchyArray.get(j)));
                }
            }
            String[] dimension1 = dimensionss.toArray(new String[dimensionss.size()]);
            String[] hierharchy2 = hierharchies.toArray(new String[hierharchies.size()]);
            String[] level3 = levels.toArray(new String[levels.size()]);
            result[0] = dimension1;
            result[1] = hierharchy2;
            result[2] = level3;
            dimensionss = null;
            hierharchies = null;
            levels = null;
            return result;
        } catch (Exception e) {
        } finally {
            DBUtils.closeConnection(olapConn);
        }

        return new String[0][0];
    }

    /**
     * 根据多维数据库层次获取维度
     * @param levels 层次列表
     * @return 根据层次获取的维度，二维数组
     * @throws OlapException 获取成员失败时
     */
    private String[][] getDimensionFromLevels(NamedList<Hierarchy> levels) throws OlapException {
        // Only the first hierarchy is read. Row i holds the members of level size-1-i, so the
        // deepest level comes first: with three levels, row 0 is level 2 and row 2 is level 0.
        // Each entry is a full path from getFamilyName.
        if (levels.isEmpty()) {
            return new String[0][0];
        }
        NamedList<Level> ls = levels.get(0).getLevels();
        String[][] dimensions = new String[ls.size()][];
        for (int i = 0; i < ls.size(); i++) {
            List<Member> memberList = ls.get(ls.size() - i - 1).getMembers();
            dimensions[i] = new String[memberList.size()];
            for (int j = 0; j < memberList.size(); j++) {
                dimensions[i][j] = getFamilyName(memberList.get(j));
            }
        }
        return dimensions;
    }

    /**
     * 获取成员的完整层次名称
     * @param member 起点成员
     * @return 成员的完整层次名
     */
    private String getFamilyName(Member member) {
        {
            String familyName = member.getUniqueName();
            // Walks up through the parents, putting each parent's unique name in front with a "."
            // between. For example, [Geo].[Europe] with parent [Geo].[All] gives
            // "[Geo].[All].[Geo].[Europe]". The loop stops at a member with no parent, or at one
            // that is its own parent.
            while (member.getParentMember() != null && !member.equals(member.getParentMember())) {
                member = member.getParentMember();
                familyName = member.getUniqueName() + "." + familyName;
            }
            return familyName;
        }
    }

    /**
     * 判断度量值是否在多维数据库中
     * @param dmName 度量值名
     * @param cube   多维数据库名
     * @return 如果存在返回true
     */
    private boolean dmIsContainMeasure(String dmName, String cube) {
        // Makes a full getAllMeasures call, and so a new server connection, each time it runs, and
        // compares against measure unique names.
        String[] measures = this.getAllMeasures(cube);
        for (String measuName : measures) {
            if (ComparatorUtils.equals(measuName, dmName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取维度的层次名
     * @param dimension 维度
     * @return 层次唯一名列表
     *
     */
    private ArrayList<String> getHierarchy(Dimension dimension) {
        NamedList<Hierarchy> hierarchy = dimension.getHierarchies();
        int countH = hierarchy.size();
        ArrayList<String> dimens = new ArrayList<String>();
        // Returns the unique names of the dimension's hierarchies in order; getAllDimensions
        // compares this list with its dimension list.
        dimens.ensureCapacity(countH);
        for (int i = 0; i < countH; i++) {
            dimens.add(hierarchy.get(i).getUniqueName());
        }
        return dimens;

    }

    /**
     * 获取层次
     * @param hierarchy  层次名
     * @return 层次
     */
    private ArrayList<String> getLevels(Hierarchy hierarchy) {
        NamedList<Level> levels = hierarchy.getLevels();
        int num = levels.size();
        ArrayList<String> levelS = new ArrayList<String>();
        levelS.ensureCapacity(num);
        String firstName = hierarchy.getName();
        for (int i = 0; i < num; i++) {
            String level = levels.get(i).getName();
            // Levels named "(All)" or with the same name as their hierarchy are left out, so only
            // the named levels below them are returned as unique names.
            if (ComparatorUtils.equals(firstName, level) || ComparatorUtils.equals(level, "(All)")) {
                continue;
            }
            levelS.add(levels.get(i).getUniqueName());
        }
        return levelS;
    }

	public boolean isXMLAConnection() {
		return true;
	}

	public boolean isFineBIConnection(){
		return false;
	}

	public String getCatalog() {
		return catalog;
	}

	/**
	 * An empty or blank catalog makes getAllCubes return null and leaves the URL without a Catalog
	 * property.
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getXmlaDatabaseName() {
		return xmlaDatabaseName;
	}

	public void setXmlaDatabaseName(String xmlaDatabaseName) {
		this.xmlaDatabaseName = xmlaDatabaseName;
	}
}
