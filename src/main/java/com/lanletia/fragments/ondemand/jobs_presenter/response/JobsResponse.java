/*
 * Declares no fields or methods; an instance holds no data of its own.
 */
package com.lanletia.fragments.ondemand.jobs_presenter.response;

public class JobsResponse {
}
