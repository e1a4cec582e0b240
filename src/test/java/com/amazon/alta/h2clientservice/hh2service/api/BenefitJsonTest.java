/*
 * Checks the JSON that the benefit-sharing and avatar request classes build, and how their
 * response classes parse server answers. Each request is built from an agent's directed id, and
 * set and remove also take a collection of Beneficiary. The test checks parametersAreValid, then
 * calls buildRequestJSON, which fills mRequestJSON and mAPIMethod, and reads both directly. Each
 * response is fed through setResponse with a status, a body and a string. The test then checks
 * succeeded, toString and the parsed fields. The tests share only the agent id and the
 * beneficiaries builder.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.HouseholdError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The JSON that the benefit and avatar requests send and their responses read. */
@RunWith(RobolectricTestRunner.class)
public class BenefitJsonTest {
    /**
     * The agent every request is built for; it comes back as the request's top-level
     * customerDirectedId.
     */
    private static final String AGENT = "amzn1.account.AGENT";

    /**
     * Builds a new list on each call, so no request shares its beneficiaries with another. A has
     * two benefits, one true and one false, and B has one, so map and list shapes can be told
     * apart.
     */
    private static List<Beneficiary> beneficiaries() throws Exception {
        // Arrays.asList keeps this order, so A is index 0 and B is index 1 of the built
        // beneficiariesList.
        return Arrays.asList(
                new Beneficiary("amzn1.account.A", new JSONObject("{\"MUSIC\":true,\"VIDEO\":false}")),
                new Beneficiary("amzn1.account.B", new JSONObject("{\"BOOKS\":true}")));
    }

    @Test
    public void requestsNameTheAgentAndEachBeneficiarysBenefits() throws Exception {
        final SetSharingBenefitsHH2Request set = new SetSharingBenefitsHH2Request(AGENT, beneficiaries());
        assertTrue(set.parametersAreValid());
        assertTrue(set.buildRequestJSON());
        assertEquals("setSharingBenefits", set.mAPIMethod);
        assertEquals(AGENT, set.mRequestJSON.getString("customerDirectedId"));
        final JSONArray setList = set.mRequestJSON.getJSONArray("beneficiariesList");
        assertEquals(2, setList.length());
        assertEquals("amzn1.account.A", setList.getJSONObject(0).getString("customerDirectedId"));
        final JSONObject map = setList.getJSONObject(0).getJSONObject("benefitMap");
        // Both of A's keys are sent, including VIDEO, whose value is false, so the set request
        // copies the benefit map without dropping false entries.
        assertEquals(2, map.length());
        assertTrue(map.has("MUSIC") && map.has("VIDEO"));

        final RemoveSharedBenefitsHH2Request remove = new RemoveSharedBenefitsHH2Request(AGENT, beneficiaries());
        assertTrue(remove.buildRequestJSON());
        assertEquals("removeSharedBenefits", remove.mAPIMethod);
        final JSONObject removeB = remove.mRequestJSON.getJSONArray("beneficiariesList").getJSONObject(1);
        assertEquals("amzn1.account.B", removeB.getString("customerDirectedId"));
        // The remove request turns B's benefit map into a plain array of its keys; B's single key
        // gives a one-element array.
        assertEquals("[\"BOOKS\"]", removeB.getJSONArray("benefitList").toString());
        // Any collection of beneficiaries will do, a set as well as a list.
        final Set<Beneficiary> asSet = new LinkedHashSet<>(beneficiaries());
        assertTrue(new SetSharingBenefitsHH2Request(AGENT, asSet).buildRequestJSON());
        assertTrue(new RemoveSharedBenefitsHH2Request(AGENT, asSet).buildRequestJSON());

        // Sync is built from the agent alone and sends only its id.
        final SyncSharedBenefitsHH2Request sync = new SyncSharedBenefitsHH2Request(AGENT);
        assertTrue(sync.buildRequestJSON());
        assertEquals("getSharedBenefits", sync.mAPIMethod);
        assertEquals(AGENT, sync.mRequestJSON.getString("customerDirectedId"));

        // An empty id and a null id both fail validation, for each of the three request kinds.
        assertFalse(new SetSharingBenefitsHH2Request("", beneficiaries()).parametersAreValid());
        assertFalse(new RemoveSharedBenefitsHH2Request(null, beneficiaries()).parametersAreValid());
        assertFalse(new SyncSharedBenefitsHH2Request("").parametersAreValid());
    }

    @Test
    public void resultListsFailWhenAnyBeneficiaryIsRefused() throws Exception {
        // beneficiariesResultList maps each beneficiary to whether the server accepted it; one
        // false among the trues is enough to fail the whole response.
        final JSONObject allTrue = new JSONObject("{\"beneficiariesResultList\":{\"a\":true,\"b\":true}}");
        final JSONObject oneFalse = new JSONObject("{\"beneficiariesResultList\":{\"a\":true,\"b\":false}}");

        final SetSharingBenefitsHH2Response setOk = new SetSharingBenefitsHH2Response();
        setOk.setResponse(200, allTrue, "r");
        assertTrue(setOk.succeeded());
        final SetSharingBenefitsHH2Response setRefused = new SetSharingBenefitsHH2Response();
        setRefused.setResponse(200, oneFalse, "r");
        assertFalse(setRefused.succeeded());
        // The refused key appears in brackets in toString, so the failure text names which
        // beneficiaries were refused.
        assertTrue(setRefused.toString(), setRefused.toString().contains("[b]"));

        final RemoveSharedBenefitsHH2Response removeOk = new RemoveSharedBenefitsHH2Response();
        removeOk.setResponse(200, allTrue, "r");
        assertTrue(removeOk.succeeded());
        final RemoveSharedBenefitsHH2Response removeRefused = new RemoveSharedBenefitsHH2Response();
        removeRefused.setResponse(200, oneFalse, "r");
        assertFalse(removeRefused.succeeded());

        final SetSharingBenefitsHH2Response malformed = new SetSharingBenefitsHH2Response();
        // A body without beneficiariesResultList is a failure, not an empty success.
        malformed.setResponse(200, new JSONObject("{}"), "r");
        assertFalse(malformed.succeeded());
    }

