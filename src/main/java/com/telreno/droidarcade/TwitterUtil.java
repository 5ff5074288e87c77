/*
 * Lazily created singleton that the Twitter tasks share. It holds a twitter4j factory configured
 * with consumer key and secret from NativeInterface, a client that gains an account only through
 * setAccessToken, and a cached request token. The authenticate task clears and refetches that
 * token, the access-token task consumes it and installs the account, and the status task builds
 * its own clients from the factory. The token must stay cached between the first two steps for
 * sign-in to finish.
 */
package com.telreno.droidarcade;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtil {

	private Twitter twitter;
	private RequestToken requestToken = null;
	private TwitterFactory twitterFactory = null;
	
	private String kTWITTER_CONSUMER_KEY;
	private String kTWITTER_CONSUMER_SECRET;
	
	
	public TwitterUtil() {

		// consumer credentials come from the native configuration settings
		kTWITTER_CONSUMER_KEY = NativeInterface.ConfigurationSetting("704EC7D9-C3DB-4EB2-BB25-899F0F263CBB");
		kTWITTER_CONSUMER_SECRET = NativeInterface.ConfigurationSetting("BB62251B-E399-4374-8BF7-030C5C75CD18");
	    
	    ConfigurationBuilder cb = new ConfigurationBuilder();
	    cb.setOAuthConsumerKey(kTWITTER_CONSUMER_KEY);
	    cb.setOAuthConsumerSecret(kTWITTER_CONSUMER_SECRET);

	    Configuration configuration = cb.build();
		this.twitterFactory = new TwitterFactory(configuration);

        // This client has no access token until setAccessToken replaces it.
        this.twitter = this.twitterFactory.getInstance();
	}
	
	public TwitterFactory getTwitterFactory() {
		return this.twitterFactory;
	}

    public void setAccessToken(AccessToken accessToken) {
        this.twitter = this.twitterFactory.getInstance(accessToken);
    }

	public Twitter getTwitter() {
		return this.twitter;
	}
	
	/**
	 * Returns the cached token if present. Otherwise it asks a fresh client for one; on
	 * TwitterException the field stays null, so null is returned and the next call tries again.
	 */
	public RequestToken getRequestToken() {
		
		if(this.requestToken == null) {
		
		    try {
		    	this.requestToken = this.twitterFactory.getInstance().getOAuthRequestToken("https://com.telreno.droidarcade");
		    } catch (TwitterException e) {
			    e.printStackTrace();
		    }
		
		}
		return this.requestToken;
	}

	/** The next getRequestToken asks Twitter for a new token. */
	public void clearRequestToken() {
		this.requestToken = null;
	}


    private static TwitterUtil instance;
    /**
     * The first call builds the instance, reading the configuration and creating the factory;
     * every later call returns that same object.
     */
    public static TwitterUtil getInstance() {

        if(instance == null) {
            instance = new TwitterUtil();
        }

        return instance;

    }
}
