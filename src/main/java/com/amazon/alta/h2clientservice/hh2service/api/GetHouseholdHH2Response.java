/*
 * Turns a household reply into a household id and a list of AmazonUser members. parseResponse
 * reads householdData, builds one AmazonUser per entry of its members array with role, ids, names,
 * gender, birthdate and a user experience, then checks that the id and the member list agree.
 * Problems go through the inherited setParseError rather than being thrown.
 * PeekHouseholdHH2Response, PromotePendingUserHH2Response and RemoveUserHH2Response extend this
 * class to reuse the same parsing.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHouseholdHH2Response extends HH2Response {

    private static final String TAG = Utils.getTag(GetHouseholdHH2Response.class);

    /**
     * Read from householdData as soon as members exist, so it can hold a value even when the final
     * consistency check reports an error.
     */
    private String mHouseholdId;
    /**
     * Stays null when householdData is null or lacks members, or when the consistency check fails;
     * holds an empty list for a reply with neither id nor members.
     */
    private List<AmazonUser> mMembers;
    /**
     * The server's timestamp for the household data, or the local clock at parse time when the
     * reply has none.
     */
    private long mTimestamp;

    @Override
    protected void parseResponse() {

        try {

            // A reply without the householdData key is an error, while an explicit null
            // householdData is accepted below.
            if (!mResponseJSON.has("householdData")) {
                setParseError("Got a response with no householdData.");
            } else {
                // A null householdData, or one without members, leaves every field unset and sets
                // no error; a householdData that is not an object makes getJSONObject throw into
                // the JSONException handler.
                if (mResponseJSON.isNull("householdData") ||
                        !mResponseJSON.getJSONObject("householdData").has("members")) {
                    // null householdData or no members: nothing to parse
                } else {

                    JSONObject jsonObject = mResponseJSON.getJSONObject("householdData");

                    // getString throws when householdId is absent, so members without any id key
                    // end in the JSONException handler, not in the id check below.
                    mHouseholdId = jsonObject.getString("householdId");
                    mTimestamp = jsonObject.has("timestamp") ? jsonObject.getLong(
                            "timestamp") : System.currentTimeMillis();

                    List<AmazonUser> members = null;

                    JSONArray jsonArray = jsonObject.getJSONArray("members");
                    // An empty array yields the immutable empty list, which the final check treats
                    // as no members.
                    if (jsonArray == null || jsonArray.length() == 0) {

                        members = Collections.emptyList();
                    } else {

                        members = new ArrayList<AmazonUser>(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject memberJson = jsonArray.getJSONObject(i);

                            String householdRoleString = JSONUtils.getJSONValue(memberJson,
                                    "householdRole");
                            HouseholdRole role = null;
                            // A missing or empty role leaves role null; otherwise the text is
                            // upper-cased in the US locale, so pending_adult becomes
                            // PENDING_ADULT, and an unknown name makes valueOf throw into the
                            // generic handler.
                            if (Utils.isNotEmpty(householdRoleString)) {
                                role = HouseholdRole.valueOf(householdRoleString.toUpperCase(
                                        Locale.US));
                            }

                            String directedId = null;
                            String pendingId = null;

                            // PENDING_ADULT members get only a pendingId and keep a null
                            // directedId; every other role, a null role included, reads both ids.
                            if (role != HouseholdRole.PENDING_ADULT) {
                                directedId = JSONUtils.getJSONValue(memberJson,
                                        "customerDirectedId");
                                pendingId = JSONUtils.getJSONValue(memberJson,
                                        "pendingUserDirectedId");

                            } else {
                                pendingId = JSONUtils.getJSONValue(memberJson,
                                        "pendingUserDirectedId");

                            }

                            String firstName = JSONUtils.getJSONValue(memberJson,
                                    "firstName");
                            String email = JSONUtils.getJSONValue(memberJson, "email");
                            String avatar = JSONUtils.getJSONValue(memberJson, "avatarUri");

                            String genderString = JSONUtils.getJSONValue(memberJson,
                                    "gender");
                            Gender gender = null;

                            // NotSpecified maps to a null gender; any other non-empty text takes
                            // the same upper-case valueOf path as the role.
                            if (Utils.isNotEmpty(genderString) && !"NotSpecified".equals(
                                    genderString)) {
                                gender = Gender.valueOf(genderString.toUpperCase(Locale.US));
                            }

                            // the birthday may be missing or null
                            JSONObject birthdayJSON = null;
                            if (memberJson.has("birthday") &&
                                    !memberJson.isNull("birthday")) {
                                birthdayJSON = memberJson.getJSONObject("birthday");
                            }

                            Birthdate birthdate = null;
                            if (birthdayJSON != null) {
                                // Missing parts default to 0 and the constructor takes year first,
                                // so month 5 and day 3 with no year become Birthdate(0, 5, 3).
                                int day = birthdayJSON.optInt("day", 0);
                                int month = birthdayJSON.optInt("month", 0);
                                int year = birthdayJSON.optInt("year", 0);

                                birthdate = new Birthdate(year, month, day);
                            }

                            UserExperience userExperience = null;
                            String uxp = memberJson.optString("customerUserExperience");

                            // A missing, empty or literal null experience is chosen by role: CHILD
                            // gets KFT, anything else, a null role included, gets STANDARD. A
                            // supplied value goes to valueOf without case change, so it must match
                            // a constant's name exactly.
                            if (Utils.isNullOrEmpty(uxp) || "null".equalsIgnoreCase(uxp)) {
                                if (role == HouseholdRole.CHILD) {
                                    userExperience = UserExperience.KFT;
                                } else {
                                    userExperience = UserExperience.STANDARD;
                                }
                            } else {
                                userExperience = UserExperience.valueOf(uxp);
                            }
                            members.add(new AmazonUser(UserState.CLOUD, role, userExperience,
                                    directedId, pendingId, null, firstName, email, avatar, null,
                                    gender, birthdate));
                        }
                    }

                    // Only the two consistent combinations assign mMembers; both mixed cases
                    // report an error and leave mMembers null.
                    if (Utils.isNullOrEmpty(mHouseholdId)) {
                        if (Utils.isNullOrEmpty(members)) {
                            // if there's no householdId, and no members then sweet, you're in no household
                            mMembers = Collections.emptyList();
                        } else {
                            // got members, but no id. Houston, we have a problem.
                            setParseError("Got a household with members but no id.");
                        }
                    } else {
                        if (Utils.isNullOrEmpty(members)) {
                            // if there's an id but no members, that's weird, treat it as a failure
                            setParseError("Got a householdId but no members.");
                        } else {
                            // you got an id and members, so you are in a valid household
                            mMembers = members;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Missing required keys or values of the wrong JSON type end here.
            setParseError("Unable to parse household information from responseJSON.");
        } catch (Exception e) {
            // Other failures, such as an unknown enum name given to valueOf, end here.
            setParseError("Exception while parsing response JSON.");
        }
    }

    /**
     * May be set even when parsing reported an error; see mHouseholdId.
     */
    public final String getHouseholdId() {
        return mHouseholdId;
    }

    /**
     * Returns the stored list itself, which may be the immutable empty list or null.
     */
    public final List<AmazonUser> getMembers() {
        return mMembers;
    }

}
