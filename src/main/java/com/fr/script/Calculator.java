package com.fr.script;

import com.fr.base.FRContext;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.NameSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the names and formulas of templates and reports (see FormulaParser for what a formula holds).
 * <p>
 * A name or an atom of a formula is resolved by asking, in turn, until one answers other than null:
 * <ol>
 * <li>the namespaces pushed on this calculator, the last pushed first;</li>
 * <li>the variables set on this calculator with set(name, value);</li>
 * <li>the namespaces and then the variables saved for the current thread (the request being served),
 * which every calculator sees.</li>
 * </ol>
 * What is asked for:
 * <ul>
 * <li>a parameter written $name, and a plain name, as the String "name" without its "$";</li>
 * <li>a special variable written $$name ($$$, $$page_number...) as the String of its full name;</li>
 * <li>a cell or a range (A1, A1:B3) as a ColumnRowRange; another sheet's (sheet1!A1) as a
 * SheetIntervalLiteral; a data set call (ds1.select(name)) as a DatasetFunctionCall; &amp;A1 as a CRAddress.</li>
 * </ul>
 * A name or an atom that nothing answers is Primitive.NULL; a range answers a single value or an FArray.
 * <p>
 * exStatement rewrites a statement for a cell through the ExTool that the calculator holds as its
 * ExTool.class attribute.
 */
public class Calculator implements CalculatorProvider {

    private static final ThreadLocal<Map> savedVariables = new ThreadLocal<Map>() {
        protected Map initialValue() {
            return new HashMap();
        }
    };

    private static final ThreadLocal<List> savedNameSpaces = new ThreadLocal<List>() {
        protected List initialValue() {
            return new ArrayList();
        }
    };

    private final List nameSpaces = new ArrayList();
    private final Map variables = new HashMap();
    private final Map attributes = new HashMap();

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public static void setThreadSavedParameter(String name, Object value) {
        savedVariables.get().put(name, value);
    }

    public static Object getSavedVariables() {
        return savedVariables.get();
    }

    /**
     * Lets every calculator of the current thread ask the namespace, after its own.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        savedNameSpaces.get().add(nameSpace);
    }

    /**
     * Forgets the variables and namespaces saved for the current thread.
     */
    public static void clearThreadSavedParameters() {
        savedVariables.get().clear();
        savedNameSpaces.get().clear();
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        int i = nameSpaces.lastIndexOf(nameSpace);
        if (i >= 0) {
            nameSpaces.remove(i);
        }
    }

    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * @return the cell being calculated (the ColumnRow attribute), as A1; "" when none is
     */
    public String getCurrentSheetColumnRow() {
        Object columnRow = getAttribute(ColumnRow.class);
        return columnRow == null ? "" : columnRow.toString();
    }

    /**
     * @return the value of the name or atom, null when nothing defines it
     */
    public Object resolveVariable(Object name) {
        Object value = resolve(nameSpaces, name);
        if (value == null) {
            value = variables.get(name);
        }
        if (value == null) {
            value = resolve(savedNameSpaces.get(), name);
        }
        return value == null ? savedVariables.get().get(name) : value;
    }

    private Object resolve(List spaces, Object name) {
        for (int i = spaces.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) spaces.get(i)).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the expression of the statement (written with or without a leading "="), null when it is blank
     */
    public Expression parse(String statement) throws UtilEvalError {
        return FormulaParser.parse(statement);
    }

    /**
     * @return the value of the statement, written with or without a leading "="; Primitive.NULL when it is blank
     */
    public Object eval(String statement) throws UtilEvalError {
        Expression expression = parse(statement);
        return expression == null ? Primitive.NULL : expression.eval(this);
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    public Object evalValue(String statement) throws UtilEvalError {
        return eval(statement);
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    /**
     * @param statement written without its leading "="
     * @return the statement with its cells, ranges and data set calls rewritten for the cell by the ExTool
     * attribute, as written when there is none; null when the statement can't be read
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        try {
            return FormulaParser.exStatement(statement, (ExTool) getAttribute(ExTool.class), columnRow, this);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage());
            return null;
        }
    }

    /**
     * @return the cells and ranges of the current sheet that the statement uses, in the order written
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws UtilEvalError {
        List ranges = new ArrayList();
        Expression expression = FormulaParser.parse(statement);
        if (expression != null) {
            List parts = new ArrayList();
            expression.traverse(parts);
            for (Iterator it = parts.iterator(); it.hasNext(); ) {
                Object part = it.next();
                if (part instanceof ColumnRowRange) {
                    ranges.add(part);
                }
            }
        }
        return (ColumnRowRange[]) ranges.toArray(new ColumnRowRange[ranges.size()]);
    }

    /**
     * @return the parameters with their values for the calculator: the value that it resolves for the name,
     * else the parameter's own, a formula evaluated
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        ParameterProvider[] result = new ParameterProvider[parameters == null ? 0 : parameters.length];
        for (int i = 0; i < result.length; i++) {
            Object value = calculator.resolveVariable(parameters[i].getName());
            if (value == null) {
                value = parameters[i].getValue();
            }
            if (value instanceof FormulaProvider) {
                try {
                    value = calculator.evalValue((FormulaProvider) value);
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    value = null;
                }
            }
            result[i] = new ProcessedParameter(parameters[i].getName(), value);
        }
        return result;
    }

    private static class ProcessedParameter implements ParameterProvider {
        private final String name;
        private Object value;

        private ProcessedParameter(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
