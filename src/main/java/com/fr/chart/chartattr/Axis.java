/*
 * Defines the shared base for one chart axis. Settings live in two places: most are in an AxisData
 * object, while line colour and style, arrow, zoom, reversal and position are fields on the axis
 * itself. Formula-valued settings (units, range bounds, label interval, title) are evaluated by
 * dealFormula against a Calculator, which stores the results on the Formula objects. The
 * initAxisGlyph helpers later turn those results into numbers and copy every setting onto the
 * AxisGlyph that subclasses build in createAxisGlyph. readXML and writeXML round-trip the
 * settings, and combine also accepts older tag names.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the super class for one axis.
 */
public abstract class Axis implements XMLable {

    private static final long serialVersionUID = 3591400366172688862L;
    //代表不显示标签
    private static final int LABEL_NONE = 0;

    /**
     * 记录坐标轴属性的数据项
     */
    protected AxisData axisData;

    public static final String XML_TAG = "Axis";

    //标签显示在周围
    private static final int LABEL_AROUND = 3;

    /**
     * Copied straight to the glyph and written as its own tag. It is not part of AxisData, so
     * clone copies it with the shallow super.clone.
     */
    protected boolean axisReversed = false;
    //该属性是记录坐标轴位置的
    protected int position = LABEL_AROUND;

    //Line attribute.
    private Color lineColor = new Color(176, 176, 176);
    /**
     * The default of 1 matches the fallback that readXML uses for both the "AxisLineStyle" and the
     * old "AxisLine" tags. The value 0 is what an old "AxisShow" tag set to false produces.
     */
    private int lineStyle = 1;

    /**
     * Stored, compared in equals and serialized, but initAxisGlyph does not read it. The glyph's
     * arrow flag is derived from the line style instead.
     */
    private boolean isArrowShow = false;
    /**
     * Copied to the glyph last in initAxisGlyph and persisted under the "ZoomAxisAttr" tag.
     */
    private boolean isZoom = false;// 是否有放大镜。

    {
        // Runs before any constructor body, so every constructed axis starts with a non-null
        // AxisData. Most getters and setters dereference axisData without a null check and rely on
        // this.
        axisData = new AxisData();
    }

    /**
     * Constructor.
     */
    public Axis() {
    }

    /**
     * Empty by default. Subclasses can override it; the base class never calls it.
     */
    public void checkSimpleAxis4PlotDemo() {

    }

    /**
     * 对于不同的坐标轴，其下标类会由所属类型不同而不同
     *
     * @param plotData data related with this plot.
     * @return The axis tag.
     */
    public abstract AxisGlyph createAxisGlyph(ChartData plotData);

    /**
     * Subclasses call this from createAxisGlyph to copy every setting onto a new glyph. The
     * min/max step reads results already stored on the Formula objects, so dealFormula should run
     * first or the bounds will come from unevaluated formulas.
     */
    public void initAxisGlyph(AxisGlyph ag) {
        initAxisGlyphLinesGridTickAttr(ag);
        initAxisGlyphLabelsAttr(ag);
        initAxisGlyphMinMaxValues(ag);
        // 放大镜是否需要
        ag.setZoom(this.isZoom);
    }


    /**
     * Copies plain values and references. The grid and line Color objects are shared with the
     * glyph, which is harmless because java.awt.Color is immutable.
     */
    private void initAxisGlyphLinesGridTickAttr(AxisGlyph ag) {
        ag.setPosition(getPosition());
        ag.setAxisReversed(this.axisReversed);
        ag.setTickMarkType(getTickMarkType());
        ag.setSecTickMarkType(getSecTickMarkType());
        ag.setMainGridStyle(getMainGridStyle());
        ag.setMainGridColor(getMainGridColor());
        ag.setLineColor(getAxisColor());
        ag.setLineStyle(getAxisStyle());
    }

