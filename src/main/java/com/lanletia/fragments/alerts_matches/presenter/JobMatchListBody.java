/*
 * Declares an empty class with no fields or methods, so it carries no data.
 */
package com.lanletia.fragments.alerts_matches.presenter;

public class JobMatchListBody {
}
