package com.fr.script;

import com.fr.base.BaseScriptUtils;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.FArray;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.formula.RangeHelper;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The rules of formulas, through the Calculator.
 */
public class CalculatorTest {

    private final Calculator calculator = Calculator.createCalculator();

    @After
    public void clearThread() {
        Calculator.clearThreadSavedParameters();
    }

    private Object eval(String formula) throws UtilEvalError {
        return calculator.evalValue(formula);
    }

    /**
     * A sheet of values by cell: column A holds 1, 2, 3 and a range answers an FArray; sheet2!A1 is "other".
     */
    private static class SheetNameSpace extends AbstractNameSpace {
        public Object getVariable(Object name, CalculatorProvider calculator) {
            if (name instanceof SheetIntervalLiteral) {
                return "other@" + ((SheetIntervalLiteral) name).getSheetName();
            }
            if (name instanceof DatasetFunctionCall) {
                DatasetFunctionCall call = (DatasetFunctionCall) name;
                return call.getSourceName() + "." + call.getFnName() + "/" + call.getArguments()[0];
            }
            if (!(name instanceof ColumnRowRange)) {
                return null;
            }
            int[] bounds = RangeHelper.getBounds((ColumnRowRange) name);
            FArray values = new FArray();
            for (int row = bounds[1]; row < bounds[1] + bounds[3]; row++) {
                if (bounds[0] == 0 && row < 3) {
                    values.add(Integer.valueOf(row + 1));
                }
            }
            return values.length() == 0 ? null : values.length() == 1 ? values.elementAt(0) : values;
        }
    }

    @Test
    public void arithmeticFollowsPrecedenceWithOrWithoutEquals() throws Exception {
        assertEquals(Integer.valueOf(7), eval("=1+2*3"));
        assertEquals(Integer.valueOf(7), eval("1 + 2 * 3"));
        assertEquals(Integer.valueOf(9), eval("(1+2)*3"));
        assertEquals(Integer.valueOf(-4), eval("-2*3+2"));
        assertEquals(Integer.valueOf(1), eval("7-4-2"));
        assertEquals(Double.valueOf(3.5), eval("7/2"));
        assertEquals(Integer.valueOf(2), eval("6/3"));
        assertEquals(Double.valueOf(0.3), eval("0.1+0.2"));
        assertEquals(Integer.valueOf(5), eval("\"2\"+3"));
        assertSame(Primitive.NULL, eval("="));
    }

    @Test
    public void joinsTextAndCompares() throws Exception {
        assertEquals("a3", eval("\"a\" & 1+2"));
        assertEquals("x-y", eval("\"x\"+\"-\"+\"y\""));
        assertEquals("say \"hi\"", eval("\"say \\\"hi\\\"\""));
        assertEquals(Boolean.TRUE, eval("\"10\" = 10"));
        assertEquals(Boolean.TRUE, eval("9 < 10"));
        assertEquals(Boolean.FALSE, eval("\"9\" > \"10\""));
        assertEquals(Boolean.TRUE, eval("\"b\" > \"a\""));
        assertEquals(Boolean.TRUE, eval("1 <> 2"));
        assertEquals(Boolean.TRUE, eval("2 >= 2 = TRUE"));
        assertEquals(Boolean.TRUE, eval("\"a\" & 1 = \"a1\""));
    }

    @Test
    public void cellsAndRangesComeFromTheNameSpaces() throws Exception {
        calculator.pushNameSpace(new SheetNameSpace());
        assertEquals(Integer.valueOf(2), eval("A2"));
        assertEquals(Integer.valueOf(3), eval("$A$3"));
        assertEquals(new FArray(new Object[]{1, 2, 3}), eval("A1:A3"));
        assertEquals(new FArray(new Object[]{2, 3}), eval("A3:A2"));
        assertEquals(new FArray(new Object[]{10, 20, 30}), eval("A1:A3*10"));
        assertEquals(new FArray(new Object[]{false, true, true}), eval("A1:A3>1"));
        assertSame(Primitive.NULL, eval("B9"));
        assertEquals(Integer.valueOf(1), eval("B9+1"));
        assertEquals("other@sheet2", eval("sheet2!A1:B2"));
        assertEquals("ds1.select/name", eval("ds1.select(name, age > 3)"));
        assertEquals(Integer.valueOf(6), eval("SUM(A1:A3)"));
    }

