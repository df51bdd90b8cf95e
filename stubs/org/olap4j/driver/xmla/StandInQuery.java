/*
 * Stand-in: the MDX that the stand-in XMLA server runs on its cube held in memory (see the README).
 */
package org.olap4j.driver.xmla;

import org.olap4j.Cell;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapException;
import org.olap4j.Position;
import org.olap4j.mdx.AxisNode;
import org.olap4j.mdx.CallNode;
import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.LiteralNode;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.Quoting;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.Syntax;
import org.olap4j.mdx.WithSetNode;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;
import org.olap4j.metadata.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for olap4j's XMLA driver (see XmlaOlap4jDriver): runs an MDX select on the cube held in
 * memory (StandInCube), parsed by olap4j's own MDX parser. It knows what the queries of the report's XMLA data sets
 * are made of: WITH SET, NON EMPTY axes, a WHERE slicer of members or sets, sets in braces, tuples and cross joins
 * in parentheses, ranges (:), set differences (-), comparisons, Filter and Instr, and the members, levels and
 * properties (CurrentMember, Members, NextMember, PrevMember, FirstSibling, LastSibling, Name) that identifiers name.
 * A set is a list of tuples; a tuple an array of members.
 */
final class StandInQuery {

    private final StandInCube cube;
    private final Map<String, List<StandInCube.Mem[]>> sets = new HashMap<String, List<StandInCube.Mem[]>>();
    private final Map<StandInCube.Hier, StandInCube.Mem> current = new HashMap<StandInCube.Hier, StandInCube.Mem>();

    StandInQuery(StandInCube cube) {
        this.cube = cube;
    }

    CellSetElement execute(String mdx) throws OlapException {
        SelectNode select;
        try {
            select = new DefaultMdxParserImpl().parseSelect(mdx);
        } catch (RuntimeException e) {
            throw new OlapException("Invalid MDX: " + e.getMessage(), e);
        }
        String from = ((IdentifierNode) select.getFrom()).getSegmentList().get(0).getName();
        if (!StandInCube.NAME.equalsIgnoreCase(from)) {
            throw new OlapException("No cube " + from);
        }
        for (ParseTreeNode with : select.getWithList()) {
            if (!(with instanceof WithSetNode)) {
                throw new OlapException("The stand-in knows WITH SET only");
            }
            WithSetNode set = (WithSetNode) with;
            sets.put(set.getIdentifier().getSegmentList().get(0).getName(), toSet(eval(set.getExpression())));
        }
        ParseTreeNode where = select.getFilterAxis().getExpression();
        List<StandInCube.Mem[]> slicer = where == null ? null : toSet(eval(where));
        List<AxisNode> axisNodes = new ArrayList<AxisNode>(select.getAxisList());
        Collections.sort(axisNodes, new Comparator<AxisNode>() {
            public int compare(AxisNode a, AxisNode b) {
                return a.getAxis().axisOrdinal() - b.getAxis().axisOrdinal();
            }
        });
        List<List<StandInCube.Mem[]>> axes = new ArrayList<List<StandInCube.Mem[]>>();
        for (AxisNode axis : axisNodes) {
            axes.add(toSet(eval(axis.getExpression())));
        }
        for (int i = 0; i < axes.size(); i++) {
            if (axisNodes.get(i).isNonEmpty()) {
                axes.set(i, nonEmpty(axes, i, slicer));
            }
        }
        return new CellSetElement(axes, slicer);
    }

    /**
     * @return the tuples of the axis that have a cell with a value, with any tuple of each other axis
     */
    private List<StandInCube.Mem[]> nonEmpty(List<List<StandInCube.Mem[]>> axes, int index, List<StandInCube.Mem[]> slicer) {
        List<StandInCube.Mem[]> others = Collections.singletonList(new StandInCube.Mem[0]);
        for (int i = 0; i < axes.size(); i++) {
            if (i != index) {
                others = crossJoin(others, axes.get(i));
            }
        }
        List<StandInCube.Mem[]> kept = new ArrayList<StandInCube.Mem[]>();
        for (StandInCube.Mem[] tuple : axes.get(index)) {
            for (StandInCube.Mem[] other : others) {
                if (cube.value(Arrays.asList(crossJoin(Collections.singletonList(tuple), Collections.singletonList(other)).get(0)), slicer) != null) {
                    kept.add(tuple);
                    break;
                }
            }
        }
        return kept;
    }

