package com.amazon.alta.h2shared.utils;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdRole;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON Utility class.
 */
public final class JSONUtils {

    private static final String TAG = Utils.getTag(JSONUtils.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private JSONUtils() {}

    /**
     * Return a JSONObject from a string
     *
     * @param jsonString
     *         String The string to get JSONObject from.
     *
     * @return JSONObject the JSONObject representation of a JSON string
     *
     * @throws JSONException
     */
    public static JSONObject parseJSONObject(final String jsonString) throws JSONException {
        if (Utils.isNullOrEmpty(jsonString)) {
            return null;
        }

        return new JSONObject(new JSONTokener(jsonString));

    }

    /**
     * Retrieves String value from JSONObject.
     *
     * @param json
     *            JSONObject Object to retrieve value from.
     * @param key
     *            String Name of the key containing the value.
     *
     * @return String The value contained in the JSONObject's key.
     *
     * @throws JSONException
     */
    public static String getJSONValue(final JSONObject json, final String key) throws JSONException {
        if (json.has(key) && !json.isNull(key)) {
            //Rule of thumb:  If the value is empty, or if the json value is null, we would like to return null.
            final String jsonValue = json.getString(key);
            return Utils.isNotEmpty(jsonValue) ? jsonValue : null;
        } else {
            return null;
        }
    }

    /**
     * Null safe check to see if JSONArray is filled with elements.
     *
     * @param jsonArray
     *          JSONArray to verify
     *
     * @return True if jsonArray is null or zero length
     */
    public static boolean isNullOrEmpty(final JSONArray jsonArray) {
        return null == jsonArray || jsonArray.length() == 0;
    }

    /**
     * Builds a JSON Array representing an array of {@link AmazonUser} objects.
     *
     * @param amazonUsers
     *         List of {@link AmazonUser} objects to transform into a JSON Array.
     * @param householdId
     *         The household ID where the users belong to
     *
     * @return JSONArray with all valid users.  Null if any of the users are invalid.
     */
    public static JSONArray buildUsersArray(final List<AmazonUser> amazonUsers, final String householdId) {
        final JSONArray jsonUsers = new JSONArray();

        for (final AmazonUser user : amazonUsers) {
            final JSONObject jsonUser = buildUserObject(user, householdId);
            if (jsonUser == null) {
                return null;
            }
            jsonUsers.put(jsonUser);
        }

        return jsonUsers;
    }

    /**
     * Builds a JSON Array representing an array of {@link Beneficiary} objects.
     *
     * @param beneficiaries
     *         Collection of {@link Beneficiary} objects to transform into a JSON Array.
     *
     * @return JSONArray with all beneficiaries.  Null if any of them could not be built.
     */
    public static JSONArray buildBeneficiaryArrayForSetSharingBenefits(final Collection<Beneficiary> beneficiaries) {
        final JSONArray jsonBeneficiaries = new JSONArray();

        for (final Beneficiary beneficiary : beneficiaries) {
            final JSONObject jsonBeneficiary = buildBeneficiaryObjectForSetSharingBenefits(beneficiary);
            if (jsonBeneficiary == null) {
                return null;
            }
            jsonBeneficiaries.put(jsonBeneficiary);
        }

        return jsonBeneficiaries;
    }

    private static JSONObject buildBeneficiaryObjectForSetSharingBenefits(final Beneficiary beneficiary) {
        final JSONObject jsonBeneficiary = new JSONObject();

        try {
            jsonBeneficiary.put("customerDirectedId", beneficiary.getDirectedId());
            jsonBeneficiary.put("benefitMap", beneficiary.getBenefitMap());
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building beneficiary JSONObject.", je);
            return null;
        }

        return jsonBeneficiary;
    }

    /**
     * Builds a JSON Array representing an array of {@link Beneficiary} objects.
     *
     * @param beneficiaries
     *         Collection of {@link Beneficiary} objects to transform into a JSON Array.
     *
     * @return JSONArray with all beneficiaries.  Null if any of them could not be built.
     */
    public static JSONArray buildBeneficiaryArrayForRemoveSharedBenefits(final Collection<Beneficiary> beneficiaries) {
        final JSONArray jsonBeneficiaries = new JSONArray();

        for (final Beneficiary beneficiary : beneficiaries) {
            final JSONObject jsonBeneficiary = buildBeneficiaryObjectForRemoveSharedBenefits(beneficiary);
            if (jsonBeneficiary == null) {
                return null;
            }
            jsonBeneficiaries.put(jsonBeneficiary);
        }

        return jsonBeneficiaries;
    }

    private static JSONObject buildBeneficiaryObjectForRemoveSharedBenefits(final Beneficiary beneficiary) {
        final JSONObject jsonBeneficiary = new JSONObject();

        try {
            jsonBeneficiary.put("customerDirectedId", beneficiary.getDirectedId());
            // Only the benefit map's keys are sent, as a plain list, and its values are dropped.
            final Iterator<String> itemsIterator = beneficiary.getBenefitMap().keys();

            final JSONArray benefitList = new JSONArray();
            while (itemsIterator.hasNext()) {
                final String itemToBeRemoved = itemsIterator.next();
                benefitList.put(itemToBeRemoved);
            }

            jsonBeneficiary.put("benefitList", benefitList);
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building beneficiary JSONObject.", je);
            return null;
        }

        return jsonBeneficiary;
    }

    /**
     * Builds a JSON Array representing an array of {@link AmazonUser} objects, and includes
     * an auth token in each of them.
     *
     * @param amazonUsers
     *         List of {@link AmazonUser} objects to transform into a JSON Array.
     * @param householdId
     *         The household ID where the users belong to
     *
     * @param token
     *            The Auth Token to include
     *
     * @return JSONArray with all valid users.  Null if any of the users are invalid.
     */
    public static JSONArray buildUsersArrayWithAuthToken(final List<AmazonUser> amazonUsers, final String householdId, final String token) {
        final JSONArray jsonUsers = new JSONArray();

        for (final AmazonUser user : amazonUsers) {
            final JSONObject jsonUser = buildUserObject(user, householdId);
            if (jsonUser == null) {
                return null;
            }
            try {
                jsonUser.put("accessToken", token);
            } catch (final JSONException je) {
                Log.e(TAG, "Exception while adding token to user JSONObject.", je);
                return null;
            }
            jsonUsers.put(jsonUser);
        }

        return jsonUsers;
    }

    /**
     * Builds a JSON object representing an {@link AmazonUser}.
     *
     * @param user
     *         The {@link AmazonUser} to transform into a JSON Object.
     * @param householdId
     *         The household ID the user belongs to
     *
     * @return JSONObject representing the user.  Null if user fails validity check.
     */
    public static JSONObject buildUserObject(final AmazonUser user, final String householdId) {
        boolean isUserValid = true;

        if (user.getRole() == HouseholdRole.CHILD && Utils.isNullOrEmpty(user.getName())) {
            Log.w(TAG, "Invalid child user name");
            isUserValid = false;
        } else if (user.getRole() == HouseholdRole.CHILD && Utils.isNullOrEmpty(user.getIconRemoteLocation())) {
            Log.w(TAG, "Invalid child icon remote location");
            isUserValid = false;
        } else if (user.getRole() == HouseholdRole.CHILD && user.getGender() == null) {
            Log.w(TAG, "Invalid child gender");
            isUserValid = false;
        } else if (user.getRole() == HouseholdRole.CHILD && user.getBirthdate() == null) {
            Log.w(TAG, "Invalid child birthdate");
            isUserValid = false;
        } else if (user.getRole() == null) {
            Log.w(TAG, "Invalid user role");
            isUserValid = false;
        }

        if (!isUserValid) {
            Log.e(TAG, "Found an invalid user: user=" + user);
            return null;
        }

        final JSONObject jsonUser = new JSONObject();

        final Gender gender = user.getGender();
        String genderString = null;
        if (gender != null) {
            // Any gender other than FEMALE is sent as "Male".
            if (gender == Gender.FEMALE) {
                genderString = "Female";
            } else {
                genderString = "Male";
            }
        }

        // put with a null value removes the key, so a missing name, gender, birthday or pending id
        // is left out entirely. householdId, by contrast, is always present, and explicitly null
        // when empty.
        try {
            jsonUser.put("firstName", user.getName());
            jsonUser.put("gender", genderString);
            jsonUser.put("birthday", buildDateOfBirthBlob(user.getBirthdate()));
            jsonUser.put("avatarUri", user.getIconRemoteLocation());
            jsonUser.put("customerDirectedId", AmazonUser.getRelevantId(user));
            jsonUser.put("pendingCustomerId", user.getPendingId());
            jsonUser.put("householdRole", user.getRole().toString());
            jsonUser.put("householdId", Utils.isNotEmpty(householdId) ? householdId : JSONObject.NULL);
            jsonUser.put("customerUserExperience", user.getUserExperience().name());
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building user JSONObject.", je);
            return null;
        }

        return jsonUser;
    }

    /**
     * Transforms a Birthdate object to a date of birth blob, which is a JSON
     * Object representation of the Birthdate.
     *
     * @param birthdate
     *         The Birthdate object to transform into a date of birth blob.
     *
     * @return JSONObject representing the date of birth blob.  Null if it
     * fails a sanity check.
     */
    private static JSONObject buildDateOfBirthBlob(final Birthdate birthdate) {
        if (birthdate == null) {
            return null;
        }

        final JSONObject dateOfBirthBlob = new JSONObject();

        try {
            dateOfBirthBlob.put("day", String.valueOf(birthdate.getDayOfMonth()));
            dateOfBirthBlob.put("month", String.valueOf(birthdate.getMonth()));
            dateOfBirthBlob.put("year", String.valueOf(birthdate.getYear()));
        } catch (final JSONException je) {
            Log.e(TAG, "Error while creating birthdate blob: " + birthdate.toString(), je);
            return null;
        }

        return dateOfBirthBlob;
    }
}
