/*
 * Defines the action codes the app reports and the one method that sends a code. LoggerImpl
 * implements it: each code is passed to a LanreniaLoggerRequest, which puts it into the logging
 * URL together with the device ID. Callers pick one of these constants rather than free text,
 * because the service receives the string value exactly as written here.
 */
package com.lanrenia.greenflag.api.logger;

public interface LanreniaLogger {
	
	//list of all actions 
    public static final String ABOUT_US_ACCESSED = "AboutUsAccessed";
    public static final String CONTACT_US_ACCESSED = "ContactUsAccessed";
    /**
     * The values are sent verbatim in the request path, so editing a string changes what the
     * service records even if the constant name stays the same.
     */
    public static final String CONTACT_US_COVER_I_NEED_ASSISTANCE_CLICKED = "ContactUsCoverINeedAssitanceClicked";
    public static final String CONTACT_US_NO_COVER_BUY_NOW_CLICKED = "ContactUsNoCoverBuyNowClicked";
    public static final String CONTACT_US_NO_COVER_I_NEED_ASSISTANCE_CLICKED = "ContactUsNoCoverINeedAssitanceClicked";
    public static final String DRIVING_ADVICE_ACCESSED = "DrivingAdviceAccessed";
    public static final String DRIVING_ADVICE_VIDEO_CLICKED = "DrivingAdviceVideoClicked";
    public static final String HOME_ACCESSED = "HomeAccessed";
    public static final String REMIND_ME_ACCESSED = "RemindMeAccessed";
    public static final String REMIND_ME_BREAKDOWN_COVER_ACCESSED = "RemindMeBreakdownCoverAccessed";
    public static final String REMIND_ME_CAR_INSURANCE_ACCESSED = "RemindMeCarInsuranceAccessed";
    public static final String REMIND_ME_MOT_ACCESSED = "RemindMeMOTAccessed";
    public static final String REMIND_ME_ROAD_TAX_ACCESSED = "RemindMeRoadTaxAccessed";
    public static final String REMIND_ME_SERVICE_ACCESSED = "RemindMeServiceAccessed";
    public static final String RESCUE_ME_ACCESSED = "RescueMeAccessed";
    public static final String RESCUE_ME_RESCUE_ME_CLICKED = "RescueMeRescueMeClicked";
    public static final String ROUTE_PLANNER_ACCESSED = "RoutePlannerAccessed";
    public static final String SHARED_FACEBOOK = "SharedFacebook";
    public static final String SHARED_TWITTER = "SharedTwitter";
    public static final String TRAFFIC_ALERTS_ACCESSED = "TrafficAlertsAccessed";
    /**
     * This value differs from the constant name ("ListView" rather than "List"). The value is what
     * gets sent.
     */
    public static final String TRAFFIC_ALERTS_LIST_ACCESSED = "TrafficAlertsListViewAccessed";
    public static final String TRAFFIC_ALERTS_MAP_ACCESSED = "TrafficAlertsMapAccessed";	
	
    /**
     * The code is inserted into the URL by String.format with no escaping, so it should contain
     * only characters valid in a URL path.
     */
    public void logAction(String actionCode);
}
