package com.fr.script;

import com.fr.general.FArray;
import com.fr.general.ComparatorUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The functions of formulas, by name (any case). The arguments come evaluated; an FArray argument
 * (a range, an expanded cell) gives its values to SUM, COUNT, AVERAGE, MAX, MIN and CONCATENATE.
 * IF is evaluated by the parsed call itself, as it evaluates only the branch it takes.
 */
public final class Functions {

    private Functions() {
    }

    public static Object call(String name, Object[] args) throws UtilEvalError {
        String fn = name.toUpperCase();
        if ("NOW".equals(fn)) {
            return new Date();
        }
        if ("TODAY".equals(fn)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
        if ("CONCATENATE".equals(fn)) {
            StringBuilder sb = new StringBuilder();
            for (Iterator it = values(args).iterator(); it.hasNext(); ) {
                sb.append(Operators.toText(it.next()));
            }
            return sb.toString();
        }
        if ("COUNT".equals(fn)) {
            int count = 0;
            for (Iterator it = values(args).iterator(); it.hasNext(); ) {
                Object value = it.next();
                if (!Operators.isEmpty(value) && !"".equals(value)) {
                    count++;
                }
            }
            return Integer.valueOf(count);
        }
        if ("SUM".equals(fn) || "AVERAGE".equals(fn) || "MAX".equals(fn) || "MIN".equals(fn)) {
            return aggregate(fn, numbers(args));
        }
        if ("SWITCH".equals(fn)) {
            checkCount(name, args, 1);
            for (int i = 1; i + 1 < args.length; i += 2) {
                if (ComparatorUtils.equals(args[0], args[i]) || Operators.compare(args[0], args[i]) == 0) {
                    return args[i + 1];
                }
            }
            return args.length % 2 == 0 ? args[args.length - 1] : Primitive.NULL;
        }
        if ("LEN".equals(fn)) {
            checkCount(name, args, 1);
            return Integer.valueOf(Operators.toText(args[0]).length());
        }
        if ("ROUND".equals(fn)) {
            checkCount(name, args, 2);
            BigDecimal number = Operators.decimal(number(args[0]));
            return Operators.narrow(number.setScale(number(args[1]).intValue(), BigDecimal.ROUND_HALF_UP));
        }
        if ("INDEXOFARRAY".equals(fn)) {
            checkCount(name, args, 2);
            FArray array = args[0] instanceof FArray ? (FArray) args[0] : new FArray(new Object[]{args[0]});
            int index = number(args[1]).intValue();
            return index >= 1 && index <= array.length() ? array.elementAt(index - 1) : Primitive.NULL;
        }
        throw new UtilEvalError("Unknown function: " + name);
    }

    private static void checkCount(String name, Object[] args, int count) throws UtilEvalError {
        if (args.length < count) {
            throw new UtilEvalError(name + " takes " + count + " arguments");
        }
    }

    private static Number number(Object value) throws UtilEvalError {
        Number number = Operators.toNumber(value);
        if (number == null) {
            throw new UtilEvalError("Not a number: " + value);
        }
        return number;
    }

    /**
     * @return the arguments, the values of the FArrays among them in their place
     */
    private static List values(Object[] args) {
        List list = new ArrayList();
        addValues(Arrays.asList(args), list);
        return list;
    }

    private static void addValues(Iterable values, List list) {
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            Object value = it.next();
            if (value instanceof FArray) {
                addValues((FArray) value, list);
            } else {
                list.add(value);
            }
        }
    }

    /**
     * @return the values that are numbers or read as numbers; empty values and other texts are left out
     */
    private static List numbers(Object[] args) {
        List list = new ArrayList();
        for (Iterator it = values(args).iterator(); it.hasNext(); ) {
            Object value = it.next();
            Number number = Operators.isEmpty(value) || "".equals(value) ? null : Operators.toNumber(value);
            if (number != null) {
                list.add(Operators.decimal(number));
            }
        }
        return list;
    }

    private static Object aggregate(String fn, List numbers) {
        if (numbers.isEmpty()) {
            return Integer.valueOf(0);
        }
        BigDecimal result = "SUM".equals(fn) || "AVERAGE".equals(fn) ? BigDecimal.ZERO : (BigDecimal) numbers.get(0);
        for (Iterator it = numbers.iterator(); it.hasNext(); ) {
            BigDecimal number = (BigDecimal) it.next();
            if ("MAX".equals(fn)) {
                result = result.max(number);
            } else if ("MIN".equals(fn)) {
                result = result.min(number);
            } else {
                result = result.add(number);
            }
        }
        if ("AVERAGE".equals(fn)) {
            result = result.divide(BigDecimal.valueOf(numbers.size()), MathContext.DECIMAL64);
        }
        return Operators.narrow(result);
    }
}
