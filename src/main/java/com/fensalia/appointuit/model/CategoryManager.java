/*
 * Maps category JSON objects to Category models, requiring name, duration and type on each one.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager {

    public static List<Category> parse(JSONArray jsonArray) throws Exception {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < jsonArray.length(); i++) {
            categories.add(parse((JSONObject) jsonArray.get(i)));
        }
        return categories;
    }

    public static Category parse(JSONObject json) throws Exception {
        Category category = new Category();
        category.setName(json.getString("name"));
        // Duration must be convertible to an int, or the whole parse fails.
        category.setDuration(json.getInt("duration"));
        category.setType(json.getString("type"));
        // Description and question are optional: a missing key or an explicit JSON null leaves the
        // field unset instead of storing text.
        if (json.has("description") && !json.isNull("description")) {
            category.setDescription(json.getString("description"));
        }
        if (json.has("question") && !json.isNull("question")) {
            category.setQuestion(json.getString("question"));
        }

        return category;
    }
}
