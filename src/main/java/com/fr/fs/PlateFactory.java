package com.fr.fs;

import com.fr.schedule.SchedulePlate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plates of the platform, by name.
 */
public class PlateFactory {

    private static final Map<String, FSPlate> PLATES = new LinkedHashMap<String, FSPlate>();

    static {
        PLATES.put("schedule", new SchedulePlate());
    }

    private PlateFactory() {
    }

    public static Iterator<String> plateNameIterator() {
        return PLATES.keySet().iterator();
    }

    public static FSPlate getPlateWithPlateName(String name) {
        return PLATES.get(name);
    }

    public static Object createPrivilegeObject4Plate(long id, String plateName) {
        return getPlateWithPlateName(plateName).createPrivilegeObject(id);
    }

    public static Class getRelationClassWithPlateName(String plateName) {
        return getPlateWithPlateName(plateName).getRelationClass();
    }
}
