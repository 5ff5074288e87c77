/*
 * Builds share text for Twitter and Facebook. It picks a random template from fixed arrays using
 * one shared Random. When a game id is given, it replaces the "@GAME" placeholder with that game's
 * social name from the game manifest manager. With no game, Twitter draws from a list without the
 * placeholder, and Facebook returns one fixed string.
 */
package com.telreno.droidarcade;

import java.util.Random;

public class SocialMedia
{
	private final static String[] TWITTER_MESSAGES =
	{
			"I'm playing @GAME from @FruitStudioCo, available on Android! http://share.example/app",
			"Check out @GAME from @FruitStudioCo, available on Android! http://share.example/app",
			"Want to play real @FruitStudioCo fruit machines like @GAME on Android? http://share.example/app",
			"Play a real fruity on your Android device, @GAME from @FruitStudioCo. http://share.example/app" };

	private final static String[] TWITTER_MESSAGES_NO_GAME =
	{
			"I'm playing the @FruitStudioCo app, available on Android! http://share.example/app",
			"Why not try the @FruitStudioCo app, now on Android! http://share.example/app",
			"Got an Android phone? Give the @FruitStudioCo app a try! http://share.example/app",
			"Fruit machines on your phone from @FruitStudioCo ! http://share.example/app",
			"Fun in the palm of your hand from @FruitStudioCo ! http://share.example/app" };

	private final static String[] FACEBOOK_MESSAGES =
	{
			"I've been playing @GAME on mobile from #FruitStudio, available on Android and iOS. A real fruit machine you hold in your hands!",
			"Check out @GAME on mobile from #FruitStudio, available on Android and iOS. Get your five a day with real fruit machines you hold in your hands!",
			"Have you seen the amazing new Fruit Machines app from #FruitStudio? Loads of actual fruit machines like @GAME to play on Android and iOS!",
			"Get free credit every four hours with the new Fruit Machines app from #FruitStudio, play actual fruit machines like @GAME on Android and iOS!" };

	private static Random rand = new Random();

	/**
	 * Returns 0 to length - 1; nextInt needs a positive bound, which these non-empty arrays give.
	 */
	private static int getRandomIndex(int length)
	{
		return rand.nextInt(length);
	}

	public static String getTwitterMessage(String socialName)
	{
		if (socialName != null)
		{
			int index = getRandomIndex(TWITTER_MESSAGES.length);
			String message = TWITTER_MESSAGES[index];
			return message.replace(
					"@GAME",
					ArcadeApplication.getGameManifestManager()
							.getSocialNameFromGameID(socialName));
		}
		else // no game is set
		{
			int index = getRandomIndex(TWITTER_MESSAGES_NO_GAME.length);
			return TWITTER_MESSAGES_NO_GAME[index];
		}
	}

	/**
	 * Picks and fills in a template the same way as getTwitterMessage. The null branch gives the
	 * same text on every call.
	 */
	public static String getFacebookMessage(String socialName)
	{
		if (socialName != null)
		{
			int index = getRandomIndex(FACEBOOK_MESSAGES.length);
			String message = FACEBOOK_MESSAGES[index];
			return message.replace(
					"@GAME",
					ArcadeApplication.getGameManifestManager()
							.getSocialNameFromGameID(socialName));
		}
		else
		// no game so no specific message
		{
			return "I'm playing the @FruitStudioCo app, now on Android! http://share.example/app";
		}
	}
}
