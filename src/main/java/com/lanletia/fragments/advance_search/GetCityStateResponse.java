/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.lanletia.fragments.advance_search;

public class GetCityStateResponse {
}
