// Stand-in for Firebase In-App Messaging's campaign metadata.
package com.google.firebase.inappmessaging.model;

/**
 * Holds the campaign id and name given to its constructor.
 */
public class CampaignMetadata {
    private final String campaignId;
    private final String campaignName;

    public CampaignMetadata(String campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }

    public String getCampaignId() { return campaignId; }
    public String getCampaignName() { return campaignName; }
}