    /**
     * Fills in label text, number format, label interval, label visibility, arrow and title. Text
     * attributes and format are cloned so that changes made on the glyph do not leak back into the
     * axis.
     */
    private void initAxisGlyphLabelsAttr(AxisGlyph ag) {
        try {
            // If cloning fails, the error is logged and the glyph keeps whatever TextAttr it
            // already had. The rest of the method still runs.
            ag.setTextAttr((TextAttr) getTextAttr().clone());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // java.text.Format.clone returns Object, hence the cast. When no format is set, the
        // glyph's own format is left untouched.
        if (getFormat() != null) {
            ag.setFormat((Format) getFormat().clone());
        }
        // 标签间隔数，如果为空，则赋值为0
        Number labelNumber = ChartBaseUtils.formula2Number(getLabelNumber());
        // A missing or non-numeric interval formula becomes LABEL_NONE (0). A fractional result is
        // truncated by intValue, so 2.7 becomes an interval of 2.
        if (labelNumber != null) {
            ag.setLabelNumber(labelNumber.intValue());
        } else {
            ag.setLabelNumber(LABEL_NONE);
        }
        ag.setShowAxisLabel(isShowAxisLabel());
        // The arrow comes from the axis line style, not from the isArrowShow field. Setting only
        // setArrowShow(true) therefore shows no arrow on the glyph.
        ag.setArrowShow(isShowAxisWithLineStyle(this.getAxisStyle()));
        // A title that exists but is not visible gets no title glyph, the same as having no title
        // at all.
        if (getTitle() != null && getTitle().isTitleVisble()) {
            ag.setTitleGlyph(getTitle().createGlyph4AxisTitle());
        }
    }

    // 带箭头的线型
    private boolean isShowAxisWithLineStyle(int lineStyle) {
        // Any other style value, including 0 and the default 1, means no arrow.
        return lineStyle == 22 ||
                lineStyle == 23 ||
                lineStyle == 21;
    }

    /**
     * The custom flags are always copied to the glyph. Values are set only when the matching flag
     * is on, so otherwise the glyph keeps its own value and computes its own range and units.
     */
    private void initAxisGlyphMinMaxValues(AxisGlyph ag) {
        ag.setCustomMaxValue(this.isCustomMaxValue());
        if (isCustomMaxValue()) {
            // 处理最大值的公式
            ag.setMaxValue(dealFormual2Value(this.getMaxValue()));
        }
        ag.setCustomMinValue(this.isCustomMinValue());
        if (isCustomMinValue()) {
            // 处理最小值
            ag.setMinValue(dealFormual2Value(this.getMinValue()));
        }
        ag.setCustomMainUnit(this.isCustomMainUnit());
        if (isCustomMainUnit()) {
            // 处理主刻度
            ag.setMainUnit(dealMainUnitBigDecimal());
        }
        ag.setCustomSecUnit(this.isCustomSecUnit());
        if (isCustomSecUnit()) {
            // 处理次刻度
            ag.setSecUnit(dealSecondUnitFormula());

        }
    }

    /**
     * Converts an evaluated bound to a double. For an FArray result only the first element is
     * used. Otherwise the formula's numeric value is tried first, then text and date parsing.
     * Every path that fails ends at 0.0. For example, a result of "12.5" returns 12.5.
     */
    private double dealFormual2Value(Formula f) {
        Object contentObject = f.getResult();
        if (contentObject instanceof FArray) {
            // Elements after index 0 are ignored. An empty or non-numeric first element falls
            // through to the text and date parsing.
            contentObject = ((FArray) contentObject).elementAt(0);
            return dealStringOrDate2Value(contentObject);
        } else {
            Number value = ChartBaseUtils.formula2Number(f);
            if (value != null) {
                return value.doubleValue();
            } else {
                // The Formula object itself is passed here, so parsing works on its text form, not
                // on its result. A parsed value of 0 falls through to the same 0.0 return.
                double dvalue = dealStringOrDate2Value(f);
                if (dvalue != 0) {
                    return dvalue;
                }
            }
        }
        return 0.0;
    }

    /**
     * Converts an object to a double in this order: numeric text, then a Date as epoch
     * milliseconds, then date text. Date text goes through ChartBaseUtils.date2Int(date, 6), so a
     * Date object and date text can give values on different scales. A null input returns 0.0.
     */
    private double dealStringOrDate2Value(Object obj) {
        if (obj != null) {
            Number value = Utils.string2Number(Utils.objectToString(obj));
            if (value != null) {
                return value.doubleValue();
            } else if (obj instanceof Date) {
                Date date = (Date) obj;
                return date.getTime();
            } else {
                String contentStr = Utils.objectToString(obj);
                // Removes every '=' and every double quote, not only at the ends, before
                // attempting a lenient date parse. For example, =\"abc\" becomes abc.
                Matcher matcher = Pattern.compile("=").matcher(contentStr);
                String str = matcher.replaceAll("");
                matcher = Pattern.compile("\"").matcher(str);
                str = matcher.replaceAll("");

                Date date = DateUtils.string2Date(str, true);
                if (date != null) {
                    return ChartBaseUtils.date2Int(date, 6);
                }
            }
        }
        return 0.0;
    }

    /**
     * Building the BigDecimal from Double.toString keeps the short decimal form. A main unit of
     * 0.1 becomes exactly 0.1, whereas new BigDecimal(0.1) would hold the long binary expansion.
     * When the unit is not custom or is non-numeric, the default is 1.
     */
    private BigDecimal dealMainUnitBigDecimal() {
        if (isCustomMainUnit()) {
            Number value = ChartBaseUtils.formula2Number(getMainUnit());
            if (value != null) {
                return new BigDecimal(Double.toString(value.doubleValue()));
            }
        }
        return new BigDecimal("1");
    }

    // 处理次刻度的值
    private double dealSecondUnitFormula() {
        if (isCustomSecUnit()) {
            Number obj = ChartBaseUtils.formula2Number(getSecUnit());
            if (obj != null) {
                return obj.doubleValue();
            }
        }
        return 1;
    }


    /**
     * @param axisReversed 是否反转
     */
    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    /**
     * @return 返回是否反转 反转默认是false
     */
    public boolean hasAxisReversed() {
        return this.axisReversed;
    }

    /**
     * axis custom min value?
     */
    public void setCustomMinValue(boolean customMinValue) {
        // Turning the flag off keeps the stored minValue. dealFormula, initAxisGlyph and writeXML
        // then ignore that value.
        this.axisData.isCustomMinValue = customMinValue;
    }

    /**
     * if using custom min value ?
     *
     * @return if using custom min value?
     */
    public boolean isCustomMinValue() {
        return axisData.isCustomMinValue;
    }

    /**
     * 设置制定最小值
     */
    public void setMinValue(Formula minValue) {
        this.axisData.minValue = minValue;
    }

    /**
     * 获取制定最小值
     */
    public Formula getMinValue() {
        return axisData.minValue;
    }

    /**
     * axis custom max value?
     */
    public void setCustomMaxValue(boolean maxValue) {
        // Like the min flag, this gates formula evaluation, glyph copying and serialization of
        // maxValue, but does not clear it.
        this.axisData.isCustomMaxValue = maxValue;
    }

    /**
     * if using custom max value ?
     *
     * @return if using custom max value?
     */
    public boolean isCustomMaxValue() {
        return axisData.isCustomMaxValue;
    }

    /**
     * 设置制定最大值
     */
    public void setMaxValue(Formula maxValue) {
        this.axisData.maxValue = maxValue;
    }

    /**
     * 获取制定最大值
     */
    public Formula getMaxValue() {
        return axisData.maxValue;
    }


    /**
     * set isArrowShow
     *
     * @param isArrowShow true or false;
     */
    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }


