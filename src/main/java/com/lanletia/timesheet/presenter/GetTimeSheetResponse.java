/*
 * Reply body of the sheet list call; getTimeSheets treats it as success only with code 200,
 * success true and non-null data.
 */
package com.lanletia.timesheet.presenter;

import com.lanletia.models.GetTimeSheetData;

import java.util.List;

public class GetTimeSheetResponse {
    private boolean success;
    private String message;
    private List<GetTimeSheetData> data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<GetTimeSheetData> getData() {
        return data;
    }
}
