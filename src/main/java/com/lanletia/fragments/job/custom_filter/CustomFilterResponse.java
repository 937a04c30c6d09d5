/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lanletia.fragments.job.custom_filter;

public class CustomFilterResponse {
}
