package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Answers the values chosen on the layers of a tree, by their names in the map (LAYER1, LAYER2..., in any case).
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private final Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (!(name instanceof String)) {
            return null;
        }
        Object value = layerMap.get(name);
        return value == null ? layerMap.get(((String) name).toUpperCase()) : value;
    }
}