    /**
     * get isArrowShow
     *
     * @return true or false;
     */
    public boolean isArrowShow() {
        return this.isArrowShow;
    }

    /**
     * Return the position of the axis.
     *
     * @return The position of axis.
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * Set the position of the axis.
     *
     * @param position The position of the axis.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the title of the axis.
     */
    public Title getTitle() {
        return axisData.title;
    }

    /**
     * Set the title of the axis.
     */
    public void setTitle(Title title) {
        this.axisData.title = title;
    }

    /**
     * Return the style of major grids line.
     *
     * @return The line style of the major grids.
     */
    public int getMainGridStyle() {
        return axisData.mainGridStyle;
    }

    /**
     * Set the style of the major grids.
     */
    public void setMainGridStyle(int style) {
        this.axisData.mainGridStyle = style;
    }

    /**
     * Return the color of the major grids line
     */
    public Color getMainGridColor() {
        return axisData.mainGridColor;
    }

    /**
     * Set the color of the major grids line.
     */
    public void setMainGridColor(Color color) {
        this.axisData.mainGridColor = color;
    }

    /**
     * 仅对分类 或者 日期刻度有效
     *
     * @param labelNumber 设置刻度间隔单位
     */
    public void setLabelIntervalNumber(Formula labelNumber) {
        // Writes the same AxisData field that getLabelNumber reads. readXML fills it from
        // "AxisLabelCount" with a default text of "0".
        this.axisData.labelIntervalNumber = labelNumber;
    }

    /**
     * 仅对分类 或者日期 刻度有效
     *
     * @return 返回刻度间隔单位
     */
    public Formula getLabelNumber() {
        return this.axisData.labelIntervalNumber;
    }

    /**
     * The "newAxisAttr" tag in readXML writes the AxisData field directly, bypassing this setter.
     */
    public void setShowAxisLabel(boolean showAxisLabel) {
        this.axisData.isShowAxisLabel = showAxisLabel;
    }

    /**
     * Return whether the axis labels are shown.
     */
    public boolean isShowAxisLabel() {
        return this.axisData.isShowAxisLabel;
    }

    /**
     * Is percentage numeric axis,only refer to numberAxis.
     *
     * @return Is percentage numeric axis.
     */
    public boolean isPercentage() {
        // Base axes always report false. setPercentage below ignores its argument, so only an
        // overriding subclass can change the answer.
        return false;
    }

    /**
     * Set the percentage numeric axis,only refer to numberAxis.
     */
    public void setPercentage(boolean isPercentage) {
        // to be override.
    }

    /**
     * Is the numeric axis is logarithmic.
     *
     * @return The numeric axis is logarithmic.
     */
    public boolean isLog() {
        // Like isPercentage, this is always false here, and setLog does nothing in the base class.
        return false;
    }

    /**
     * Set the numeric axis to be logarithmic.
     */
    public void setLog(boolean isLog) {
        // to be override.
    }

    /**
     * Set format of the axis.
     */
    public void setFormat(Format format) {
        this.axisData.format = format;
    }

