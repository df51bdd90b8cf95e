package com.fr.report.core.sheet;

import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes the sheets of a book, each by its executer; the executer of one sheet finds the others by their
 * index or by their name.
 */
public class SequenceExecuter {

    protected ListMap nameListMap = new ListMap();
    protected List executer_list = new ArrayList();

    /**
     * Adds the sheet of the name and its executer, after those added before.
     */
    public void add(String name, Object sheet, SheetExecuter executer) {
        nameListMap.put(name, sheet);
        executer_list.add(executer);
    }

    public SheetExecuter getExecuter(int index) {
        return (SheetExecuter) executer_list.get(index);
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
