/*
 * Stand-in: the cube of the XMLA server that the stand-in XMLA driver serves, held in memory (see the README).
 */
package org.olap4j.driver.xmla;

import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for olap4j's XMLA driver (see XmlaOlap4jDriver): the cube that an XMLA server such as
 * SQL Server Analysis Services would serve, held in memory. Catalog Retail, cube Sales, a table of facts
 * (region, city, year, product; the measures Sales and Quantity). The dimensions Store (hierarchies Region, and
 * Geography of Region and City), Time (Year) and Product (Product) have an (All) level above the levels of their
 * columns; a level's members are the values that the facts hold, in order. A cell is the sum of its measure over
 * the facts of its members, empty where there are none.
 */
final class StandInCube {

    static final String CATALOG = "Retail";
    static final String NAME = "Sales";

    private static final String[] COLUMNS = {"Region", "City", "Year", "Product"};
    private static final String[] MEASURES = {"Sales", "Quantity"};
    private static final Object[][] FACTS = {
            {"East", "Boston", "2023", "Pen", 120, 12},
            {"East", "New York", "2023", "Book", 300, 10},
            {"East", "Boston", "2024", "Book", 150, 5},
            {"North", "Oslo", "2024", "Pen", 50, 5},
            {"West", "Seattle", "2023", "Pen", 80, 8},
            {"West", "Denver", "2024", "Pen", 90, 9},
            {"West", "Seattle", "2024", "Book", 240, 8},
    };
    // dimension, hierarchy, the columns of its levels under (All)
    private static final Object[][] HIERARCHIES = {
            {"Store", "Region", new int[]{0}},
            {"Store", "Geography", new int[]{0, 1}},
            {"Time", "Year", new int[]{2}},
            {"Product", "Product", new int[]{3}},
    };

    final List<Dim> dimensions = new ArrayList<Dim>();
    final Lvl measures;

    StandInCube() {
        Dim measureDim = new Dim("Measures");
        Hier measureHier = new Hier(measureDim, "Measures", "[Measures]", new int[0]);
        measures = new Lvl(measureHier, "MeasuresLevel", 0);
        for (int i = 0; i < MEASURES.length; i++) {
            Mem measure = new Mem(measures, MEASURES[i], "[Measures].[" + MEASURES[i] + "]", null, new Object[0]);
            measure.measure = i;
            measures.members.add(measure);
        }
        measureHier.levels.add(measures);
        dimensions.add(measureDim);
        for (int i = 0; i < HIERARCHIES.length; i++) {
            Dim dim = (Dim) find(dimensions, (String) HIERARCHIES[i][0]);
            if (dim == null) {
                dim = new Dim((String) HIERARCHIES[i][0]);
                dimensions.add(dim);
            }
            int[] columns = (int[]) HIERARCHIES[i][2];
            Hier hier = new Hier(dim, (String) HIERARCHIES[i][1], null, columns);
            Lvl all = new Lvl(hier, "(All)", 0);
            all.members.add(new Mem(all, "All", hier.uniqueName + ".[All]", null, new Object[0]));
            hier.levels.add(all);
            for (int depth = 1; depth <= columns.length; depth++) {
                Lvl level = new Lvl(hier, COLUMNS[columns[depth - 1]], depth);
                Map<String, Mem> members = new TreeMap<String, Mem>();
                for (int f = 0; f < FACTS.length; f++) {
                    Object[] key = new Object[depth];
                    for (int d = 0; d < depth; d++) {
                        key[d] = FACTS[f][columns[d]];
                    }
                    String path = Arrays.toString(key);
                    if (!members.containsKey(path)) {
                        members.put(path, new Mem(level, String.valueOf(key[depth - 1]),
                                level.uniqueName + ".[" + key[depth - 1] + "]", parent(hier.levels.get(depth - 1), key), key));
                    }
                }
                level.members.addAll(members.values());
                hier.levels.add(level);
            }
        }
    }

    private static Mem parent(Lvl level, Object[] key) {
        for (Mem member : level.members) {
            if (member.key.length == 0 || Arrays.equals(member.key, Arrays.copyOf(key, member.key.length))) {
                return member;
            }
        }
        return null;
    }

