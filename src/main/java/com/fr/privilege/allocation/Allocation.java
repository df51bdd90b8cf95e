package com.fr.privilege.allocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a role is given: the data connections it may use, the templates it may submit Excel files to.
 */
public class Allocation {

    private final Set<String> dsPrivilege = new LinkedHashSet<String>();
    private final List<FileFrag> excelSubmits = new ArrayList<FileFrag>();

    /**
     * @return the names of the data connections the role may use
     */
    public Set<String> getDSPrivilege() {
        return dsPrivilege;
    }

    public int getExcelSubmitCount() {
        return excelSubmits.size();
    }

    public FileFrag getExcelSubmit(int index) {
        return excelSubmits.get(index);
    }

    public void addExcelSubmit(FileFrag file) {
        if (!excelSubmits.contains(file)) {
            excelSubmits.add(file);
        }
    }

    public void removeExcelSubmit(FileFrag file) {
        excelSubmits.remove(file);
    }
}
