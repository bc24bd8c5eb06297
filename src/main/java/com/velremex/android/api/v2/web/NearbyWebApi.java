/*
 * Declares the location calls: paged lookups of people, journeys and groups around a lot/lat
 * point, reporting the caller's own position, and listing regions under a parent id.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.City;
import com.velremex.android.api.v2.ResultObject;

public interface NearbyWebApi {

	/**
	 * The three person queries share this signature; the implementation shown adds no region
	 * filter when city is null.
	 */
	boolean getPersonAll(City city,int page,int pageSize, double lot, double lat, ResultObject result);

	boolean getPersonMale(City city,int page,int pageSize, double lot, double lat, ResultObject result);

	boolean getPersonFemale(City city,int page,int pageSize, double lot, double lat, ResultObject result);

	boolean getJourneyFutrue(int page,int pageSize, double lot, double lat, ResultObject result);

	boolean getJourneyIng(int page,int pageSize, double lot, double lat, ResultObject result);

	boolean getGroup(int page,int pageSize, double lot, double lat, ResultObject result);

	boolean uploadLocation(double lot,double lat,ResultObject result);
	
	boolean getCity(int pid, ResultObject result);
}
