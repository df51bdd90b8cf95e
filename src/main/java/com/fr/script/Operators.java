package com.fr.script;

import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Date;

/**
 * The operators of formulas and the conversions that they and the functions share.
 * <ul>
 * <li>An empty value (null, Primitive.NULL) counts as 0 in arithmetic and as "" in text.</li>
 * <li>Arithmetic takes numbers, booleans (1, 0) and strings that read as numbers; a result that is
 * a whole number is an Integer (a Long past its range), any other a Double. "+" of a value that is
 * no number joins the texts.</li>
 * <li>Comparison compares numbers by value (an empty value beside a number as 0), dates by time,
 * other values by their text.</li>
 * <li>An operator with an FArray works value by value and gives an FArray.</li>
 * </ul>
 */
public final class Operators {

    private Operators() {
    }

    public static boolean isEmpty(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * @return the value as a number; an empty value or "" is 0, null when it is no number
     */
    public static Number toNumber(Object value) {
        if (isEmpty(value)) {
            return Integer.valueOf(0);
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() == 0) {
                return Integer.valueOf(0);
            }
            try {
                return new BigDecimal(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static String toText(Object value) {
        if (isEmpty(value)) {
            return "";
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return decimal((Number) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    /**
     * @return whether a condition holds: TRUE, a number other than 0, the text "true"
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return decimal((Number) value).signum() != 0;
        }
        return value instanceof String && "true".equalsIgnoreCase(((String) value).trim());
    }

    static BigDecimal decimal(Number number) {
        if (number instanceof BigDecimal) {
            return (BigDecimal) number;
        }
        if (number instanceof BigInteger) {
            return new BigDecimal((BigInteger) number);
        }
        if (isIntegral(number)) {
            return BigDecimal.valueOf(number.longValue());
        }
        return new BigDecimal(number.toString());
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }

    /**
     * @return the number as an Integer or a Long when it is whole, else as a Double
     */
    public static Number narrow(BigDecimal number) {
        try {
            long value = number.longValueExact();
            return value == (int) value ? (Number) Integer.valueOf((int) value) : Long.valueOf(value);
        } catch (ArithmeticException e) {
            return Double.valueOf(number.doubleValue());
        }
    }

    /**
     * @param operator one of + - * / & = <> > < >= <=
     */
    public static Object binary(String operator, Object left, Object right) throws UtilEvalError {
        if (left instanceof FArray || right instanceof FArray) {
            int length = left instanceof FArray ? ((FArray) left).length() : ((FArray) right).length();
            if (left instanceof FArray && right instanceof FArray) {
                length = Math.min(length, ((FArray) right).length());
            }
            FArray result = new FArray();
            for (int i = 0; i < length; i++) {
                result.add(binary(operator, elementAt(left, i), elementAt(right, i)));
            }
            return result;
        }
        if ("&".equals(operator)) {
            return toText(left) + toText(right);
        }
        if ("+-*/".indexOf(operator) < 0) {
            int c = compare(left, right);
            return Boolean.valueOf("=".equals(operator) ? c == 0 : "<>".equals(operator) ? c != 0
                    : ">".equals(operator) ? c > 0 : "<".equals(operator) ? c < 0 : ">=".equals(operator) ? c >= 0 : c <= 0);
        }
        Number x = toNumber(left);
        Number y = toNumber(right);
        if (x == null || y == null) {
            if ("+".equals(operator)) {
                return toText(left) + toText(right);
            }
            throw new UtilEvalError("Not a number: " + toText(x == null ? left : right));
        }
        return arithmetic(operator.charAt(0), x, y);
    }

    private static Object elementAt(Object value, int index) {
        return value instanceof FArray ? ((FArray) value).elementAt(index) : value;
    }

    private static Number arithmetic(char operator, Number x, Number y) throws UtilEvalError {
        BigDecimal a = decimal(x);
        BigDecimal b = decimal(y);
        switch (operator) {
            case '+':
                return narrow(a.add(b));
            case '-':
                return narrow(a.subtract(b));
            case '*':
                return narrow(a.multiply(b));
            default:
                if (b.signum() == 0) {
                    throw new UtilEvalError("Division by zero");
                }
                return narrow(a.divide(b, MathContext.DECIMAL64));
        }
    }

    public static Object negate(Object value) throws UtilEvalError {
        return binary("-", Integer.valueOf(0), value);
    }

    /**
     * @return below 0, 0 or above 0 as the first value is less than, equal to or more than the second
     */
    public static int compare(Object left, Object right) {
        if (isEmpty(left) && isEmpty(right)) {
            return 0;
        }
        Number x = isEmpty(left) && right instanceof Number ? Integer.valueOf(0) : numberOrNull(left);
        Number y = isEmpty(right) && left instanceof Number ? Integer.valueOf(0) : numberOrNull(right);
        if (x != null && y != null) {
            return decimal(x).compareTo(decimal(y));
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return toText(left).compareTo(toText(right));
    }

    private static Number numberOrNull(Object value) {
        return value instanceof Number || (value instanceof String && ((String) value).trim().length() > 0)
                ? toNumber(value) : null;
    }
}
