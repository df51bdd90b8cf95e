package com.fr.stable;

import java.util.List;

/**
 * Maps each item of a list (StableUtils.map).
 */
public interface Mapper {

    Object map(int index, Object item, List list);
}
