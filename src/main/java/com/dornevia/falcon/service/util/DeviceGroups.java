/*
 * Holds a list of merged program settings and, per device id, the set of programs found missing
 * for that device. ProgramMerger fills both through the live list and sets returned here.
 */
package com.dornevia.falcon.service.util;

import com.dornevia.falcon.service.ProgramSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceGroups {

    private List<ProgramSettings> items = new ArrayList<>();
    private Map<String, Set<ProgramSettings>> devices = new HashMap<>();

    public List<ProgramSettings> getItems() {
        return items;
    }

    /**
     * Creates and stores an empty set on first lookup, so callers add to the returned set directly
     * and the map keeps the change.
     */
    public Set<ProgramSettings> devicesFor(String deviceId) {
        Set<ProgramSettings> result = devices.get(deviceId);
        if (result == null) {
            result = new HashSet<>();
            devices.put(deviceId, result);
        }
        return result;
    }

    public boolean hasDevice(String deviceId) {
        // An unknown id gets an empty entry inserted as a side effect, which toString then prints.
        return !devicesFor(deviceId).isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, Set<ProgramSettings>> entry : devices.entrySet()) {
            if (str.length() != 0) {
                str.append(", ");
            }
            str.append("DEVICE: " + entry.getKey());
            for (ProgramSettings program : entry.getValue()) {
                str.append(", " + program.getProgramKey());
            }
        }
        return str.toString();
    }
}
