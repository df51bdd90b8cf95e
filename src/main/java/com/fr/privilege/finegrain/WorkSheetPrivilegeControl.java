package com.fr.privilege.finegrain;

/**
 * Who may see a sheet of a template.
 */
public interface WorkSheetPrivilegeControl {
}
