package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A job requirement; companyId is the text "null" for requirements that belong to no company.
 */
public class OnDemandJobRequirement {
    private String id;
    private String name;
    @SerializedName("company_id")
    private String companyId;
    private Type type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Type getType() {
        return type;
    }

    public static class Type {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
