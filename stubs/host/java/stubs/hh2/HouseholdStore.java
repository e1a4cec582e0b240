/*
 * Stand-in for the household cloud service ("HH2"): the in-memory household state and the rules of
 * each API method. HH2Server turns HTTP requests into calls on this class; every answer here is
 * computed from the requests received so far. Test code only; no part of the app.
 */
package stubs.hh2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Households, their members and the benefits each account shares. All methods are synchronized.
 * Request and answer JSON follow the app's classes in hh2service/api.
 */
public final class HouseholdStore {

    /** Household limits, the same numbers the app's HouseholdModel checks locally. */
    public static final int MAX_ADULTS = 2;
    public static final int MAX_CHILDREN = 4;

    public static final String ADULT = "ADULT";
    public static final String PENDING_ADULT = "PENDING_ADULT";
    public static final String CHILD = "CHILD";

    // Error codes as HouseholdError knows them.
    static final String UNSUPPORTED_CHARACTERS = "HH1100";
    static final String MAXIMUM_CHILDREN_REACHED = "HH1200";
    static final String MAXIMUM_ADULTS_REACHED = "HH1210";
    static final String MAXIMUM_CHILDREN_REACHED_ON_MERGE = "HH1220";
    static final String MAXIMUM_ADULTS_REACHED_ON_MERGE = "HH1230";
    static final String DUPLICATE_CHILD_ADDED = "HH1300";
    static final String DUPLICATE_CHILD_UPDATED = "HH1310";
    static final String INVALID_CUSTOMER_ID = "HH1400";
    static final String NULL_OR_EMPTY_HOUSEHOLD_ID = "HH1500";
    static final String INVALID_HOUSEHOLD_ID = "HH1510";
    static final String NULL_OR_EMPTY_CUSTOMER_ID = "HH1520";

    private static final Charset[] NAME_CHARSETS = {
            Charset.forName("ISO-8859-1"), Charset.forName("ISO-8859-15")};

    /** A refused request: HTTP status, message and (possibly null) HouseholdError code. */
    public static final class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final String errorCode;

