package com.lanletia.interfaces;

/**
 * Called by the shifts dashboard after a job offer was accepted or declined; status 1 means the
 * offer was taken.
 */
public interface AcceptOnDemandJobOfferListener {
    void onAcceptJobOffer(int status);
}
