package com.fr.parser;

import com.fr.general.FArray;
import com.fr.script.Functions;
import com.fr.script.Operators;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a formula into an Expression. From the loosest binding to the tightest:
 * <pre>
 * comparison  = &lt;&gt; != == &gt; &lt; &gt;= &lt;=
 * join        &amp;
 * sum         + -
 * product     * /
 * sign        - +
 * value       123  1.5  "text"  TRUE  FALSE  (expression)  [a, b, c]
 *             A1  A1:B3  $A$1  sheet1!A1:B3  &amp;A1
 *             $name  $$special  name  FN(a, b)  ds1.select(column, condition)
 * </pre>
 * A cell of one to three letters and a row number is a cell reference; a word of one "$" then a name
 * is a parameter, one of "$$" a special variable, any other word a name (a column of a data row...).
 */
public class FormulaParser {

    private static final Pattern CELL = Pattern.compile("(\\$[A-Za-z]{1,3}\\$|[A-Za-z]{1,3}\\$?)[0-9]+");
    private static final String[] OPERATORS = {"<>", "!=", ">=", "<=", "==", "+", "-", "*", "/", "&",
            "=", ">", "<", "(", ")", ",", ":", "!", ".", "[", "]"};
    private static final int NUMBER = 0;
    private static final int STRING = 1;
    private static final int WORD = 2;
    private static final int OPERATOR = 3;
    private static final int END = 4;

    private final String text;
    private final List tokens = new ArrayList();
    private final List atoms = new ArrayList();
    private int index;
    private Expression expression;

    private FormulaParser(String text) throws UtilEvalError {
        this.text = text;
        scan();
    }

    /**
     * @param statement a formula, with or without a leading "="
     * @return its expression, null when it is blank
     */
    public static Expression parse(String statement) throws UtilEvalError {
        return read(statement).expression;
    }

    private static FormulaParser read(String statement) throws UtilEvalError {
        String text = statement == null ? "" : statement.trim();
        FormulaParser parser = new FormulaParser(text.startsWith("=") ? text.substring(1) : text);
        if (parser.peek(0).kind != END) {
            parser.expression = parser.comparison();
            if (parser.peek(0).kind != END) {
                throw parser.error();
            }
        }
        return parser;
    }

    /**
     * @return the statement, without a leading "=", with the text of each cell, range, other sheet's range and
     * data set call replaced by the tool's text for it at the cell; as written when there is no tool
     */
    public static String exStatement(String statement, ExTool tool, ColumnRow columnRow, CalculatorProvider calculator)
            throws UtilEvalError {
        FormulaParser parser = read(statement);
        if (tool == null) {
            return parser.text;
        }
        Collections.sort(parser.atoms, new Comparator() {
            public int compare(Object o1, Object o2) {
                int[] span1 = (int[]) ((Object[]) o1)[1];
                int[] span2 = (int[]) ((Object[]) o2)[1];
                return span1[0] != span2[0] ? span1[0] - span2[0] : span2[1] - span1[1];
            }
        });
        StringBuilder sb = new StringBuilder();
        int done = 0;
        for (Iterator it = parser.atoms.iterator(); it.hasNext(); ) {
            Object[] atom = (Object[]) it.next();
            int[] span = (int[]) atom[1];
            if (span[0] >= done) {
                sb.append(parser.text, done, span[0]).append(tool.ex(columnRow, (Atom) atom[0], calculator));
                done = span[1];
            }
        }
        return sb.append(parser.text.substring(done)).toString();
    }

