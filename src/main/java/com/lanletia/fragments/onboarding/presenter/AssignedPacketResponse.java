/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lanletia.fragments.onboarding.presenter;

public class AssignedPacketResponse {
}
