package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Executes the sheets of a book, each by its executer; the executer of one sheet finds the others by their
 * index or by their name.
 */
public class SequenceExecuter {

    protected ListMap nameListMap = new ListMap();
    protected List executer_list = new ArrayList();
    /**
     * For each sheet: 0 not executed, 1 executing, 2 executed.
     */
    protected IntList executed_mark = new IntList();
    protected List exe_info_list = new ArrayList();
    /**
     * For each sheet, when its execution started.
     */
    protected List exe_start_time_list = new ArrayList();
    protected int current_index = -1;
    protected Map parameterMap;

    /**
     * Adds the sheet of the name and its executer, after those added before.
     */
    public void add(String name, Object sheet, SheetExecuter executer) {
        nameListMap.put(name, sheet);
        executer_list.add(executer);
        executed_mark.add(0);
        exe_start_time_list.add(Long.valueOf(0L));
    }

    public SheetExecuter getExecuter(int index) {
        return (SheetExecuter) executer_list.get(index);
    }

    protected SheetExecuter getExecuter() {
        return getExecuter(current_index);
    }

    /**
     * Moves to the first sheet that is not executed yet.
     *
     * @return false when all are
     */
    protected boolean next() {
        current_index = executed_mark.indexOf(0);
        return current_index >= 0;
    }

    /**
     * Executes the current sheet: expands it, then takes its result.
     */
    protected void execute(SheetExecuter executer) {
        executed_mark.set(current_index, 1);
        exe_start_time_list.set(current_index, Long.valueOf(System.currentTimeMillis()));
        long exeTime = execute4Expand(executer);
        executed_mark.set(current_index, 2);
        addExecute4Result(executer, exeTime);
    }

    /**
     * Expands the sheet of the executer; a sequence of its own kind of sheets says how.
     *
     * @return the time the expansion took
     */
    protected long execute4Expand(SheetExecuter executer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes the result of the sheet just expanded; a sequence that gathers results keeps it.
     */
    protected void addExecute4Result(SheetExecuter executer, long exeTime) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes the result of the sheet at the index, expanded before.
     */
    protected void addExcute4Result(int i) {
        addExecute4Result(getExecuter(i), ((Long) exe_start_time_list.get(i)).longValue());
    }

    public TemplateElementCase getTemplateByIndex(int i) {
        return (TemplateElementCase) nameListMap.getByIndex(i);
    }

    /**
     * @return the executed sheet at the index, null while a sequence keeps no results
     */
    public ResultElementCase getResultByIndex(int i) {
        return null;
    }

    /**
     * @return the name of the sheet a reference of the list (a SheetIntervalLiteral) names
     */
    protected String getLiteralName(List executerList, int index) {
        return ((SheetIntervalLiteral) executerList.get(index)).getSheetName();
    }

    /**
     * @return the index of the sheet the executer executes, -1 for none
     */
    public int getCurrentExeIndex(SheetExecuter executer) {
        return executer_list.indexOf(executer);
    }

    /**
     * @return the index of the sheet of the name, -1 for none
     */
    public int getTargetIndexByTargetName(String name) {
        return nameListMap.indexOf(name);
    }
}