    /**
     * Return the format,for numeric axis.
     *
     * @return The format of numeric axis
     */
    public Format getFormat() {
        return this.axisData.format;
    }

    /**
     * Set the text attribute of the labels.
     */
    public void setTextAttr(TextAttr textAttr) {
        this.axisData.textAttr = textAttr;
    }

    /**
     * Return the text attribute of the labels.
     */
    public TextAttr getTextAttr() {
        return axisData.textAttr;
    }

    /**
     * Return the color of the axis line.
     *
     * @return The color of the axis line
     */
    public Color getAxisColor() {
        return lineColor;
    }

    /**
     * Set the color of the axis line.
     */
    public void setAxisColor(Color lineColor) {
        // Accepts null. readXML can also store null when the "newLineColor" tag has no lineColor
        // attribute, and writeXML then writes an empty attribute.
        this.lineColor = lineColor;
    }

    /**
     * Sets the style of the axis line.
     */
    public void setAxisStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Return the style of the axis line.
     *
     * @return The style of the axis line.
     */
    public int getAxisStyle() {
        return this.lineStyle;
    }

    /**
     * 激活坐标轴放大镜
     *
     * @param isZoom 是否激活坐标轴放大镜
     */
    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    /**
     * 是否激活坐标轴放大镜
     *
     * @return 是否激活放大镜
     */
    public boolean isZoom() {
        return this.isZoom;
    }


    /*
     * 是否自定义主刻度
     */
    public void setCustomMainUnit(boolean isCustomMainUnit) {
        // readAxisUnit sets this flag independently of whether a mainUnit formula is present, so a
        // custom flag with a null formula is possible. dealFormula skips that case, and
        // dealMainUnitBigDecimal falls back to 1.
        this.axisData.isCustomMainUnit = isCustomMainUnit;
    }

    /**
     * 是否自定义主刻度
     */
    public boolean isCustomMainUnit() {
        return this.axisData.isCustomMainUnit;
    }

    /*
     * 主刻度
     */
    public void setMainUnit(Formula mainUnit) {
        this.axisData.mainUnit = mainUnit;
    }

    /**
     * 主刻度
     */
    public Formula getMainUnit() {
        return this.axisData.mainUnit;
    }

    /*
     * 次刻度
     */
    public void setSecUnit(Formula secondUnit) {
        this.axisData.secUnit = secondUnit;
    }

    /**
     * 次刻度
     */
    public Formula getSecUnit() {
        return this.axisData.secUnit;
    }