    private void scan() throws UtilEvalError {
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            if (Character.isDigit(ch) || ch == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(NUMBER, text.substring(start, i), start, i));
            } else if (ch == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; i < text.length() && text.charAt(i) != '"'; i++) {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    sb.append(text.charAt(i));
                }
                if (i++ >= text.length()) {
                    throw new UtilEvalError("Unclosed string in formula: " + text);
                }
                tokens.add(new Token(STRING, sb.toString(), start, i));
            } else if (isWordPart(ch)) {
                while (i < text.length() && isWordPart(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(WORD, text.substring(start, i), start, i));
            } else {
                String operator = null;
                for (int k = 0; k < OPERATORS.length && operator == null; k++) {
                    operator = text.startsWith(OPERATORS[k], i) ? OPERATORS[k] : null;
                }
                if (operator == null) {
                    throw new UtilEvalError("Unexpected \"" + ch + "\" at " + i + " in formula: " + text);
                }
                i += operator.length();
                tokens.add(new Token(OPERATOR, operator, start, i));
            }
        }
        tokens.add(new Token(END, "", i, i));
    }

    private static boolean isWordPart(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$';
    }

    private Token peek(int ahead) {
        return (Token) tokens.get(Math.min(index + ahead, tokens.size() - 1));
    }

    private Token next() {
        Token token = peek(0);
        index++;
        return token;
    }

    private boolean isOperator(Token token, String operators) {
        return token.kind == OPERATOR && (" " + operators + " ").indexOf(" " + token.text + " ") >= 0;
    }

    private void expect(String operator) throws UtilEvalError {
        if (!isOperator(peek(0), operator)) {
            throw error();
        }
        index++;
    }

    private UtilEvalError error() {
        Token token = peek(0);
        return new UtilEvalError((token.kind == END ? "Unexpected end" : "Unexpected \"" + token.text + "\" at " + token.start)
                + " in formula: " + text);
    }

    /**
     * @return the text from the token at start to the last one read
     */
    private String source(int start) {
        return text.substring(((Token) tokens.get(start)).start, ((Token) tokens.get(index - 1)).end);
    }

    /**
     * Notes where the atom, read from the token at start to the last one read, is written.
     */
    private Atom atom(Atom atom, int start) {
        atoms.add(new Object[]{atom, new int[]{((Token) tokens.get(start)).start, ((Token) tokens.get(index - 1)).end}});
        return atom;
    }

    private Expression comparison() throws UtilEvalError {
        int start = index;
        Expression left = join();
        while (isOperator(peek(0), "= == <> != > < >= <=")) {
            String operator = next().text;
            operator = "==".equals(operator) ? "=" : "!=".equals(operator) ? "<>" : operator;
            left = new Binary(operator, left, join(), source(start));
        }
        return left;
    }

    private Expression join() throws UtilEvalError {
        int start = index;
        Expression left = sum();
        while (isOperator(peek(0), "&")) {
            index++;
            left = new Binary("&", left, sum(), source(start));
        }
        return left;
    }

    private Expression sum() throws UtilEvalError {
        int start = index;
        Expression left = product();
        while (isOperator(peek(0), "+ -")) {
            String operator = next().text;
            left = new Binary(operator, left, product(), source(start));
        }
        return left;
    }

    private Expression product() throws UtilEvalError {
        int start = index;
        Expression left = sign();
        while (isOperator(peek(0), "* /")) {
            String operator = next().text;
            left = new Binary(operator, left, sign(), source(start));
        }
        return left;
    }

    private Expression sign() throws UtilEvalError {
        int start = index;
        if (isOperator(peek(0), "-")) {
            index++;
            return new Negate(sign(), source(start));
        }
        if (isOperator(peek(0), "+")) {
            index++;
            return sign();
        }
        return value();
    }

    private Expression value() throws UtilEvalError {
        int start = index;
        Token token = next();
        if (token.kind == NUMBER) {
            try {
                return new Literal(Operators.narrow(new BigDecimal(token.text)), token.text);
            } catch (NumberFormatException e) {
                index--;
                throw error();
            }
        }
        if (token.kind == STRING) {
            return new Literal(token.text, source(start));
        }
        if (token.kind == WORD) {
            return word(token, start);
        }
        if (isOperator(token, "(")) {
            Expression expression = comparison();
            expect(")");
            return expression;
        }
        if (isOperator(token, "[")) {
            return new ArrayLiteral(arguments("]"), source(start));
        }
        if (isOperator(token, "&") && peek(0).kind == WORD) {
            return atom(new CRAddress(range(next())), start);
        }
        index--;
        throw error();
    }

    private Expression word(Token token, int start) throws UtilEvalError {
        String word = token.text;
        if (isOperator(peek(0), "!") && peek(1).kind == WORD) {
            index++;
            return atom(new SheetIntervalLiteral(word, range(next())), start);
        }
        if (isOperator(peek(0), "(")) {
            index++;
            return new Call(word, arguments(")"), source(start));
        }
        if (isOperator(peek(0), ".") && peek(1).kind == WORD && isOperator(peek(2), "(")) {
            index++;
            String fnName = next().text;
            index++;
            return atom(new DatasetFunctionCall(word, fnName, arguments(")")), start);
        }
        if (CELL.matcher(word).matches()) {
            return range(token);
        }
        if ("TRUE".equalsIgnoreCase(word) || "FALSE".equalsIgnoreCase(word)) {
            return new Literal(Boolean.valueOf(word), word);
        }
        return new Name(word.startsWith("$") && !word.startsWith("$$") ? word.substring(1) : word, word);
    }

    private ColumnRowRange range(Token from) throws UtilEvalError {
        int start = index - 1;
        if (!CELL.matcher(from.text).matches()) {
            index--;
            throw error();
        }
        ColumnRowLiteral to = null;
        if (isOperator(peek(0), ":") && peek(1).kind == WORD && CELL.matcher(peek(1).text).matches()) {
            index++;
            to = new ColumnRowLiteral(ColumnRow.valueOf(next().text));
        }
        return (ColumnRowRange) atom(new ColumnRowRange(new ColumnRowLiteral(ColumnRow.valueOf(from.text)), to), start);
    }

    /**
     * Reads the expressions up to the closing operator, separated by commas.
     */
    private Expression[] arguments(String close) throws UtilEvalError {
        List list = new ArrayList();
        if (isOperator(peek(0), close)) {
            index++;
        } else {
            do {
                list.add(comparison());
            } while (isOperator(next(), ","));
            index--;
            expect(close);
        }
        return (Expression[]) list.toArray(new Expression[list.size()]);
    }

    private static void traverseAll(Expression[] expressions, List parts) {
        for (int i = 0; i < expressions.length; i++) {
            expressions[i].traverse(parts);
        }
    }

    private static Object[] evalAll(Expression[] expressions, CalculatorProvider calculator) throws UtilEvalError {
        Object[] values = new Object[expressions.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = expressions[i].eval(calculator);
        }
        return values;
    }

    private static class Token {
        private final int kind;
        private final String text;
        private final int start;
        private final int end;

        private Token(int kind, String text, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * An expression that prints as it was written.
     */
    private abstract static class Node extends Expression {
        private final String source;

        Node(String source) {
            this.source = source;
        }

        public String toString() {
            return source;
        }
    }

    private static class Literal extends Node {
        private final Object value;

        Literal(Object value, String source) {
            super(source);
            this.value = value;
        }

        public Object eval(CalculatorProvider calculator) {
            return value;
        }
    }

    /**
     * A name, asked of the calculator: a parameter ($name), a special variable ($$name) or a plain name.
     */
    public static class Name extends Node {
        private final String name;

        Name(String name, String source) {
            super(source);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * @return whether it is written as a parameter, $name
         */
        public boolean isParameter() {
            return toString().startsWith("$") && !toString().startsWith("$$");
        }

        public Object eval(CalculatorProvider calculator) {
            Object value = calculator.resolveVariable(name);
            return value == null ? Primitive.NULL : value;
        }
    }

    private static class Binary extends Node {
        private final String operator;
        private final Expression left;
        private final Expression right;

        Binary(String operator, Expression left, Expression right, String source) {
            super(source);
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return Operators.binary(operator, left.eval(calculator), right.eval(calculator));
        }

        public void traverse(List parts) {
            super.traverse(parts);
            left.traverse(parts);
            right.traverse(parts);
        }
    }

    private static class Negate extends Node {
        private final Expression operand;

        Negate(Expression operand, String source) {
            super(source);
            this.operand = operand;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return Operators.negate(operand.eval(calculator));
        }

        public void traverse(List parts) {
            super.traverse(parts);
            operand.traverse(parts);
        }
    }

    private static class ArrayLiteral extends Node {
        private final Expression[] items;

        ArrayLiteral(Expression[] items, String source) {
            super(source);
            this.items = items;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return new FArray(evalAll(items, calculator));
        }

        public void traverse(List parts) {
            super.traverse(parts);
            traverseAll(items, parts);
        }
    }

    private static class Call extends Node {
        private final String name;
        private final Expression[] arguments;

        Call(String name, Expression[] arguments, String source) {
            super(source);
            this.name = name;
            this.arguments = arguments;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            if ("IF".equalsIgnoreCase(name)) {
                if (arguments.length < 2) {
                    throw new UtilEvalError("IF takes a condition and one or two values");
                }
                if (Operators.toBoolean(arguments[0].eval(calculator))) {
                    return arguments[1].eval(calculator);
                }
                return arguments.length > 2 ? arguments[2].eval(calculator) : Boolean.FALSE;
            }
            return Functions.call(name, evalAll(arguments, calculator));
        }

        public void traverse(List parts) {
            super.traverse(parts);
            traverseAll(arguments, parts);
        }
    }
}
