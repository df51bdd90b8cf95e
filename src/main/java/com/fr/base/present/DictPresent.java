package com.fr.base.present;

import com.fr.data.Dictionary;

/**
 * A presentation that shows the text a dictionary gives the cell's value.
 */
public interface DictPresent extends Present {

    Dictionary getDictionary();
}
