/*
 * Stand-in: part of the stand-in XMLA driver, showing its objects as olap4j's interfaces (see the README).
 */
package org.olap4j.driver.xmla;

import org.olap4j.impl.ArrayNamedListImpl;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.MetadataElement;
import org.olap4j.metadata.NamedList;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Part of the stand-in for olap4j's XMLA driver (see XmlaOlap4jDriver): shows a plain object of the stand-in
 * as the olap4j interface its callers take, each call going to the object's public method of that name and
 * number of parameters; a call the stand-in has no method for fails.
 */
final class StandInProxy implements InvocationHandler {

    private final Object target;

    private StandInProxy(Object target) {
        this.target = target;
    }

    static <T> T wrap(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new StandInProxy(target)));
    }

    static Object target(Object proxy) {
        return ((StandInProxy) Proxy.getInvocationHandler(proxy)).target;
    }

    static Member member(StandInCube.Mem member) {
        return member == null ? null : member.measure >= 0 ? wrap(Measure.class, member) : wrap(Member.class, member);
    }

    static <T> NamedList<T> list(Class<T> type, List<?> targets) {
        NamedList<T> list = new ArrayNamedListImpl<T>() {
            public String getName(Object t) {
                return ((MetadataElement) t).getName();
            }
        };
        for (Object target : targets) {
            list.add(target instanceof StandInCube.Mem ? type.cast(member((StandInCube.Mem) target)) : wrap(type, target));
        }
        return list;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int count = args == null ? 0 : args.length;
        if ("equals".equals(name) && count == 1) {
            return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof StandInProxy && target(args[0]) == target;
        } else if ("hashCode".equals(name) && count == 0) {
            return System.identityHashCode(target);
        } else if ("unwrap".equals(name)) {
            return proxy;
        } else if ("isWrapperFor".equals(name)) {
            return ((Class) args[0]).isInstance(proxy);
        }
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == count) {
                try {
                    return methods[i].invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new UnsupportedOperationException("The stand-in XMLA driver has no "
                + method.getDeclaringClass().getSimpleName() + "." + name);
    }
}