    private Object eval(ParseTreeNode node) throws OlapException {
        if (node instanceof LiteralNode) {
            return ((LiteralNode) node).getValue();
        } else if (node instanceof IdentifierNode) {
            return resolve(((IdentifierNode) node).getSegmentList(), node);
        }
        CallNode call = (CallNode) node;
        String name = call.getOperatorName();
        List<ParseTreeNode> args = call.getArgList();
        if (call.getSyntax() == Syntax.Braces) {
            List<StandInCube.Mem[]> union = new ArrayList<StandInCube.Mem[]>();
            for (ParseTreeNode arg : args) {
                union.addAll(toSet(eval(arg)));
            }
            return union;
        } else if (call.getSyntax() == Syntax.Parentheses) {
            if (args.size() == 1) {
                return eval(args.get(0));
            }
            List<StandInCube.Mem[]> tuples = Collections.singletonList(new StandInCube.Mem[0]);
            for (ParseTreeNode arg : args) {
                tuples = crossJoin(tuples, toSet(eval(arg)));
            }
            return tuples;
        } else if (call.getSyntax() == Syntax.Infix && ":".equals(name)) {
            StandInCube.Mem from = member(eval(args.get(0)), node);
            StandInCube.Mem to = member(eval(args.get(1)), node);
            List<StandInCube.Mem> members = from.level.members;
            return toSet(new ArrayList<StandInCube.Mem>(members.subList(members.indexOf(from), Math.max(members.indexOf(from), members.indexOf(to) + 1))));
        } else if (call.getSyntax() == Syntax.Infix && "-".equals(name)) {
            List<StandInCube.Mem[]> difference = new ArrayList<StandInCube.Mem[]>(toSet(eval(args.get(0))));
            for (StandInCube.Mem[] tuple : toSet(eval(args.get(1)))) {
                for (int i = difference.size() - 1; i >= 0; i--) {
                    if (Arrays.equals(difference.get(i), tuple)) {
                        difference.remove(i);
                    }
                }
            }
            return difference;
        } else if (call.getSyntax() == Syntax.Infix && Arrays.asList("=", "<>", ">", ">=", "<", "<=").contains(name)) {
            int c = Double.compare(((Number) eval(args.get(0))).doubleValue(), ((Number) eval(args.get(1))).doubleValue());
            return "=".equals(name) ? c == 0 : "<>".equals(name) ? c != 0 : ">".equals(name) ? c > 0
                    : ">=".equals(name) ? c >= 0 : "<".equals(name) ? c < 0 : c <= 0;
        } else if (call.getSyntax() == Syntax.Function && "Filter".equalsIgnoreCase(name)) {
            List<StandInCube.Mem[]> kept = new ArrayList<StandInCube.Mem[]>();
            for (StandInCube.Mem[] tuple : toSet(eval(args.get(0)))) {
                for (StandInCube.Mem member : tuple) {
                    current.put(member.level.hierarchy, member);
                }
                if (Boolean.TRUE.equals(eval(args.get(1)))) {
                    kept.add(tuple);
                }
            }
            current.clear();
            return kept;
        } else if (call.getSyntax() == Syntax.Function && "Instr".equalsIgnoreCase(name)) {
            return Integer.valueOf(String.valueOf(eval(args.get(0))).indexOf(String.valueOf(eval(args.get(1)))) + 1);
        }
        throw new OlapException("The stand-in does not know " + name + " (" + call.getSyntax() + ")");
    }

    /**
     * @return the named set, dimension, hierarchy, level or member that the identifier names, or the value of the
     * property it ends with
     */
    private Object resolve(List<IdentifierSegment> segments, ParseTreeNode node) throws OlapException {
        Object value = null;
        for (int i = 0; i < segments.size(); i++) {
            String name = segments.get(i).getName();
            Object next;
            if (i == 0) {
                next = sets.containsKey(name) ? sets.get(name) : StandInCube.find(cube.dimensions, name);
            } else {
                next = child(value, name);
            }
            if (next == null && segments.get(i).getQuoting() == Quoting.UNQUOTED) {
                next = property(value, name);
            }
            if (next == null) {
                throw new OlapException("Unknown " + node);
            }
            value = next;
        }
        return value;
    }

