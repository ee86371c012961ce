/*
 * Returns fixed ids from the generated R class: getMainLayout returns a layout resource, and every
 * other getter returns a view id for the launcher window, the message window or their children. As
 * the methods are instance methods and not final, a subclass can return other ids without changing
 * its callers.
 */
package com.norvera.kworld.androiddrv;

//ResourceIDs
//各窗口在postLoad中查找的控件ID
public class ResourceIDs
{
	public int getMainLayout() { return R.layout.kworld_main; }
	public int getLauncherWindow() { return R.id.kworld_launcher_window; }
	public int getMessageWindow() { return R.id.kworld_message_window; }
	
	public int getChannelLogoView() { return R.id.kworld_channel_logo; }
	public int getCompanyLogoView() { return R.id.kworld_company_logo; }
	public int getGameLogoView() { return R.id.kworld_game_logo; }
	public int getGameLogoBackView() { return R.id.kworld_game_logo_back; }
	public int getMessageView() { return R.id.kworld_message; }
	public int getVersionView() { return R.id.kworld_version; }
	public int getMainProgressBar() { return R.id.kworld_progress; }
	public int getBusyProgressBar() { return R.id.kworld_busy; }
	
	public int getMessageWindowContentText() { return R.id.kworld_message_content; }
	public int getMessageWindowButtonOk() { return R.id.kworld_message_ok; }
	public int getMessageWindowBackImage() { return R.id.kworld_message_back; }
}
