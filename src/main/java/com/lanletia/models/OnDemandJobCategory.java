/*
 * An on-demand job category that forms a tree, because sub_categories holds nested categories of
 * the same type. When the JSON has no sub_categories the list stays null, so code walking the tree
 * must check for null.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnDemandJobCategory {
    private String id;
    private String name;
    @SerializedName("sub_categories")
    private List<OnDemandJobCategory> subCategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<OnDemandJobCategory> getSubCategories() {
        return subCategories;
    }
}
