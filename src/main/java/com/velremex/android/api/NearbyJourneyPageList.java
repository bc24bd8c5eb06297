package com.velremex.android.api;

/**
 * A page of nearby journeys: the same page shape as the journey list pages.
 */
public class NearbyJourneyPageList extends JourneyPageList {
}