    @Test
    public void sharedBenefitsAreReadAsBeneficiaries() throws Exception {
        final SyncSharedBenefitsHH2Response response = new SyncSharedBenefitsHH2Response();
        // Each entry must carry customerDirectedId and benefitMap; the map is read into
        // Beneficiary.getBenefitMap with both keys.
        response.setResponse(200, new JSONObject("{\"beneficiariesList\":["
                + "{\"customerDirectedId\":\"amzn1.account.A\",\"benefitMap\":{\"MUSIC\":true,\"BOOKS\":true}}]}"), "r");
        assertTrue(response.succeeded());
        assertEquals(1, response.mBeneficiariesList.size());
        final Beneficiary a = response.mBeneficiariesList.get(0);
        assertEquals("amzn1.account.A", a.getDirectedId());
        assertEquals(2, a.getBenefitMap().length());
        assertTrue(a.getBenefitMap().has("MUSIC") && a.getBenefitMap().has("BOOKS"));

        final SyncSharedBenefitsHH2Response noMap = new SyncSharedBenefitsHH2Response();
        // One entry without benefitMap fails the whole sync response.
        noMap.setResponse(200, new JSONObject("{\"beneficiariesList\":[{\"customerDirectedId\":\"x\"}]}"), "r");
        assertFalse(noMap.succeeded());
    }

    @Test
    public void serverErrorsKeepTheirMessageAndCode() throws Exception {
        final SyncSharedBenefitsHH2Response coded = new SyncSharedBenefitsHH2Response();
        // The test expects the server's errorCode string to be mapped to
        // HouseholdError.NULL_OR_EMPTY_CUSTOMER_ID, and toString to carry both SERVER_ERROR and
        // the server's message.
        coded.setResponse(400, new JSONObject("{\"message\":\"No calling customer.\",\"errorCode\":\"HH1520\"}"), "r");
        assertFalse(coded.succeeded());
        assertEquals(HouseholdError.NULL_OR_EMPTY_CUSTOMER_ID, coded.mResponseErrorCode);
        assertTrue(coded.toString(), coded.toString().contains("SERVER_ERROR")
                && coded.toString().contains("No calling customer."));
        // After a failure the parsed list is empty rather than null, so callers can iterate it
        // without a check.
        assertTrue(coded.mBeneficiariesList.isEmpty());

        final SetSharingBenefitsHH2Response noMessage = new SetSharingBenefitsHH2Response();
        // With no message in the body, a 500 is reported as PARSE_ERROR instead of SERVER_ERROR.
        noMessage.setResponse(500, new JSONObject("{}"), "r");
        assertTrue(noMessage.toString(), noMessage.toString().contains("PARSE_ERROR"));
    }

    @Test
    public void avatarListsAreReadPerRoleAndMustNotBeEmpty() throws Exception {
        final GetAvatarsRequest request = new GetAvatarsRequest(AGENT);
        assertTrue(request.parametersAreValid() && request.buildRequestJSON());
        assertEquals("getAvatars", request.mAPIMethod);
        // getAvatars sends an empty JSON object; the agent id goes only to the constructor.
        assertEquals(0, request.mRequestJSON.length());

        final GetAvatarsResponse response = new GetAvatarsResponse();
        // sortOrder is given once as the number 2 and once as the string "1"; both must parse to
        // an int.
        response.setResponse(200, new JSONObject("{\"avatarMap\":{"
                + "\"ADULT\":[{\"avatarUri\":\"http://h/a1.png\",\"sortOrder\":2},{\"avatarUri\":\"http://h/a2.png\",\"sortOrder\":\"1\"}],"
                + "\"CHILD\":[{\"avatarUri\":\"http://h/c1.png\",\"sortOrder\":5}]}}"), "r");
        assertTrue(response.toString(), response.succeeded());
        assertEquals(2, response.mAdultAvatars.size());
        assertEquals("http://h/a1.png", response.mAdultAvatars.get(0).mUri);
        // The list keeps the JSON array's order rather than sorting: the first entry has order 2
        // and the second has order 1.
        assertEquals(2, response.mAdultAvatars.get(0).mSortOrder);
        assertEquals(1, response.mAdultAvatars.get(1).mSortOrder);
        assertEquals("http://h/c1.png", response.mChildAvatars.get(0).mUri);
        assertEquals(5, response.mChildAvatars.get(0).mSortOrder);

        final GetAvatarsResponse noChildren = new GetAvatarsResponse();
        noChildren.setResponse(200, new JSONObject("{\"avatarMap\":{"
                + "\"ADULT\":[{\"avatarUri\":\"http://h/a1.png\",\"sortOrder\":1}],\"CHILD\":[]}}"), "r");
        // An empty CHILD array fails the response even though the ADULT list is valid.
        assertFalse(noChildren.succeeded());
        final GetAvatarsResponse badOrder = new GetAvatarsResponse();
        badOrder.setResponse(200, new JSONObject("{\"avatarMap\":{"
                + "\"ADULT\":[{\"avatarUri\":\"http://h/a1.png\",\"sortOrder\":\"x\"}],"
                + "\"CHILD\":[{\"avatarUri\":\"http://h/c1.png\",\"sortOrder\":1}]}}"), "r");
        // A sortOrder string that is not a number fails the response.
        assertFalse(badOrder.succeeded());
    }
}
