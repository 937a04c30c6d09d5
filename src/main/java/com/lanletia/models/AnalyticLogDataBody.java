/*
 * Declares no fields or methods, so it carries no data.
 */
package com.lanletia.models;

public class AnalyticLogDataBody {
}
