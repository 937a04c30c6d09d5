/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lanletia.presenter;

public class EmailVerifiedResponse {
}