        ApiException(final int status, final String message, final String errorCode) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** One household member. The copies handed out by {@link #members} are detached. */
    public static final class Member {
        String directedId;
        String pendingId;
        String role;
        String firstName;
        String email;
        String gender;
        String avatarUri;
        String experience;
        int[] birthday; // {year, month, day} or null

        public String getDirectedId() { return directedId; }
        public String getPendingId() { return pendingId; }
        public String getRole() { return role; }
        public String getFirstName() { return firstName; }
        public String getGender() { return gender; }
        public String getAvatarUri() { return avatarUri; }
        public String getExperience() { return experience; }
        /** {year, month, day}, or null. */
        public int[] getBirthday() { return birthday == null ? null : birthday.clone(); }

        /** The id the app uses for this member: the pending id of a pending adult, else the directed id. */
        public String relevantId() {
            return PENDING_ADULT.equals(role) ? pendingId : directedId;
        }

        Member copy() {
            final Member m = new Member();
            m.directedId = directedId;
            m.pendingId = pendingId;
            m.role = role;
            m.firstName = firstName;
            m.email = email;
            m.gender = gender;
            m.avatarUri = avatarUri;
            m.experience = experience;
            m.birthday = birthday == null ? null : birthday.clone();
            return m;
        }

        /** Takes the profile fields present in a member JSON (as JSONUtils.buildUserObject writes it). */
        void apply(final JSONObject json) throws Exception {
            final String name = str(json, "firstName");
            if (name != null) firstName = name;
            final String mail = str(json, "email");
            if (mail != null) email = mail;
            final String g = str(json, "gender");
            if (g != null) gender = g;
            final String avatar = str(json, "avatarUri");
            if (avatar != null) avatarUri = avatar;
            final String uxp = str(json, "customerUserExperience");
            if (uxp != null) experience = uxp;
            final JSONObject b = json.optJSONObject("birthday");
            if (b != null) {
                birthday = new int[] {intOf(b, "year"), intOf(b, "month"), intOf(b, "day")};
            }
        }

        /** The member as GetHouseholdHH2Response parses it. */
        JSONObject toJson() throws Exception {
            final JSONObject json = new JSONObject();
            json.put("householdRole", role);
            if (directedId != null) json.put("customerDirectedId", directedId);
            if (pendingId != null) json.put("pendingUserDirectedId", pendingId);
            if (firstName != null) json.put("firstName", firstName);
            if (email != null) json.put("email", email);
            if (avatarUri != null) json.put("avatarUri", avatarUri);
            json.put("gender", gender != null ? gender : "NotSpecified");
            if (birthday != null) {
                final JSONObject b = new JSONObject();
                b.put("year", birthday[0]);
                b.put("month", birthday[1]);
                b.put("day", birthday[2]);
                json.put("birthday", b);
            }
            if (experience != null) json.put("customerUserExperience", experience);
            return json;
        }
    }

    private static final class Household {
        final String id;
        final List<Member> members = new ArrayList<>();
        long timestamp = System.currentTimeMillis();

        Household(final String id) {
            this.id = id;
        }

        Household copy() {
            final Household h = new Household(id);
            for (final Member m : members) h.members.add(m.copy());
            h.timestamp = timestamp;
            return h;
        }

        Member byDirectedId(final String directedId) {
            if (directedId == null) return null;
            for (final Member m : members) if (directedId.equals(m.directedId)) return m;
            return null;
        }

        Member byPendingId(final String pendingId) {
            if (pendingId == null) return null;
            for (final Member m : members) if (pendingId.equals(m.pendingId)) return m;
            return null;
        }

        Member childNamed(final String name, final Member except) {
            for (final Member m : members) {
                if (m != except && CHILD.equals(m.role) && name.equalsIgnoreCase(m.firstName)) return m;
            }
            return null;
        }

        int count(final String... roles) {
            int n = 0;
            for (final Member m : members) for (final String r : roles) if (r.equals(m.role)) n++;
            return n;
        }

        JSONObject toJson() throws Exception {
            final JSONObject json = new JSONObject();
            json.put("householdId", id);
            json.put("timestamp", timestamp);
            final JSONArray array = new JSONArray();
            for (final Member m : members) array.put(m.toJson());
            json.put("members", array);
            return json;
        }
    }

    private final Map<String, Household> mHouseholds = new LinkedHashMap<>();
    /** Token -> directed id, for adults that addUser names only by an access token. */
    private final Map<String, String> mTokens = new LinkedHashMap<>();
    /** Directed id -> the account's name, which an ADULT entry without a firstName takes. */
    private final Map<String, String> mNames = new LinkedHashMap<>();
    /** Sharing account -> (beneficiary -> benefit names). */
    private final Map<String, Map<String, Set<String>>> mBenefits = new LinkedHashMap<>();
    private int mNextId = 1;

    // ---------------------------------------------------------------- read access for tests

    public synchronized void linkToken(final String token, final String directedId) {
        mTokens.put(token, directedId);
    }

    public synchronized void nameAccount(final String directedId, final String firstName) {
        mNames.put(directedId, firstName);
    }

    /** Id of the household that has this directed id (or pending id) as a member, or null. */
    public synchronized String householdOf(final String directedOrPendingId) {
        for (final Household h : mHouseholds.values()) {
            if (h.byDirectedId(directedOrPendingId) != null || h.byPendingId(directedOrPendingId) != null) {
                return h.id;
            }
        }
        return null;
    }

    /** Copies of a household's members, in the order the service returns them; empty if unknown. */
    public synchronized List<Member> members(final String householdId) {
        final List<Member> list = new ArrayList<>();
        final Household h = householdId == null ? null : mHouseholds.get(householdId);
        if (h != null) for (final Member m : h.members) list.add(m.copy());
        return list;
    }

    public synchronized List<String> householdIds() {
        return new ArrayList<>(mHouseholds.keySet());
    }

    /** Beneficiary -> benefit names that this account shares; a copy. */
    public synchronized Map<String, Set<String>> sharedBenefits(final String ownerDirectedId) {
        final Map<String, Set<String>> copy = new LinkedHashMap<>();
        final Map<String, Set<String>> map = mBenefits.get(ownerDirectedId);
        if (map != null) {
            for (final Map.Entry<String, Set<String>> e : map.entrySet()) {
                copy.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
            }
        }
        return copy;
    }

    // ---------------------------------------------------------------- API methods

    /** getHousehold: the caller's household, or the "no household" form (empty id, no members). */
    public synchronized JSONObject getHousehold(final String caller) throws Exception {
        requireCaller(caller);
        return householdAnswer(caller);
    }

    /**
     * addUser: adds each entry of memberDataList to the household named in the entries (or the
     * caller's household, or a new one). "commit": false computes the same answer without storing it.
     */
    public synchronized JSONObject addUser(final String caller, final JSONObject body) throws Exception {
        requireCaller(caller);
        final JSONArray list = body.optJSONArray("memberDataList");
        if (list == null || list.length() == 0) {
            throw new ApiException(400, "memberDataList is missing or empty.", null);
        }
        final boolean commit = body.optBoolean("commit", true);

        String householdId = null;
        for (int i = 0; i < list.length() && householdId == null; i++) {
            householdId = str(list.getJSONObject(i), "householdId");
        }

        Household target;
        boolean callerHadNone;
        boolean joined = false;
        if (householdId != null) {
            final Household stored = mHouseholds.get(householdId);
            if (stored == null) {
                throw new ApiException(400, "No household with id " + householdId + ".", INVALID_HOUSEHOLD_ID);
            }
            if (stored.byDirectedId(caller) == null) {
                throw new ApiException(400, "Caller is not a member of household " + householdId + ".",
                        INVALID_HOUSEHOLD_ID);
            }
            target = stored.copy();
            callerHadNone = false;
        } else {
            final Household own = storedHouseholdOf(caller);
            callerHadNone = own == null;
            target = own != null ? own.copy() : null;
            if (target == null) {
                // A caller in no household who adds an adult of a household joins that household.
                final Household theirs = householdOfAddedAdult(list, caller);
                joined = theirs != null;
                target = joined ? theirs.copy() : new Household(newId("amzn1.hh2stub.household."));
            }
        }

        final List<String> merged = new ArrayList<>();
        final JSONArray newIds = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            final JSONObject entry = list.getJSONObject(i);
            final String role = role(entry);
            checkName(str(entry, "firstName"));
            final Member m;
            if (ADULT.equals(role)) {
                m = addAdult(target, entry, merged);
            } else if (PENDING_ADULT.equals(role)) {
                m = addPendingAdult(target, entry);
            } else {
                m = addChild(target, entry);
            }
            m.apply(entry);
            if (ADULT.equals(role) && str(entry, "firstName") == null && mNames.containsKey(m.directedId)) {
                m.firstName = mNames.get(m.directedId);
            }
            newIds.put(m.relevantId());
        }

        Member callerMember = target.byDirectedId(caller);
        if (callerMember == null && callerHadNone) {
            // A caller in no household becomes an adult of the household it adds to.
            callerMember = new Member();
            callerMember.directedId = caller;
            callerMember.role = ADULT;
            target.members.add(0, callerMember);
        }
        if (callerMember == null || !ADULT.equals(callerMember.role)) {
            throw new ApiException(400, "Only an adult of the household can add members.", INVALID_CUSTOMER_ID);
        }

        if (target.count(ADULT, PENDING_ADULT) > MAX_ADULTS) {
            throw new ApiException(400, "A household holds at most " + MAX_ADULTS + " adults.",
                    merged.isEmpty() && !joined ? MAXIMUM_ADULTS_REACHED : MAXIMUM_ADULTS_REACHED_ON_MERGE);
        }
        if (target.count(CHILD) > MAX_CHILDREN) {
            throw new ApiException(400, "A household holds at most " + MAX_CHILDREN + " children.",
                    merged.isEmpty() && !joined ? MAXIMUM_CHILDREN_REACHED : MAXIMUM_CHILDREN_REACHED_ON_MERGE);
        }

        if (commit) {
            for (final String id : merged) mHouseholds.remove(id);
            target.timestamp = System.currentTimeMillis();
            mHouseholds.put(target.id, target);
        }

        final JSONObject answer = new JSONObject();
        answer.put("householdData", target.toJson());
        answer.put("newUserDirectedIdList", newIds);
        return answer;
    }

