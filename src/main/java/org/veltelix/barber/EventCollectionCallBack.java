/*
 * Declares the callback methods an implementing host must provide for data updates, scaling,
 * navigation, dialog completion and logging, plus two shared negative constants, RETURN_BUTTON and
 * DETAIL_BUTTON.
 */
package org.veltelix.barber;

public interface EventCollectionCallBack {
	
	static final int RETURN_BUTTON = -2;
	static final int DETAIL_BUTTON = -1;
	
	public void updateScreenData(float translateX, float translateY); 
	public void displayDetails(String collectionId);
	public void setScale(float s);
	public void callSiteMap(String screenId);
	public void callDetailScreen(String collectionId, String collectionName, String artistId, String artistName, String screenId);
	public void dialogVersionFinished();
	public void outputLogEntry(String tag, String message);
	public void exitToHomeScreen(int errCode);

	
}
