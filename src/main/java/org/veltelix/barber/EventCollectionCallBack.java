/*
 * Declares the callback methods an implementing host must provide for data updates, scaling,
 * navigation, dialog completion and logging, plus two shared negative constants, RETURN_BUTTON and
 * DETAIL_BUTTON.
 */
package org.veltelix.barber;

public interface EventCollectionCallBack {
	
	static final int RETURN_BUTTON = -2;
	static final int DETAIL_BUTTON = -1;
	
	public void updateScreenData(float f, float g); 
	public void displayDetails(String name);
	public void setScale(float s);
	public void callSiteMap(String s);
	public void callDetailScreen(String s, String t, String u, String v, String x);
	public void dialogVersionFinished();
	public void outputLogEntry(String tag, String message);
	public void exitToHomeScreen(int id);

	
}