    static Element find(List<? extends Element> elements, String name) {
        for (Element element : elements) {
            if (element.name.equalsIgnoreCase(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the sum of the measure that the members name (the first one where they name none) over the facts of
     * all the members and of any one tuple of the slicer (null where there is none); null where no fact is so
     */
    Double value(List<Mem> members, List<Mem[]> slicer) {
        int measure = 0;
        for (Mem member : members) {
            measure = member.measure >= 0 ? member.measure : measure;
        }
        double sum = 0;
        boolean any = false;
        for (int f = 0; f < FACTS.length; f++) {
            if (matches(members.toArray(new Mem[members.size()]), FACTS[f]) && (slicer == null || matchesAny(slicer, FACTS[f]))) {
                sum += ((Number) FACTS[f][COLUMNS.length + measure]).doubleValue();
                any = true;
            }
        }
        return any ? Double.valueOf(sum) : null;
    }

    private static boolean matchesAny(List<Mem[]> tuples, Object[] fact) {
        for (Mem[] tuple : tuples) {
            if (matches(tuple, fact)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Mem[] tuple, Object[] fact) {
        for (Mem member : tuple) {
            int[] columns = member.level.hierarchy.columns;
            for (int d = 0; d < member.key.length; d++) {
                if (!member.key[d].equals(fact[columns[d]])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * What a named element of the cube answers.
     */
    static class Element {

        final String name;
        final String uniqueName;

        Element(String name, String uniqueName) {
            this.name = name;
            this.uniqueName = uniqueName;
        }

        public String getName() {
            return name;
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public String getCaption() {
            return name;
        }

        public String toString() {
            return uniqueName;
        }
    }

    /**
     * The cube as olap4j's Cube.
     */
    class CubeElement extends Element {

        CubeElement() {
            super(NAME, "[" + NAME + "]");
        }

        public NamedList<Dimension> getDimensions() {
            return StandInProxy.list(Dimension.class, dimensions);
        }

        public NamedList<Measure> getMeasures() {
            return StandInProxy.list(Measure.class, measures.members);
        }
    }

    static class Dim extends Element {

        final List<Hier> hierarchies = new ArrayList<Hier>();

        Dim(String name) {
            super(name, "[" + name + "]");
        }

        public NamedList<Hierarchy> getHierarchies() {
            return StandInProxy.list(Hierarchy.class, hierarchies);
        }
    }

    static class Hier extends Element {

        final Dim dimension;
        final int[] columns;
        final List<Lvl> levels = new ArrayList<Lvl>();

        Hier(Dim dimension, String name, String uniqueName, int[] columns) {
            super(name, uniqueName != null ? uniqueName : dimension.uniqueName + ".[" + name + "]");
            this.dimension = dimension;
            this.columns = columns;
            dimension.hierarchies.add(this);
        }

        public NamedList<Level> getLevels() {
            return StandInProxy.list(Level.class, levels);
        }

        public Dimension getDimension() {
            return StandInProxy.wrap(Dimension.class, dimension);
        }
    }

    static class Lvl extends Element {

        final Hier hierarchy;
        final int depth;
        final List<Mem> members = new ArrayList<Mem>();

        Lvl(Hier hierarchy, String name, int depth) {
            super(name, hierarchy.uniqueName + ".[" + name + "]");
            this.hierarchy = hierarchy;
            this.depth = depth;
        }

        public List<Member> getMembers() {
            List<Member> list = new ArrayList<Member>();
            for (Mem member : members) {
                list.add(StandInProxy.member(member));
            }
            return list;
        }

        public int getDepth() {
            return depth;
        }

        public Hierarchy getHierarchy() {
            return StandInProxy.wrap(Hierarchy.class, hierarchy);
        }
    }

    /**
     * A member: the values of its level's columns and those above it (none for All), or a measure.
     */
    static class Mem extends Element {

        final Lvl level;
        final Mem parent;
        final Object[] key;
        int measure = -1;

        Mem(Lvl level, String name, String uniqueName, Mem parent, Object[] key) {
            super(name, uniqueName);
            this.level = level;
            this.parent = parent;
            this.key = key;
        }

        public Level getLevel() {
            return StandInProxy.wrap(Level.class, level);
        }

        public Member getParentMember() {
            return StandInProxy.member(parent);
        }

        public Hierarchy getHierarchy() {
            return level.getHierarchy();
        }
    }
}
