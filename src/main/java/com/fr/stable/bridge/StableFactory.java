package com.fr.stable.bridge;

import com.fr.base.FRContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry through which the modules hand their classes and files to code that can not name them:
 * a name stands for a class (createNewObject) or for an XML object (createXmlObject).
 */
public class StableFactory {

    private static final Map<String, Class> obDescriptions = new HashMap<String, Class>();
    private static final Map<String, XMLable> xmlDescriptions = new HashMap<String, XMLable>();

    private static String[] files4WebClient = new String[0];
    private static String[] cssFiles4WebClient = new String[0];
    private static String[] fsJavaScriptFiles4WebClient = new String[0];
    private static String[] fsCssFiles4WebClient = new String[0];
    private static final List<String> localeFiles = new ArrayList<String>();

    private StableFactory() {
    }

    public static void registerObDescription(String name, Class clazz) {
        obDescriptions.put(name, clazz);
    }

    public static void registerXMLDescription(String name, XMLable xmlable) {
        xmlDescriptions.put(name, xmlable);
    }

    /**
     * @return a new object of the class registered under the name, null when none is
     */
    public static Object createNewObject(String name) {
        Class clazz = obDescriptions.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return a new object of the class of the XML object registered under the name, null when none is
     */
    public static XMLable createXmlObject(String name) {
        XMLable xmlable = xmlDescriptions.get(name);
        if (xmlable == null) {
            return null;
        }
        try {
            return xmlable.getClass().newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return a new object of the class registered under the name, made by the constructor of the arguments' types
     */
    public static Object createNewObject(String name, Object[] args) {
        return createNewObject(name, args, java.util.Collections.EMPTY_MAP);
    }

    /**
     * @param args      the arguments of the constructor
     * @param indexType the declared type of an argument by its index ("0", "1", …); an argument not named
     *                  there is declared as its own class, a boxed number as its primitive
     * @return a new object of the class registered under the name, made by the constructor of those types;
     * null when none is registered
     */
    public static Object createNewObject(String name, Object[] args, Map indexType) {
        Class clazz = obDescriptions.get(name);
        if (clazz == null) {
            return null;
        }
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Class type = (Class) indexType.get(String.valueOf(i));
            types[i] = type != null ? type : primitiveOf(args[i].getClass());
        }
        try {
            return clazz.getConstructor(types).newInstance(args);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static Class primitiveOf(Class clazz) {
        if (clazz == Integer.class) {
            return int.class;
        } else if (clazz == Long.class) {
            return long.class;
        } else if (clazz == Boolean.class) {
            return boolean.class;
        } else if (clazz == Double.class) {
            return double.class;
        } else if (clazz == Float.class) {
            return float.class;
        }
        return clazz;
    }

    public static void registerFiles4WebClient(String[] files) {
        files4WebClient = (String[]) ArrayUtils.addAll(files4WebClient, files);
    }

    public static String[] getFiles4WebClient() {
        return files4WebClient;
    }

    public static void registerCssFiles4WebClient(String[] files) {
        cssFiles4WebClient = (String[]) ArrayUtils.addAll(cssFiles4WebClient, files);
    }

    public static String[] getCssFiles4WebClient() {
        return cssFiles4WebClient;
    }

    public static void registerFSJavaScriptFiles4WebClient(String[] files) {
        fsJavaScriptFiles4WebClient = (String[]) ArrayUtils.addAll(fsJavaScriptFiles4WebClient, files);
    }

    public static String[] getFSJavaScriptFiles4WebClient() {
        return fsJavaScriptFiles4WebClient;
    }

    public static void registerFSCssFiles4WebClient(String[] files) {
        fsCssFiles4WebClient = (String[]) ArrayUtils.addAll(fsCssFiles4WebClient, files);
    }

    public static String[] getFSCssFiles4WebClient() {
        return fsCssFiles4WebClient;
    }

    /**
     * The chart module registers no client scripts in this program.
     */
    public static String[] getChartFiles4WebClient() {
        return new String[0];
    }

    public static String[] getChartFiles4IEWebClient() {
        return new String[0];
    }

    public static void registerLocaleFile(String file) {
        if (file != null && !localeFiles.contains(file)) {
            localeFiles.add(file);
        }
    }

    public static String[] getLocaleFiles() {
        return localeFiles.toArray(new String[localeFiles.size()]);
    }
}
