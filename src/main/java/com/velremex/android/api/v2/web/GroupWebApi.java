/*
 * Group operations: creating and updating a group with optional background image and voice files,
 * fetching its profile, and listing, deleting or updating its journeys, each reported through
 * ResultObject.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;

public interface GroupWebApi {

	public boolean create(VelremexGroup info,File bgimage,File voice,ResultObject result);

	public boolean update(VelremexGroup info,File bgimage,File voice,ResultObject result);

	public boolean getGroupProfile(String groupid,ResultObject result);
	
	public boolean queryGroupJourneyList(String groupid,ResultObject result);
	public boolean deleteGroupJourney(long journeyId,ResultObject result);
	public boolean updateGroupJourney(Journey journey, File voice, ResultObject result);
}
