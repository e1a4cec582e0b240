/*
 * Two checks on household agreements. First, HouseholdAgreementsModel must hold the new map of
 * agreement names to accepted flags before it notifies its observers. Second, a
 * GetHouseholdAgreementsResponse with no agreements must come back from a Parcel with an empty
 * map, not null.
 */
package com.amazon.alta.h2clientservice.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.amazon.alta.h2shared.aidl.gethouseholdagreements.GetHouseholdAgreementsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Household agreements: the model tells its observers of a change, and the response crosses a parcel. */
@RunWith(RobolectricTestRunner.class)
public class HouseholdAgreementsTest {

    @Test
    public void observersOfAChangeReadTheNewAgreements() {
        final HouseholdAgreementsModel model = new HouseholdAgreementsModel(Collections.singletonMap("terms", false));
        final List<Map<String, Boolean>> seen = new ArrayList<>();
        // The observer copies the map at the moment it is notified, so the assertion proves that
        // the new value is in place before observers run and that exactly one notification came.
        model.addObserver((observable, arg) -> seen.add(new HashMap<>(model.getHouseholdAgreementsMap())));

        model.updateModel(Collections.singletonMap("terms", true));
        assertEquals(Collections.singletonList(Collections.singletonMap("terms", true)), seen);
    }

    @Test
    public void aResponseWithoutAgreementsCrossesAParcel() {
        final Parcel parcel = Parcel.obtain();
        try {
            new GetHouseholdAgreementsResponse().writeToParcel(parcel, 0);
            // Rewinds the parcel; createFromParcel reads from the current position, which is at
            // the end after writing.
            parcel.setDataPosition(0);
            final GetHouseholdAgreementsResponse read = GetHouseholdAgreementsResponse.CREATOR.createFromParcel(parcel);
            final Map<String, Boolean> agreements = ReflectionHelpers.getField(read, "mHouseholdAgreementsMap");
            // isEmpty would throw on a null map, so this also proves the map is not null after the
            // read.
            assertTrue(agreements.isEmpty());
        } finally {
            // Recycling in finally returns the parcel even when an assertion fails.
            parcel.recycle();
        }
    }
}
