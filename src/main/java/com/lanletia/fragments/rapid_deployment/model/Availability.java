package com.lanletia.fragments.rapid_deployment.model;

/**
 * PLACEHOLDER from the core session so that User compiles; the network session owns this class:
 * on a merge conflict take the network version.
 */
public class Availability implements java.io.Serializable {
}
