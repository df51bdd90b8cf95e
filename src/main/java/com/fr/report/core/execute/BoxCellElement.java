package com.fr.report.core.execute;


import java.util.List;

/**
 * A cell of an executed sheet that belongs to a box: one of the copies an expand box made of its template cell.
 * The boxes of the cells whose left (up) parent it is are its left (up) son boxes.
 */
public interface BoxCellElement<B extends ExpandBox> extends ResultCell, ParentElement {

    B getBeFrom();

    void setBeFrom(B beFrom);

    /**
     * @return the place of the cell among the copies of its box, from 1
     */
    int get_result_index();

    void mark_result_index(int index);

    void addLeftSonBe(B box);

    List getLeftSonBes();

    void addUpSonBe(B box);

    List getUpSonBes();
}
