/*
 * Maps branch JSON objects to Branch models in array order. Every field except distance is
 * required, so a missing key throws and aborts the parse.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchManager {

    public static List<Branch> parse(JSONArray jsonArray) throws Exception {
        List<Branch> branches = new ArrayList<Branch>();
        for (int i = 0; i < jsonArray.length(); i++) {
            branches.add(parse((JSONObject) jsonArray.get(i)));
        }
        return branches;
    }

    public static Branch parse(JSONObject json) throws Exception {
        Branch branch = new Branch();
        branch.setId(json.getString("id"));
        branch.setFacilitatorId(json.getString("facilitator_id"));
        branch.setCode(json.getString("branch_code"));
        branch.setActive(json.getBoolean("active"));
        branch.setName(json.getString("name"));
        branch.setAddress(json.getString("address"));
        branch.setPhone(json.getString("phone"));
        branch.setEmail(json.getString("email"));
        branch.setClinicUrl(json.getString("clinic_url"));
        // When "distance" is absent the setter is not called, and the Branch keeps whatever
        // default it has.
        if (json.has("distance")) {
            branch.setDistance(json.getDouble("distance"));
        }
        return branch;
    }
}