    @Test
    public void namesAskTheNameSpacesThenVariablesThenTheThread() throws Exception {
        Map parameters = new HashMap();
        parameters.put("Region", "East");
        parameters.put("total", new Formula("=$base * 2"));
        parameters.put("base", "21");
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        assertEquals("East", eval("$region"));
        assertEquals("East", eval("REGION"));
        assertEquals(Integer.valueOf(42), eval("$total"));

        calculator.set("$$$", "cell");
        calculator.set("region", "hidden");
        assertEquals("cell!", eval("$$$ & \"!\""));
        assertEquals("East", eval("$region"));

        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("region", "West")));
        assertEquals("West", eval("$region"));

        Calculator.setThreadSavedParameter("servletURL", "/WebReport/ReportServer");
        assertEquals("/WebReport/ReportServer", eval("$servletURL"));
        assertSame(Primitive.NULL, eval("$nothing"));
        assertEquals("/WebReport/ReportServer?x=West",
                TemplateUtils.renderTpl(calculator, "${servletURL}?x=${if(len($region) > 0, $region, \"none\")}"));
    }

    @Test
    public void functionsTakeArraysAndValues() throws Exception {
        calculator.pushNameSpace(new SheetNameSpace());
        assertEquals(Integer.valueOf(16), eval("sum(A1:A3, 10)"));
        assertEquals(Integer.valueOf(3), eval("COUNT(A1:A3)"));
        assertEquals(Integer.valueOf(2), eval("AVERAGE(A1:A3)"));
        assertEquals(Integer.valueOf(3), eval("MAX(A1:A3)"));
        assertEquals(Integer.valueOf(-1), eval("MIN([4, -1], A1:A3)"));
        assertEquals(Integer.valueOf(2), eval("INDEXOFARRAY((A1:A3), 2)"));
        assertEquals(Double.valueOf(2.35), eval("ROUND(2.345, 2)"));
        assertEquals(Integer.valueOf(3), eval("LEN(\"abc\")"));
        assertEquals("a123", eval("CONCATENATE(\"a\", A1:A3)"));
        assertEquals("two", eval("SWITCH(A2, 1, \"one\", 2, \"two\")"));
        assertEquals("yes", eval("IF(A1 = 1, \"yes\", 1/0)"));
        assertEquals(Boolean.FALSE, eval("IF(A1 > 1, 1)"));
    }

    @Test
    public void statementsTellWhatTheyUse() throws Exception {
        String statement = "=SUM(A1:B2) + C3 * sheet2!D4 + ds1.select(E5) + $a + $$page_number + b + IF($c, $a, 2)";
        assertEquals("[A1:B2, C3]", Arrays.asList(Calculator.relatedColumnRowRangeArray(statement)).toString());
        assertEquals("[A1, A2, B1, B2, C3]", Arrays.asList(CalculatorUtils.relatedColumnRowArray(statement)).toString());
        List sheets = new ArrayList();
        calculator.parse(statement).trav4HuntSIL(sheets);
        assertEquals("[sheet2!D4]", sheets.toString());
        assertEquals("[a, c]", Arrays.asList(BaseScriptUtils.getDependenceByFormula(statement)).toString());
    }

    @Test
    public void exStatementRewritesTheAtomsThroughTheExTool() {
        assertEquals("SUM(A1:A2) & \"A1\"", calculator.exStatement(null, "=SUM(A1:A2) & \"A1\""));
        calculator.setAttribute(ExTool.class, new ExTool() {
            public String ex(ColumnRow columnRow, Atom atom, CalculatorProvider calculator) {
                if (!(atom instanceof ColumnRowRange)) {
                    return "X";
                }
                int[] bounds = RangeHelper.getBounds((ColumnRowRange) atom);
                return ColumnRow.valueOf(bounds[0], bounds[1] + columnRow.getRow()) + ":"
                        + ColumnRow.valueOf(bounds[0] + bounds[2] - 1, bounds[1] + bounds[3] - 1 + columnRow.getRow());
            }
        });
        assertEquals("SUM(A3:A4) & \"A1\" + X + X",
                calculator.exStatement(ColumnRow.valueOf(0, 2), "SUM(A1:A2) & \"A1\" + sheet2!B1 + ds1.select(a, B1 > 1)"));
        assertNull(calculator.exStatement(null, "SUM(A1"));
    }

    @Test
    public void parametersTakeTheCalculatorsValuesElseTheirOwn() {
        ParameterProvider[] processed = Calculator.processParameters(calculator, new ParameterProvider[]{
                parameter("region", "East"), parameter("year", new Formula("=2000 + 24"))});
        assertEquals("East", processed[0].getValue());
        assertEquals(Integer.valueOf(2024), processed[1].getValue());
        calculator.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("REGION", "West")));
        assertEquals("West", Calculator.processParameters(calculator, new ParameterProvider[]{parameter("region", "East")})[0].getValue());
    }

    private static ParameterProvider parameter(final String name, final Object value) {
        return new ParameterProvider() {
            public String getName() {
                return name;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    public void badFormulasThrow() {
        for (String formula : Arrays.asList("1+", "(1", "\"open", "1 # 2", "1/0", "NOSUCH(1)", "\"a\" * 2", "IF(1)")) {
            try {
                eval(formula);
                fail(formula);
            } catch (UtilEvalError expected) {
                // expected
            }
        }
    }
}
