/*
 * Keeps its own copy of a string-to-boolean map and, when given a new map, replaces that copy and
 * notifies Observable observers only if an entry was added, removed or changed in value. Observers
 * can read the new entries back through the getter.
 */
package com.amazon.alta.h2clientservice.models;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public final class HouseholdAgreementsModel extends Observable {

    private Map<String, Boolean> mHouseholdAgreementsMap = new HashMap<>();

    public HouseholdAgreementsModel(final Map<String, Boolean> householdAgreementsMap) {
        // Entries are copied one by one, so later changes to the caller's map do not reach this
        // model.
        for (final String key : householdAgreementsMap.keySet()) {
            mHouseholdAgreementsMap.put(key, householdAgreementsMap.get(key));
        }
    }

    public final Map<String, Boolean> getHouseholdAgreementsMap() {
        // Returns the internal map itself, not a copy; updateModel replaces it with a new map
        // rather than editing it.
        return mHouseholdAgreementsMap;
    }

    public final void updateModel(final Map<String, Boolean> householdAgreementsMap) {
        final Map<String, Boolean> originalMap = mHouseholdAgreementsMap;

        // Check for changes: added, removed or modified entries
        boolean updates = false;
        for (String key : householdAgreementsMap.keySet()) {
            if (!originalMap.containsKey(key)) { updates = true; break; }
            if (!originalMap.get(key).equals(householdAgreementsMap.get(key))) { updates = true; break; }
        }
        if (!updates) {
            // This second pass catches keys present only in the old map: old {a=true, b=false}
            // against new {a=true} counts as a change.
            for (String key : originalMap.keySet()) {
                if (!householdAgreementsMap.containsKey(key)) { updates = true; break; }
                if (!householdAgreementsMap.get(key).equals(originalMap.get(key))) { updates = true; break; }
            }
        }

        // Update our internal Map
        mHouseholdAgreementsMap = new HashMap<>();
        for (final String key : householdAgreementsMap.keySet()) {
            mHouseholdAgreementsMap.put(key, householdAgreementsMap.get(key));
        }

        // Notify observers if there were changes
        if (updates) {
            // Without setChanged, notifyObservers does nothing.
            setChanged();
            // Observers run after the map above is replaced, so getHouseholdAgreementsMap
            // returns the new entries.
            notifyObservers();
        }
    }

}