    /** The stored household of the first ADULT entry that names an account other than the caller. */
    private Household householdOfAddedAdult(final JSONArray list, final String caller) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            final JSONObject entry = list.getJSONObject(i);
            if (!ADULT.equals(str(entry, "householdRole"))) continue;
            String id = str(entry, "customerDirectedId");
            if (id == null && str(entry, "accessToken") != null) id = mTokens.get(str(entry, "accessToken"));
            if (id != null && !id.equals(caller) && storedHouseholdOf(id) != null) return storedHouseholdOf(id);
        }
        return null;
    }

    private Member addAdult(final Household target, final JSONObject entry, final List<String> merged)
            throws Exception {
        // The app puts the invitee's token on every entry of the request (the agent's too), so
        // the token only counts for an entry that names no account itself.
        String id = str(entry, "customerDirectedId");
        if (id == null) {
            final String token = str(entry, "accessToken");
            if (token == null) {
                throw new ApiException(400, "An ADULT needs a customerDirectedId or an accessToken.",
                        NULL_OR_EMPTY_CUSTOMER_ID);
            }
            id = mTokens.get(token);
            if (id == null) {
                throw new ApiException(400, "Unknown accessToken.", INVALID_CUSTOMER_ID);
            }
        }

        Member m = target.byDirectedId(id);
        if (m != null) {
            if (!ADULT.equals(m.role)) {
                throw new ApiException(400, id + " is already a " + m.role + " of this household.",
                        INVALID_CUSTOMER_ID);
            }
            return m;
        }
        final Household other = storedHouseholdOf(id);
        if (other != null && !other.id.equals(target.id)) {
            // An adult of another household brings that household along.
            for (final Member om : other.members) {
                if (target.byDirectedId(om.directedId) == null) target.members.add(om.copy());
            }
            merged.add(other.id);
            return target.byDirectedId(id);
        }
        m = new Member();
        m.directedId = id;
        m.role = ADULT;
        target.members.add(m);
        return m;
    }

    private Member addPendingAdult(final Household target, final JSONObject entry) throws Exception {
        String pendingId = str(entry, "customerDirectedId");
        if (pendingId == null) pendingId = str(entry, "pendingCustomerId");
        Member m = target.byPendingId(pendingId);
        if (m != null) {
            if (!PENDING_ADULT.equals(m.role)) {
                throw new ApiException(400, pendingId + " is no longer pending.", INVALID_CUSTOMER_ID);
            }
            return m;
        }
        m = new Member();
        m.pendingId = pendingId != null ? pendingId : newId("amzn1.account.HH2PENDING");
        m.role = PENDING_ADULT;
        target.members.add(m);
        return m;
    }

    private Member addChild(final Household target, final JSONObject entry) throws Exception {
        final String id = str(entry, "customerDirectedId");
        final String name = str(entry, "firstName");
        Member m = target.byDirectedId(id);
        if (m != null) {
            if (!CHILD.equals(m.role)) {
                throw new ApiException(400, id + " is already a " + m.role + " of this household.",
                        INVALID_CUSTOMER_ID);
            }
            if (name != null && target.childNamed(name, m) != null) {
                throw new ApiException(400, "A child named " + name + " already exists.", DUPLICATE_CHILD_ADDED);
            }
            return m;
        }
        if (name == null) {
            throw new ApiException(400, "A CHILD needs a firstName.", null);
        }
        if (target.childNamed(name, null) != null) {
            throw new ApiException(400, "A child named " + name + " already exists.", DUPLICATE_CHILD_ADDED);
        }
        m = new Member();
        m.directedId = newId("amzn1.account.HH2CHILD");
        m.role = CHILD;
        target.members.add(m);
        return m;
    }

    /** promotePendingUser: the pending adult becomes an ADULT with the given account. */
    public synchronized JSONObject promotePendingUser(final String caller, final JSONObject body)
            throws Exception {
        requireCaller(caller);
        final Household h = household(str(body, "householdId"));
        final String directedId = str(body, "directedCustomerId");
        final String pendingId = str(body, "directedPendingUserCustomerId");
        if (directedId == null || pendingId == null) {
            throw new ApiException(400, "directedCustomerId and directedPendingUserCustomerId are required.",
                    NULL_OR_EMPTY_CUSTOMER_ID);
        }
        final Member callerMember = h.byDirectedId(caller);
        if (!caller.equals(directedId) && (callerMember == null || !ADULT.equals(callerMember.role))) {
            throw new ApiException(400, "Caller is not an adult of household " + h.id + ".", INVALID_HOUSEHOLD_ID);
        }
        final Member m = h.byPendingId(pendingId);
        if (m == null || !PENDING_ADULT.equals(m.role)) {
            throw new ApiException(400, "No pending adult " + pendingId + " in household " + h.id + ".",
                    INVALID_CUSTOMER_ID);
        }
        if (storedHouseholdOf(directedId) != null) {
            throw new ApiException(400, directedId + " already belongs to a household.", INVALID_CUSTOMER_ID);
        }
        m.role = ADULT;
        m.directedId = directedId;
        h.timestamp = System.currentTimeMillis();
        return householdAnswer(callerMember != null ? caller : directedId);
    }

    /** removeUser: removes a member (an adult removes anyone, anyone removes itself). */
    public synchronized JSONObject removeUser(final String caller, final JSONObject body) throws Exception {
        requireCaller(caller);
        final Household h = household(str(body, "householdId"));
        final Member callerMember = h.byDirectedId(caller);
        if (callerMember == null) {
            throw new ApiException(400, "Caller is not a member of household " + h.id + ".", INVALID_HOUSEHOLD_ID);
        }
        final String id = str(body, "directedIdToBeRemoved");
        if (id == null) {
            throw new ApiException(400, "directedIdToBeRemoved is required.", NULL_OR_EMPTY_CUSTOMER_ID);
        }
        Member m = h.byDirectedId(id);
        if (m == null) m = h.byPendingId(id);
        if (m == null) {
            throw new ApiException(400, id + " is not a member of household " + h.id + ".", INVALID_CUSTOMER_ID);
        }
        if (m != callerMember && !ADULT.equals(callerMember.role)) {
            throw new ApiException(400, "Only an adult can remove other members.", INVALID_CUSTOMER_ID);
        }
        h.members.remove(m);
        dropBenefits(m.directedId);
        h.timestamp = System.currentTimeMillis();
        if (h.count(ADULT) == 0) {
            // No adult left: the household ends.
            mHouseholds.remove(h.id);
            for (final Member rest : h.members) dropBenefits(rest.directedId);
        }
        return householdAnswer(caller);
    }

    /** updateUser: replaces the profile fields sent in memberData; the role stays. */
    public synchronized JSONObject updateUser(final String caller, final JSONObject body) throws Exception {
        requireCaller(caller);
        final JSONObject data = body.optJSONObject("memberData");
        if (data == null) {
            throw new ApiException(400, "memberData is required.", null);
        }
        final Household h = household(str(data, "householdId"));
        final Member callerMember = h.byDirectedId(caller);
        if (callerMember == null) {
            throw new ApiException(400, "Caller is not a member of household " + h.id + ".", INVALID_HOUSEHOLD_ID);
        }
        String id = str(data, "customerDirectedId");
        if (id == null) id = str(data, "pendingCustomerId");
        if (id == null) {
            throw new ApiException(400, "memberData has no customerDirectedId.", NULL_OR_EMPTY_CUSTOMER_ID);
        }
        Member m = h.byDirectedId(id);
        if (m == null) m = h.byPendingId(id);
        if (m == null) {
            throw new ApiException(400, id + " is not a member of household " + h.id + ".", INVALID_CUSTOMER_ID);
        }
        if (m != callerMember && !ADULT.equals(callerMember.role)) {
            throw new ApiException(400, "Only an adult can update other members.", INVALID_CUSTOMER_ID);
        }
        final String name = str(data, "firstName");
        checkName(name);
        if (name != null && CHILD.equals(m.role) && h.childNamed(name, m) != null) {
            throw new ApiException(400, "A child named " + name + " already exists.", DUPLICATE_CHILD_UPDATED);
        }
        m.apply(data);
        h.timestamp = System.currentTimeMillis();
        return householdAnswer(caller);
    }

    /** getSharedBenefits: what the caller shares, as beneficiariesList. */
    public synchronized JSONObject getSharedBenefits(final String caller, final JSONObject body) throws Exception {
        final String owner = owner(caller, body);
        final JSONArray list = new JSONArray();
        final Map<String, Set<String>> map = mBenefits.get(owner);
        if (map != null) {
            for (final Map.Entry<String, Set<String>> e : map.entrySet()) {
                final JSONObject benefitMap = new JSONObject();
                for (final String benefit : e.getValue()) benefitMap.put(benefit, true);
                final JSONObject item = new JSONObject();
                item.put("customerDirectedId", e.getKey());
                item.put("benefitMap", benefitMap);
                list.put(item);
            }
        }
        final JSONObject answer = new JSONObject();
        answer.put("beneficiariesList", list);
        return answer;
    }

    /**
     * setSharingBenefits: for each beneficiary, its benefits from the caller become the keys of
     * benefitMap. A beneficiary must be another member (not pending) of the caller's household;
     * otherwise its result is false.
     */
    public synchronized JSONObject setSharingBenefits(final String caller, final JSONObject body) throws Exception {
        final String owner = owner(caller, body);
        final JSONArray list = body.optJSONArray("beneficiariesList");
        final JSONObject results = new JSONObject();
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.getJSONObject(i);
            final String beneficiary = str(item, "customerDirectedId");
            final boolean ok = canShareWith(owner, beneficiary);
            if (ok) {
                final Set<String> names = new LinkedHashSet<>();
                final JSONObject benefitMap = item.optJSONObject("benefitMap");
                if (benefitMap != null) {
                    for (final Iterator<String> it = benefitMap.keys(); it.hasNext();) names.add(it.next());
                }
                final Map<String, Set<String>> map = benefitsOf(owner);
                if (names.isEmpty()) {
                    map.remove(beneficiary);
                } else {
                    map.put(beneficiary, names);
                }
            }
            results.put(beneficiary != null ? beneficiary : "", ok);
        }
        final JSONObject answer = new JSONObject();
        answer.put("beneficiariesResultList", results);
        return answer;
    }

    /**
     * removeSharedBenefits: drops the benefits named in benefitList. The result is false for an
     * account that is neither a possible beneficiary nor holds any benefit from the caller.
     */
    public synchronized JSONObject removeSharedBenefits(final String caller, final JSONObject body)
            throws Exception {
        final String owner = owner(caller, body);
        final JSONArray list = body.optJSONArray("beneficiariesList");
        final JSONObject results = new JSONObject();
        final Map<String, Set<String>> map = benefitsOf(owner);
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.getJSONObject(i);
            final String beneficiary = str(item, "customerDirectedId");
            final boolean ok = beneficiary != null
                    && (map.containsKey(beneficiary) || canShareWith(owner, beneficiary));
            if (ok && map.containsKey(beneficiary)) {
                final Set<String> names = map.get(beneficiary);
                final JSONArray remove = item.optJSONArray("benefitList");
                for (int j = 0; remove != null && j < remove.length(); j++) names.remove(remove.getString(j));
                if (names.isEmpty()) map.remove(beneficiary);
            }
            results.put(beneficiary != null ? beneficiary : "", ok);
        }
        if (map.isEmpty()) mBenefits.remove(owner);
        final JSONObject answer = new JSONObject();
        answer.put("beneficiariesResultList", results);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject householdAnswer(final String account) throws Exception {
        final Household h = storedHouseholdOf(account);
        final JSONObject data;
        if (h != null) {
            data = h.toJson();
        } else {
            // GetHouseholdHH2Response reads an empty id with no members as "in no household".
            data = new JSONObject();
            data.put("householdId", "");
            data.put("members", new JSONArray());
        }
        final JSONObject answer = new JSONObject();
        answer.put("householdData", data);
        return answer;
    }

    private Household storedHouseholdOf(final String directedId) {
        for (final Household h : mHouseholds.values()) if (h.byDirectedId(directedId) != null) return h;
        return null;
    }

    private Household household(final String householdId) throws ApiException {
        if (householdId == null) {
            throw new ApiException(400, "householdId is required.", NULL_OR_EMPTY_HOUSEHOLD_ID);
        }
        final Household h = mHouseholds.get(householdId);
        if (h == null) {
            throw new ApiException(400, "No household with id " + householdId + ".", INVALID_HOUSEHOLD_ID);
        }
        return h;
    }

    private boolean canShareWith(final String owner, final String beneficiary) {
        if (beneficiary == null || beneficiary.equals(owner)) return false;
        final Household h = storedHouseholdOf(owner);
        return h != null && h.byDirectedId(beneficiary) != null;
    }

    private Map<String, Set<String>> benefitsOf(final String owner) {
        Map<String, Set<String>> map = mBenefits.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            mBenefits.put(owner, map);
        }
        return map;
    }

    private void dropBenefits(final String directedId) {
        if (directedId == null) return;
        mBenefits.remove(directedId);
        for (final Iterator<Map<String, Set<String>>> it = mBenefits.values().iterator(); it.hasNext();) {
            final Map<String, Set<String>> map = it.next();
            map.remove(directedId);
            if (map.isEmpty()) it.remove();
        }
    }

    /** The sharing account: the caller, or the body's customerDirectedId when no caller header came. */
    private static String owner(final String caller, final JSONObject body) throws Exception {
        final String named = str(body, "customerDirectedId");
        if (caller != null && named != null && !caller.equals(named)) {
            throw new ApiException(400, "customerDirectedId is not the calling customer.", INVALID_CUSTOMER_ID);
        }
        final String owner = caller != null ? caller : named;
        if (owner == null) {
            throw new ApiException(400, "No calling customer.", NULL_OR_EMPTY_CUSTOMER_ID);
        }
        return owner;
    }

    private static void requireCaller(final String caller) throws ApiException {
        if (caller == null || caller.isEmpty()) {
            throw new ApiException(400, "The calling customer is not named (X-Directed-Id).",
                    NULL_OR_EMPTY_CUSTOMER_ID);
        }
    }

    private static String role(final JSONObject entry) throws Exception {
        final String role = str(entry, "householdRole");
        if (ADULT.equals(role) || PENDING_ADULT.equals(role) || CHILD.equals(role)) return role;
        throw new ApiException(400, "Unknown householdRole " + role + ".", null);
    }

    private static void checkName(final String name) throws ApiException {
        if (name == null) return;
        for (final Charset cs : NAME_CHARSETS) if (cs.newEncoder().canEncode(name)) return;
        throw new ApiException(400, "Unsupported characters in name.", UNSUPPORTED_CHARACTERS);
    }

    private String newId(final String prefix) {
        return prefix + (mNextId++);
    }

    /** A string field, or null when absent, JSON null or empty. */
    static String str(final JSONObject json, final String key) throws Exception {
        if (json == null || !json.has(key) || json.isNull(key)) return null;
        final String value = json.getString(key);
        return value.isEmpty() ? null : value;
    }

    /** An int field sent either as a number or as decimal text (the app sends birthday parts as text). */
    private static int intOf(final JSONObject json, final String key) throws Exception {
        if (!json.has(key) || json.isNull(key)) return 0;
        final Object value = json.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
