/*
 * Decides whether a numbered feature is on by looking at the brand name or server base URL held in
 * the shared UserSession. Most codes are opt-in: true only for listed brands or URL prefixes.
 * Codes 2011 and 2012 are opt-out: true unless the base URL starts with a listed prefix. Codes
 * with no case, including 2009, show a short toast and return false.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.widget.Toast;

public class FeatureAvailability
{
	private Context context;
	
	UserSession appConfig;
	
	public FeatureAvailability(Context context)
	{
		super();
		this.context=context;
		
		appConfig =UserSession.getInstance(context);
	}

	public boolean isFeatureEnabled(int featureCode)
	{
		boolean featureAvailable=false;
		
		switch (featureCode) 
		{
			case 2001:
					// Any base URL starting with "http", which includes "https", turns this
					// feature on.
					if(appConfig.getBaseUrl().startsWith("http"))
						featureAvailable=true;
			break;
			
			case 2002:
				if(appConfig.getBrandName().equals("beIN SPORTS")
						|| appConfig.getBrandName().equals("Hathway")
						|| appConfig.getBrandName().equals("DEN"))
					featureAvailable=true;
				
			break;
			case 2003:
				if(appConfig.getBrandName().equals("FILMY FUN")
						|| appConfig.getBrandName().equals("JUST LOCAL")
						|| appConfig.getBrandName().equals("Bean n Beyond"))
					featureAvailable=true;
				
			break;
			case 2004:
				if(appConfig.getBrandName().equals("FILMY FUN")
						|| appConfig.getBrandName().equals("JUST LOCAL")
						|| appConfig.getBrandName().equals("Bean n Beyond"))
					featureAvailable=true;
				
			break;
			case 2005:
				if(appConfig.getBrandName().equals("Bean n Beyond"))
					featureAvailable=true;
				
			break;
			case 2006:
				if(appConfig.getBrandName().equals("JUST LOCAL")
					|| appConfig.getBrandName().equals("Bean n Beyond"))
					featureAvailable=true;
				
			break;
			case 2007:
				if(appConfig.getBaseUrl().startsWith("https://justlocal")
						|| appConfig.getBaseUrl().startsWith("http://stgcake.futureinteractive")
						|| appConfig.getBaseUrl().startsWith("http://cimba")
						)
					featureAvailable=true;
				
			break;
			case 2008:
				if(appConfig.getBaseUrl().startsWith("https://justlocal")
						|| appConfig.getBaseUrl().startsWith("http://stgcake.futureinteractive")
						|| appConfig.getBaseUrl().startsWith("http://cimba"))
						
					featureAvailable=true;
				
			break;
				case 2010:
				if(appConfig.getBrandName().equals("inFocus"))
					featureAvailable=true;
				
			break;
			case 2011:
				// Opt-out rule: starts true and is turned off when the base URL starts with one of
				// the listed prefixes.
				featureAvailable=true;
				
				if(appConfig.getBaseUrl().startsWith("https://mt")
						|| appConfig.getBaseUrl().startsWith("https://justlocal")
						|| appConfig.getBaseUrl().startsWith("http://stgcake"))
						
					featureAvailable=false;
				
			break;
			case 2012:
				// Same opt-out rule with a single prefix.
				featureAvailable=true;
				
				if(appConfig.getBaseUrl().startsWith("https://mt")
						)
						
					featureAvailable=false;
				
			break;
			case 2013:
				if(appConfig.getBrandName().equals("FILMY FUN")
						)
					featureAvailable=true;
				
			break;
			case 2014:
				if(appConfig.getBrandName().equals("FILMY FUN")
						)
					featureAvailable=true;
				
			break;
			default:
					Toast.makeText(context, "Requested Feature Not Yet Defined",
							Toast.LENGTH_SHORT).show();
			break;
		}
		
		return featureAvailable;
	}


}
