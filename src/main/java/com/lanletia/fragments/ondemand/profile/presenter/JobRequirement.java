/*
 * Groups requirements under one type's id and name, in final fields set only by the constructor.
 * The list is kept as given, not copied, so later changes made to it by its owner show through
 * getRequirements.
 */
package com.lanletia.fragments.ondemand.profile.presenter;

import com.lanletia.models.OnDemandJobRequirement;

import java.util.List;

/**
 * One requirement type with the requirements of that type.
 */
public class JobRequirement {
    private final String id;
    private final String name;
    private final List<OnDemandJobRequirement> requirements;

    public JobRequirement(String id, String name, List<OnDemandJobRequirement> requirements) {
        this.id = id;
        this.name = name;
        this.requirements = requirements;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<OnDemandJobRequirement> getRequirements() {
        return requirements;
    }
}
