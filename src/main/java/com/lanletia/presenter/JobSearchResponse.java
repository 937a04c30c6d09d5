/*
 * Has no fields or methods, so an instance holds no data.
 */
package com.lanletia.presenter;

public class JobSearchResponse {
}
