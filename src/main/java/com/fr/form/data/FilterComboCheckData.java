package com.fr.form.data;

/**
 * The choices of a combo box of check boxes: the texts typed are separated by commas, the last one filters.
 */
public abstract class FilterComboCheckData extends FilterComboBoxData {

    protected String getFilter(String typed) {
        if (typed == null) {
            return null;
        }
        String[] texts = typed.split(",", -1);
        return texts[texts.length - 1].trim();
    }
}