    /*
     * 是否自定义次刻度
     */
    public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.axisData.isCustomSecUnit = isCustomSecUnit;
    }

    /**
     * 是否自定义次刻度
     */
    public boolean isCustomSecUnit() {
        return this.axisData.isCustomSecUnit;
    }


    /**
     * 获取坐标轴的主刻度线的类型
     */
    public int getTickMarkType() {
        return this.axisData.tickMarkType;
    }

    /**
     * 设置刻度线的类型
     */
    public void setTickMarkType(int tickMarkType) {
        this.axisData.tickMarkType = tickMarkType;
    }

    /**
     * 设置坐标轴的次刻度线类型
     */
    public void setSecTickMarkType(int secTickMarkType) {
        this.axisData.secTickMarkType = secTickMarkType;
    }

    /**
     * 获取坐标轴的次刻度线类型
     */
    public int getSecTickMarkType() {
        return this.axisData.secTickMarkType;
    }

    /**
     * 获取当前坐标轴下的所有告警值
     *
     * @return 告警值数组, 没有告警值时为空数组
     */
    public ChartAlertValue[] getAlertValues() {
        // Returns a fresh empty array on every call, never null, so callers can iterate without a
        // check.
        return new ChartAlertValue[0];
    }

    /*
     * Dealing Formula.
     */
    public void dealFormula(Calculator c) {
        // Evaluates formula settings in place. Units are evaluated only when custom, while the
        // label interval and title are always evaluated. Range bounds get special handling: date
        // text stays a literal, and a formula whose evaluated result is a Date is converted to a
        // number.
        if (isCustomSecUnit() && getSecUnit() != null) {
            Utils.dealFormulaValue(getSecUnit(), c);
        }
        if (isCustomMainUnit() && getMainUnit() != null) {
            Utils.dealFormulaValue(getMainUnit(), c);
        }
        if (this.axisData.title != null) {
            this.axisData.title.dealFormula(c);
        }
        if (this.axisData.labelIntervalNumber != null) {
            Utils.dealFormulaValue(this.axisData.labelIntervalNumber, c);
        }
        // A quoted literal that parses as a date (and is not just digits) is not evaluated. Its
        // result is set straight from its numeric conversion. Every other min formula is evaluated
        // normally.
        if (this.axisData.isCustomMinValue && this.axisData.minValue != null) {
            // 需要判断一下,是否是带双引号的日期/数字字符串，如果是，则不进行格式化操作
            Formula minF = this.axisData.minValue;
            Date d = null;
            if (isDateForm(getFormulaContents(minF))) {
                // The string is parsed again even though isDateForm already succeeded. That check
                // strips quotes first, while this call uses the contents with only a leading '='
                // removed, so d can still be null and send the formula down the evaluating branch.
                d = DateUtils.string2Date(getFormulaContents(minF), true);
            }
            if (d == null) {
                Utils.dealFormulaValue(this.axisData.minValue, c);
                //录入公式形式时（非双引号），可能计算结果是日期或者数字相加
                Object obj = minF.getResult();
                if (obj instanceof Date) {
                    // A computed Date result is replaced with its date2Int(date, 6) number, so
                    // that dealFormual2Value later finds a Number rather than a Date.
                    minF.setResult(new Double(ChartBaseUtils.date2Int((Date) obj, 6)));
                }
            } else {
                this.axisData.minValue.setResult(ChartBaseUtils.formula2Number(minF));
            }
        }
        if (this.axisData.isCustomMaxValue && this.axisData.maxValue != null) {
            // 需要判断一下,是否是带双引号的日期/数字字符串，如果是，则不进行格式化操作
            Formula maxF = this.axisData.maxValue;
            // The max bound tests the contents with only a leading '=' removed and skips
            // isDateForm. So only unquoted date text, after that '=', avoids evaluation here, and
            // digit-only text is not singled out as it is for the minimum.
            if (DateUtils.string2Date(getFormulaContents(maxF), true) == null) {//不是日期类型支持格式化操作
                Utils.dealFormulaValue(this.axisData.maxValue, c);
                Object obj = maxF.getResult();
                if (obj instanceof Date) {
                    maxF.setResult(new Double(ChartBaseUtils.date2Int((Date) obj, 6)));
                }
            } else {
                // The date-text branch stores the formula's numeric conversion as its result,
                // replacing any earlier result.
                this.axisData.maxValue.setResult(ChartBaseUtils.formula2Number(maxF));
            }
        }
    }

    /**
     * Decides whether min-bound text is a date literal. All double quotes are removed first. Text
     * of optional sign plus digits is never a date: "\"-12\"" gives -12 and returns false.
     * Anything else is a date only if the lenient parse succeeds. "1.5" fails the regex and so
     * reaches the parse.
     */
    private boolean isDateForm(String contents) {
        Matcher matcher = Pattern.compile("\"").matcher(contents);
        String str = matcher.replaceAll("");
        //即使是双引号引起来的字符串，如果只包含数字，则不进行格式化操作
        if (str.matches("^[+-]?[0-9]*[0-9]$")) {
            return false;
        }
        return DateUtils.string2Date(str, true) != null;
    }


    /**
     * 创建公式计算的执行序列列表
     *
     * @param formulaList 公式执行序列列表
     * @param calculator  计算器
     */
    public void buidExecuteSequenceList(List formulaList, Calculator calculator) {
        // Registers every formula this axis holds for dependency ordering, whether or not its
        // custom flag is on. Null formulas are handed to GeneralUtils as they are.
        GeneralUtils.dealBuidExecuteSequence(getSecUnit(), formulaList, calculator);
        GeneralUtils.dealBuidExecuteSequence(getMainUnit(), formulaList, calculator);
        if (this.axisData.title != null) {
            this.axisData.title.buidExecuteSequenceList(formulaList, calculator);
        }
        GeneralUtils.dealBuidExecuteSequence(this.axisData.labelIntervalNumber, formulaList, calculator);
        GeneralUtils.dealBuidExecuteSequence(this.axisData.minValue, formulaList, calculator);
        GeneralUtils.dealBuidExecuteSequence(this.axisData.maxValue, formulaList, calculator);
    }

    //获取公式内容"=ABC"===>"ABC"
    private String getFormulaContents(Formula formula) {
        // Removes at most one leading '=', so "=A1+1" becomes "A1+1" and "==x" becomes "=x".
        // Quotes are kept, and isDateForm strips them itself.
        String formulaStr = Utils.objectToString(formula);

        if (formulaStr.startsWith("=")) {
            formulaStr = formulaStr.substring(1);
        }

        return formulaStr;
    }


    /**
     * 改变公式中的行列号
     *
     * @param mod 模式
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        // Shifts row and column references in every non-null formula, including bounds and units
        // whose custom flag is off. Those formulas therefore stay correct if the flag is later
        // switched on.
        if (this.getMainUnit() != null) {
            this.getMainUnit().modColumnRow(mod);
        }
        if (this.getSecUnit() != null) {
            this.getSecUnit().modColumnRow(mod);
        }
        if (this.axisData.title != null) {
            this.axisData.title.modFormulaString(mod);
        }
        if (this.axisData.labelIntervalNumber != null) {
            this.axisData.labelIntervalNumber.modColumnRow(mod);
        }
        if (this.axisData.maxValue != null) {
            this.axisData.maxValue.modColumnRow(mod);
        }
        if (this.axisData.minValue != null) {
            this.axisData.minValue.modColumnRow(mod);
        }
    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields on the axis itself. AxisData is then cloned so that the
        // copy's data changes do not reach the original. How deep that goes depends on
        // AxisData.clone.
        Axis axis = (Axis) super.clone();
        if (axisData != null) {
            axis.axisData = (AxisData) axisData.clone();
        }
        return axis;
    }

    /**
     * 读取坐标轴
     */
    public void readXML(XMLableReader reader) {
        //new Title
        if (reader.isChildNode()) {
            // Called once per child element. Newer tag names are matched here and anything else
            // falls through to combine for older layouts. Each tag only overwrites the settings it
            // carries, so settings with no tag keep their current values.
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "Title")) {
                Title title = new Title();
                reader.readXMLObject(title);
                this.setTitle(title);
                //new TickLine
            } else if (ComparatorUtils.equals("TickLine201106", tagName)) {
                // A missing "type" means tick type 2 and a missing "secType" means 0. These
                // defaults differ from the legacy "TickLine" path in combineLine, where a present
                // secondary tick defaults to 1.
                setTickMarkType(reader.getAttrAsInt("type", 2));
                setSecTickMarkType(reader.getAttrAsInt("secType", 0));
                //AxisLableNumber
            } else if (ComparatorUtils.equals(tagName, "AxisLabelCount")) {
                // The interval is stored as a formula built from the attribute text. When the
                // attribute is absent, the text is "0".
                this.setLabelIntervalNumber(new Formula(reader.getAttrAsString("value", "0")));
                // 坐标轴线型与主网格线型
            } else if (ComparatorUtils.equals(tagName, "AxisLineStyle")) {
                this.setAxisStyle(reader.getAttrAsInt("AxisStyle", 1));
                this.setMainGridStyle(reader.getAttrAsInt("MainGridStyle", 0));
                // 线条颜色
            } else if (ComparatorUtils.equals("newLineColor", tagName)) {
                // Both colours become null if their attributes are missing. There is no fallback
                // to the grey default here, unlike the old "AxisLine" tag.
                this.setMainGridColor(reader.getAttrAsColor("mainGridColor", null));
                this.lineColor = reader.getAttrAsColor("lineColor", null);
            } else if (ComparatorUtils.equals(tagName, "newAxisAttr")) {
                this.axisData.isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
                // 放大镜
            } else if (ComparatorUtils.equals(tagName, "ZoomAxisAttr")) {
                // The attribute defaults to false, so a "ZoomAxisAttr" tag without it turns zoom
                // off.
                this.setZoom(reader.getAttrAsBoolean("isZoom", false));
                // 判断坐标轴是否需要倒置
            } else if (ComparatorUtils.equals(tagName, "axisReversed")) {
                this.setAxisReversed(reader.getAttrAsBoolean("axisReversed", false));
            } else if (ComparatorUtils.equals("TextAttr", tagName)) {
                this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if (ComparatorUtils.equals(tagName, "Format")) {
                Format format = BaseXMLUtils.readFormat(reader);
                this.setFormat(format);
                // 箭头属性
            } else if (ComparatorUtils.equals(tagName, "ArrowShow")) {
                this.setArrowShow(reader.getAttrAsBoolean("arrowShow", false));
            } else if (ComparatorUtils.equals(tagName, "AxisRange")) {
                readAxisRange(reader);
            } else if (ComparatorUtils.equals(tagName, "AxisPosition")) {
                // The fallback 3 equals LABEL_AROUND, the same default the position field starts
                // with.
                this.setPosition(reader.getAttrAsInt("value", 3));
            } else if (ComparatorUtils.equals(tagName, "AxisUnit201106")) {
                readAxisUnit(reader);
            } else {
                // Handles tags from older files. Unknown tags are silently ignored.
                combine(reader);
            }
        }
    }

    /**
     * 读取其余的标签
     */
    private void combine(XMLableReader reader) {
        String tagName = reader.getTagName();
        // old axisLine
        if (ComparatorUtils.equals("AxisLine", tagName)) {
            // The old tag supplies both line style and colour. A missing colour falls back to the
            // same grey the field starts with.
            this.setAxisStyle(reader.getAttrAsInt("style", 1));
            this.lineColor = reader.getAttrAsColor("color", new Color(176, 176, 176));
        } else if (ComparatorUtils.equals(tagName, "AxisLineBackground")) {
            // Only a solid colour background carries over, and it becomes the axis line colour.
            // Other background kinds are ignored.
            combiAxisLineBackground(reader);
            // 主要网格线
        } else if (ComparatorUtils.equals("MainGridLine", tagName)) {
            this.setMainGridStyle(reader.getAttrAsInt("style", 0));
            this.setMainGridColor(reader.getAttrAsColor("color", null));
        } else if (ComparatorUtils.equals(tagName, "MainGridBackground")) {
            combiGridBackground(reader);
            // 坐标轴线形显示标志
        } else if (ComparatorUtils.equals(tagName, "AxisShow")) {
            // The old visibility flag has no field of its own. When it is false, the line style is
            // forced to 0, and when it is true the current style is kept.
            if (!reader.getAttrAsBoolean("axisShow", true)) {
                this.setAxisStyle(0);
            }
            // 标签显示, 0 表示不显示
        } else if (ComparatorUtils.equals(tagName, "AxisLabelPosition")) {
            // Only the value 0 hides labels. Any other old position value, or a missing one (which
            // defaults to 3), shows them.
            this.setShowAxisLabel(reader.getAttrAsInt("value", LABEL_AROUND) != LABEL_NONE);
        } else if (ComparatorUtils.equals(tagName, "TickLine")) {
            combineLine(reader);
        }

    }


    /**
     * Each bound present in the tag turns its custom flag on. A missing attribute leaves both the
     * flag and the formula as they were. This matches writeXML, which writes a bound only when it
     * is custom and non-null.
     */
    private void readAxisRange(XMLableReader reader) {
        String fomulae = "";
        if ((fomulae = reader.getAttrAsString("minValue", null)) != null) {
            this.setCustomMinValue(true);
            this.setMinValue(new Formula(fomulae));
        }
        if ((fomulae = reader.getAttrAsString("maxValue", null)) != null) {
            this.setCustomMaxValue(true);
            this.setMaxValue(new Formula(fomulae));
        }
    }

    /**
     * The flags are always taken from the attributes, defaulting to false, while the formulas are
     * replaced only when their attribute exists. A file can therefore restore a unit formula with
     * its flag off.
     */
    private void readAxisUnit(XMLableReader reader) {
        String fomulae = "";
        axisData.isCustomMainUnit = reader.getAttrAsBoolean("isCustomMainUnit", false);
        axisData.isCustomSecUnit = reader.getAttrAsBoolean("isCustomSecUnit", false);
        if ((fomulae = reader.getAttrAsString("mainUnit", null)) != null) {
            axisData.mainUnit = new Formula(fomulae);
        }
        if ((fomulae = reader.getAttrAsString("secUnit", null)) != null) {
            axisData.secUnit = new Formula(fomulae);
        }
    }

    private void combiAxisLineBackground(XMLableReader reader) {
        // Reads the nested children of the "AxisLineBackground" element. Only a "Background" child
        // holding a ColorBackground changes lineColor.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (ComparatorUtils.equals(reader.getTagName(), "Background")) {
                    Background back = BaseXMLUtils.readBackground(reader);
                    if (back instanceof ColorBackground) {
                        lineColor = ((ColorBackground) back).getColor();
                    }
                }
            }
        });
    }

    /**
     * Works like combiAxisLineBackground, but the colour goes to the main grid through the setter.
     */
    private void combiGridBackground(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (ComparatorUtils.equals(reader.getTagName(), "Background")) {
                    Background back = BaseXMLUtils.readBackground(reader);
                    if (back instanceof ColorBackground) {
                        ColorBackground colorBack = (ColorBackground) back;
                        setMainGridColor(colorBack.getColor());
                    }
                }
            }
        });
    }


    /**
     * Older files describe ticks by length and stroke width. A zero length or zero stroke means no
     * ticks (type 0). For example, len=8 and mainStroke=1 with no type gives main type 2. Because
     * secLen defaults to 0, the secondary type is 0 unless secLen is given, in which case it
     * defaults to 1.
     */
    private void combineLine(XMLableReader reader) {
        if (reader.getAttrAsInt("len", 8) == 0 || reader.getAttrAsFloat("mainStroke", 1.0F) == 0) {
            setTickMarkType(0);
        } else {
            setTickMarkType(reader.getAttrAsInt("type", 2));
        }

        if (reader.getAttrAsInt("secLen", 0) == 0
                || reader.getAttrAsFloat("secStroke", 1.0F) == 0) {
            setSecTickMarkType(0);
        } else {
            setSecTickMarkType(reader.getAttrAsInt("secType", 1));
        }
    }

    /**
     * 写入
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes only child elements; the enclosing axis element comes from the caller. Every
        // value goes under the newer tag names, so combine is needed only for files written by
        // older code.
        if (getTitle() != null) {
            getTitle().writeXML(writer);
        }
        // 不论是不是默认值都得写入
        writer.startTAG("newAxisAttr").attr("isShowAxisLabel", this.axisData.isShowAxisLabel).end();

        // The grid colour is not written here; it goes under "newLineColor" below.
        writer.startTAG("AxisLineStyle")
                .attr("AxisStyle", getAxisStyle())
                .attr("MainGridStyle", getMainGridStyle()).end();

        // A null grid colour is left out, and readXML then reads it back as null. A null line
        // colour is written as an empty attribute instead.
        writer.startTAG("newLineColor");
        if (this.getMainGridColor() != null) {
            writer.attr("mainGridColor", this.getMainGridColor().getRGB());
        }
        if (this.lineColor != null) {
            writer.attr("lineColor", this.lineColor.getRGB());
        } else {
            writer.attr("lineColor", "");
        }
        writer.end();

        // The position is written as a plain integer. readXML falls back to 3 only when the
        // attribute is absent.
        writer.startTAG("AxisPosition").attr("value", getPosition()).end();
        writer.startTAG("TickLine201106")
                .attr("type", getTickMarkType())
                .attr("secType", getSecTickMarkType())
                .end();

        //是否显示箭头
        writer.startTAG("ArrowShow").attr("arrowShow", this.isArrowShow()).end();
        // Nested writers emit their own tags, "TextAttr" and "Format", which readXML recognises by
        // name.
        if (this.getTextAttr() != null) {
            getTextAttr().writeXML(writer);
        }

        if (getFormat() != null) {
            BaseXMLUtils.writeFormat(writer, getFormat());
        }

        // The formula's text form is written, so readXML rebuilds an equivalent formula from the
        // same text.
        if (getLabelNumber() != null) {
            writer.startTAG("AxisLabelCount").attr("value", Utils.objectToString(getLabelNumber())).end();
        }
        // The tag is always written, possibly with no attributes. readAxisRange then leaves both
        // custom flags unchanged.
        writer.startTAG("AxisRange");
        if (this.isCustomMinValue() && getMinValue() != null) {
            writer.attr("minValue", getMinValue().toString());
        }
        if (this.isCustomMaxValue() && getMaxValue() != null) {
            writer.attr("maxValue", getMaxValue().toString());
        }
        writer.end();

        // Both unit flags are always written. Unit formulas are written whenever they exist, even
        // with their flag off, matching how readAxisUnit reads them.
        writer.startTAG("AxisUnit201106").attr("isCustomMainUnit", this.axisData.isCustomMainUnit)
                .attr("isCustomSecUnit", this.axisData.isCustomSecUnit);
        if (this.axisData.mainUnit != null) {
            writer.attr("mainUnit", this.axisData.mainUnit.toString());
        }
        if (this.axisData.secUnit != null) {
            writer.attr("secUnit", this.axisData.secUnit.toString());
        }
        writer.end();
        // 放大镜
        writer.startTAG("ZoomAxisAttr").attr("isZoom", this.isZoom()).end();
        // 坐标轴倒置
        writer.startTAG("axisReversed").attr("axisReversed", this.axisReversed).end();

    }

    /**
     * 判断两个是否相等
     *
     * @param obj 对象
     * @return 是true
     */
    public boolean equals(Object obj) {
        // Compares every persisted setting, including formulas whose custom flag is off. Two axes
        // can therefore differ even when they draw the same way. Any object that is not an Axis,
        // including null, is unequal.
        if (obj instanceof Axis) {
            return ComparatorUtils.equals(((Axis) obj).getMainGridColor(), getMainGridColor())
                    && ((Axis) obj).getMainGridStyle() == getMainGridStyle()
                    && ((Axis) obj).getAxisStyle() == getAxisStyle()
                    && ComparatorUtils.equals(((Axis) obj).lineColor, this.lineColor)
                    && ComparatorUtils.equals(((Axis) obj).getTitle(), getTitle())
                    && ((Axis) obj).getPosition() == getPosition()
                    && ((Axis) obj).getSecTickMarkType() == getSecTickMarkType()
                    && ((Axis) obj).getTickMarkType() == getTickMarkType()
                    && ComparatorUtils.equals(((Axis) obj).getTextAttr(), getTextAttr())
                    && ComparatorUtils.equals(((Axis) obj).getFormat(), getFormat())
                    && ComparatorUtils.equals(((Axis) obj).getLabelNumber(), getLabelNumber())
                    && ((Axis) obj).isShowAxisLabel() == isShowAxisLabel()
                    && ((Axis) obj).isArrowShow() == isArrowShow()
                    && ((Axis) obj).isCustomMinValue() == isCustomMinValue()
                    && ComparatorUtils.equals(((Axis) obj).getMinValue(), getMinValue())
                    && ((Axis) obj).isCustomMaxValue() == isCustomMaxValue()
                    && ComparatorUtils.equals(((Axis) obj).getMaxValue(), getMaxValue())
                    && ((Axis) obj).axisData.isCustomMainUnit == this.axisData.isCustomMainUnit
                    && ComparatorUtils.equals(((Axis) obj).axisData.mainUnit, this.axisData.mainUnit)
                    && ((Axis) obj).axisData.isCustomSecUnit == this.axisData.isCustomSecUnit
                    && ComparatorUtils.equals(((Axis) obj).getSecUnit(), this.getSecUnit())
                    && ((Axis) obj).isZoom == this.isZoom
                    && ((Axis) obj).axisReversed == this.axisReversed;
        }
        return false;
    }
}
