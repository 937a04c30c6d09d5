/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lanletia.timesheet.presenter;

public class TimeRecordUsersResponse {
}