    private static Object child(Object parent, String name) {
        if (parent instanceof StandInCube.Dim) {
            StandInCube.Dim dim = (StandInCube.Dim) parent;
            Object hierarchy = StandInCube.find(dim.hierarchies, name);
            return hierarchy != null ? hierarchy : child(dim.hierarchies.get(0), name);
        } else if (parent instanceof StandInCube.Hier) {
            StandInCube.Hier hierarchy = (StandInCube.Hier) parent;
            Object level = StandInCube.find(hierarchy.levels, name);
            for (int i = 0; level == null && i < hierarchy.levels.size(); i++) {
                level = StandInCube.find(hierarchy.levels.get(i).members, name);
            }
            return level;
        } else if (parent instanceof StandInCube.Lvl) {
            return StandInCube.find(((StandInCube.Lvl) parent).members, name);
        } else if (parent instanceof StandInCube.Mem) {
            StandInCube.Mem member = (StandInCube.Mem) parent;
            List<StandInCube.Lvl> levels = member.level.hierarchy.levels;
            if (member.level.depth + 1 < levels.size()) {
                for (StandInCube.Mem child : levels.get(member.level.depth + 1).members) {
                    if (child.parent == member && child.name.equalsIgnoreCase(name)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private Object property(Object value, String name) throws OlapException {
        if (value instanceof StandInCube.Hier && "CurrentMember".equalsIgnoreCase(name)) {
            StandInCube.Hier hierarchy = (StandInCube.Hier) value;
            return current.containsKey(hierarchy) ? current.get(hierarchy) : hierarchy.levels.get(0).members.get(0);
        } else if (value instanceof StandInCube.Lvl && "Members".equalsIgnoreCase(name)) {
            return toSet(((StandInCube.Lvl) value).members);
        } else if (!(value instanceof StandInCube.Mem)) {
            return null;
        }
        StandInCube.Mem member = (StandInCube.Mem) value;
        List<StandInCube.Mem> members = member.level.members;
        int index = members.indexOf(member);
        List<StandInCube.Mem> siblings = new ArrayList<StandInCube.Mem>();
        for (StandInCube.Mem sibling : members) {
            if (sibling.parent == member.parent) {
                siblings.add(sibling);
            }
        }
        if ("Name".equalsIgnoreCase(name)) {
            return member.name;
        } else if ("NextMember".equalsIgnoreCase(name)) {
            return index + 1 < members.size() ? members.get(index + 1) : null;
        } else if ("PrevMember".equalsIgnoreCase(name)) {
            return index > 0 ? members.get(index - 1) : null;
        } else if ("FirstSibling".equalsIgnoreCase(name)) {
            return siblings.get(0);
        } else if ("LastSibling".equalsIgnoreCase(name)) {
            return siblings.get(siblings.size() - 1);
        }
        return null;
    }

    private static StandInCube.Mem member(Object value, ParseTreeNode node) throws OlapException {
        if (!(value instanceof StandInCube.Mem)) {
            throw new OlapException("Not a member: " + node);
        }
        return (StandInCube.Mem) value;
    }

    /**
     * @return the set that the value is: a set, the members of a level, or a member
     */
    private static List<StandInCube.Mem[]> toSet(Object value) throws OlapException {
        if (value instanceof StandInCube.Lvl) {
            value = ((StandInCube.Lvl) value).members;
        } else if (value instanceof StandInCube.Mem) {
            value = Collections.singletonList(value);
        }
        if (!(value instanceof List)) {
            throw new OlapException("Not a set: " + value);
        }
        List<StandInCube.Mem[]> set = new ArrayList<StandInCube.Mem[]>();
        for (Object item : (List) value) {
            set.add(item instanceof StandInCube.Mem ? new StandInCube.Mem[]{(StandInCube.Mem) item} : (StandInCube.Mem[]) item);
        }
        return set;
    }

    private static List<StandInCube.Mem[]> crossJoin(List<StandInCube.Mem[]> left, List<StandInCube.Mem[]> right) {
        List<StandInCube.Mem[]> tuples = new ArrayList<StandInCube.Mem[]>();
        for (StandInCube.Mem[] a : left) {
            for (StandInCube.Mem[] b : right) {
                StandInCube.Mem[] tuple = Arrays.copyOf(a, a.length + b.length);
                System.arraycopy(b, 0, tuple, a.length, b.length);
                tuples.add(tuple);
            }
        }
        return tuples;
    }

    /**
     * The result as olap4j's CellSet: its axes, and a cell for each tuple of positions, computed when asked for.
     */
    class CellSetElement {

        private final List<CellSetAxis> axes = new ArrayList<CellSetAxis>();
        private final List<StandInCube.Mem[]> slicer;

        CellSetElement(List<List<StandInCube.Mem[]>> tuples, List<StandInCube.Mem[]> slicer) {
            for (List<StandInCube.Mem[]> axis : tuples) {
                List<Position> positions = new ArrayList<Position>();
                for (int i = 0; i < axis.size(); i++) {
                    positions.add(StandInProxy.wrap(Position.class, new PositionElement(axis.get(i), i)));
                }
                axes.add(StandInProxy.wrap(CellSetAxis.class, new AxisElement(positions)));
            }
            this.slicer = slicer;
        }

        public List<CellSetAxis> getAxes() {
            return axes;
        }

        public Cell getCell(Position[] positions) {
            List<StandInCube.Mem> members = new ArrayList<StandInCube.Mem>();
            for (Position position : positions) {
                members.addAll(Arrays.asList(((PositionElement) StandInProxy.target(position)).tuple));
            }
            return StandInProxy.wrap(Cell.class, new CellElement(cube.value(members, slicer)));
        }

        public void close() {
        }
    }

    static class AxisElement {

        private final List<Position> positions;

        AxisElement(List<Position> positions) {
            this.positions = positions;
        }

        public List<Position> getPositions() {
            return positions;
        }

        public int getPositionCount() {
            return positions.size();
        }
    }

    static class PositionElement {

        final StandInCube.Mem[] tuple;
        private final int ordinal;

        PositionElement(StandInCube.Mem[] tuple, int ordinal) {
            this.tuple = tuple;
            this.ordinal = ordinal;
        }

        public List<Member> getMembers() {
            List<Member> members = new ArrayList<Member>();
            for (StandInCube.Mem member : tuple) {
                members.add(StandInProxy.member(member));
            }
            return members;
        }

        public int getOrdinal() {
            return ordinal;
        }
    }

    static class CellElement {

        private final Object value;

        CellElement(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
