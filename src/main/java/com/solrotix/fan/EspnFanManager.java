package com.solrotix.fan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrotix.composer.EspnComposerCookies;
import com.solrotix.composer.data.UserInfoFeed;
import com.solrotix.data.EspnDataModule;
import com.solrotix.fan.data.FanFeed;
import com.solrotix.network.EspnNetListener;
import com.solrotix.network.EspnNetRequest;
import com.solrotix.network.EspnNetworkManager;
import com.solrotix.sharedcomponents.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *This class is responsible for making NetWorkRequest and then returning data to the Listener.
 *It identifies the type of request to be made by the EspnFanEndPointType enum values. Based on 
 *the passed value obtained, it then makes the request to the appropriate Endpoint specified.
 */
public enum EspnFanManager implements EspnNetListener
{
    /**
     * Enum singleton: all callers share the same listener map and the same most recent
     * configuration.
     */
    INSTANCE;
    
   /**
    * This Enum specifies the type of endPoint request to be made.
    *
    */
    public enum EspnFanEndPointType
    {
        /**
         * Ordinals of these constants travel in EspnNetRequest.mExtra and are turned back into
         * constants by getTypeFromInt, so the declaration order is part of the request/response
         * contract. Unknown is kept last as the fallback value.
         */
        Fetch, AddPreference, AddPreferenceWithPut, RemovePreference, UpdateFavorites, GetUserInfo, CreateFan, ReadStatus, Unknown;

        public static EspnFanEndPointType getTypeFromInt(int val)
        {
            return (EspnFanEndPointType.values().length > val) ? EspnFanEndPointType.values()[val] : Unknown;
        }
    }

    
    /**
     * This interface is used to retrieve from the calling Activity the Urls 
     * to be used for various Operations on a Fan
     *  
     *
     */
    public interface EspnFanEndPointRetriever
    {
    	/** Get the Endpoint URL which will be used to fetch available Fans */
        String getFanFetchEndpoint();
        
        /** Get the Endpoint URL which will be used to add new favorites */
        String getFanAddPreferencesEndpoint();
        
        /** Get the Endpoint URL which will be used to remove favorites */
        String getFanRemovePreferencesEndpoint();
        
        /** Get the Endpoint URL which will be used to update favorites */
        String getFanUpdateFavoritesEndpoint();
        
        /** Get the Endpoint URL which will be used to obtain User Information */
        String getUserInfoEndpoint();
        
        /** Get the Endpoint URL which will be used to create a new Fan */
        String getCreateFanEndpoint();
        
        /** Get the Endpoint URL which will be used to post a read event */
        String getFanReadStatusEndpoint();
    }

    /**
     * Listener to be implemented by the Activity/Fragment/Class which is calling and
     * expects a call back to handle further response action.
     *
     */
    public interface EspnFanListener
    {
    	/** Callback for when an operation has been completed, and the data is returned in the passed String*/
        void onFanOperationCompleted(EspnFanEndPointType endpoint, boolean success, String jsonString);
        
        /** Callback for when a FanFeed Object is obtained */
        void onFavoritesUpdated(FanFeed feed);
        
        /** Callback for when a UserInfoFeedObject is obtained */
        void onUserInfoObtained(UserInfoFeed userInfoFeed);
    }

    private static final String TAG = EspnFanManager.class.getSimpleName();
    private EspnFanEndPointRetriever mEndPointRetriever;
    private Context mContext = null;
    private EspnFanListener mListener;
    private Map<EspnNetRequest, EspnFanListener> mListenerMap = new HashMap<EspnNetRequest, EspnFanListener>();

    
    /**
     * This method returns the required URL which has to be passed to the Web call made later
     *  to make the desired request to the desired URL.
     * @param endpoint Specifies the type of endPoint request to be made
     * @return The URL String to be used for the web call
     */
    private String getFeedUrlForEndpoint(EspnFanEndPointType endpoint)
    {
        String retVal = "";
        switch(endpoint)
        {
            case Fetch:
                retVal = mEndPointRetriever.getFanFetchEndpoint();
                break;
            case AddPreferenceWithPut:
            case AddPreference:
                retVal = mEndPointRetriever.getFanAddPreferencesEndpoint();
                break;                
            case RemovePreference:
                retVal = mEndPointRetriever.getFanRemovePreferencesEndpoint();
                break;
            case UpdateFavorites:
            	retVal = mEndPointRetriever.getFanUpdateFavoritesEndpoint();
            	break;
            case GetUserInfo:
            	retVal = mEndPointRetriever.getUserInfoEndpoint();
            	break;
            case CreateFan:
            	retVal = mEndPointRetriever.getCreateFanEndpoint();
            	break;
            case ReadStatus:
            	retVal = mEndPointRetriever.getFanReadStatusEndpoint();
            	break;
        }
        
        return retVal;
    }

    
    /* (non-Javadoc)
     *
     * Checks the response of the web call request and returns the data to the listener.
     * It returns the data based on which endpoint the call was made.
     */
    @Override
    public void onNetworkResponse(EspnNetRequest listenedRequest)
    {
        EspnFanListener listener = mListenerMap.get(listenedRequest);

        if (listener != null)
        {
            // Fetch and GetUserInfo replies first get a typed callback, which receives null when
            // the body is empty or cannot be parsed. Every reply, whatever its endpoint, then gets
            // onFanOperationCompleted with the raw string.
            if (listenedRequest.mExtra == EspnFanEndPointType.Fetch.ordinal())
            {
                FanFeed favorites = loadFanDataFromRequest(listenedRequest.mResponse);
                listener.onFavoritesUpdated(favorites);
            }
            else if (listenedRequest.mExtra == EspnFanEndPointType.GetUserInfo.ordinal())
            {
            	UserInfoFeed userInfoFeed = loadUserInfoFromRequest(listenedRequest.mResponse);
                listener.onUserInfoObtained(userInfoFeed);
            }

            // Send back the response in the form of a string
            listener.onFanOperationCompleted(EspnFanEndPointType.getTypeFromInt(listenedRequest.mExtra), listenedRequest.mSuccess, listenedRequest.mResponse);
            
            // The map entry is removed after the callbacks, so each request is answered at most
            // once.
            mListenerMap.remove(listenedRequest);
        }
    }
    
    
    /**
     * Converts the web response string to a Fan object to be returned to the listener.
     * 
     * @param jsonString The response string to be converted to a FanFeed object
     * @return the FanFeed Object
     */
    private FanFeed loadFanDataFromRequest(String jsonString)
    {
        FanFeed favoritesFeed = null;
        // Returns null for an empty body or a failed parse. Parse errors are printed and not
        // passed on.
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
            	favoritesFeed = (FanFeed)EspnDataModule.getInstance().jsonStringToObject(mContext, jsonString, FanFeed.class);
            }
            catch (IOException e){ e.printStackTrace(); }
        }
        return favoritesFeed;
    }
    
    
    /**
     * Converts the web response string to a UserInfoFeed object to be returned to the listener.
     * 
     * @param jsonString The response string to be converted to a UserInfoFeed object
     * @return the UserInfoFeed Object
     */
    private UserInfoFeed loadUserInfoFromRequest(String jsonString)
    {
        UserInfoFeed userFeed = null;
        // Same contract as loadFanDataFromRequest: null on empty input or any parse failure.
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                userFeed = (UserInfoFeed)EspnDataModule.getInstance().jsonStringToObject(mContext, jsonString, UserInfoFeed.class);
            }
            catch (JsonParseException e){ e.printStackTrace(); }
            catch  (JsonMappingException e){ e.printStackTrace(); }
            catch (IOException e){ e.printStackTrace(); }            
        }
        return userFeed;
    }

    
    /**
     * Creates a Map object which holds the passed Headers values to be used in the web call.
     * 
     * @return A header Map Object
     * 
     */
    protected Map<String, String> getFanApiHeaders()
    {
        // A new map is built for each request, so requests never share header state. This needs
        // mContext to be set.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Personalization-Source", mContext.getString(R.string.fan_api_personalization_header));
        return headers;
    }
    
    
    /**
     * This method prepares and makes the request through the EspnNetworkManager Object.
     * It sets the parameters required so as to obtain the desired data when returned back.
     * 
     * @param fanEndpoint The Endpoint which will be using to make the web call.
     * @param url The Url to make the web request to.
     * @param json The Json body to be sent with the web request
     */
    protected void makeRequest(EspnFanEndPointType fanEndpoint, String url, String json)
    {
        EspnNetRequest request = new EspnNetRequest(mContext, this, url);
        request.mAllowDialogs = false; // don't allow dialogs
        // The ordinal is the only thing that tells onNetworkResponse which endpoint a reply
        // belongs to, so reordering the EspnFanEndPointType constants changes how replies to
        // requests already in flight are read.
        request.mExtra = fanEndpoint.ordinal(); // endpoint type, read back in onNetworkResponse
        request.mStringJson = json;
        request.mIsJsonContentType = true;
        request.mHeaders = getFanApiHeaders();
        
        // This must run before the request is sent, because it sets the HTTP method on the request
        // as well as returning the 404 handler.
        EspnNetworkManager.UnsuccessfulResponseListener listener = getRequestType(fanEndpoint, request);
        // The listener is captured per request at send time, so a later call that replaces
        // mListener does not redirect replies to earlier requests. The entry is removed only when
        // the reply arrives and a listener was found.
        mListenerMap.put(request, mListener);
        EspnNetworkManager.getInstance().makeRequest(mContext, request, false, listener);
    }


    /**
     * This method performs 2 functions:
     * 1. Sets the correct response listener to handle any call back if no Fan is found
     * 2. Sets the type of HTTP_ActionType to be performed
     * 
     * @param fanEndpoint The Endpoint which will be using to make the web call.
     * @param request The NetworkRequest Object which will be involved in the request process
     * @return  The listener for unsuccessful responses, or null if none is needed
     */
    protected EspnNetworkManager.UnsuccessfulResponseListener getRequestType(EspnFanEndPointType fanEndpoint, EspnNetRequest request)
    {
        EspnNetworkManager.UnsuccessfulResponseListener listener = null;
        switch (fanEndpoint)
        {
            // Both add variants share a URL and the fan-creation fallback. They differ only in
            // HTTP method.
            case AddPreferenceWithPut:
            	// Create the fan if it is not found, and send the request with PUT
                listener = new FanNotFoundListener(EspnDataModule.getInstance().getSwid(mContext));
                request.mHttpRequestType = "PUT";
                break;
            case AddPreference:
            	// Create the fan if it is not found, and send the request with POST
            	listener = new FanNotFoundListener(EspnDataModule.getInstance().getSwid(mContext));
                request.mHttpRequestType = "POST";
                break;
            case RemovePreference:
                request.mHttpRequestType = "DELETE";
                break;
            case Fetch:
            case GetUserInfo:
                request.mHttpRequestType = "GET";
                break;
            case UpdateFavorites:
            case CreateFan:
            case ReadStatus:
            	request.mHttpRequestType = "POST";
            	break;
        }
        
        return listener;
    }


    
    /**
     * This method set the Fan Object with the passed fanId and makes a FanFeed Object off it.
     * 
     * @param fanId Specifies the Id which will be set for the new created Fan
     * @return A formatted data string of the newly created Fan which will be used during web_call
     */
    protected String getCreateFanRequestJson(String fanId)
    {
        FanFeed newFan = new FanFeed();
        newFan.id = fanId;
        // Returns null if serialization fails. The create request is then posted with a null body.
        String json = null;
        try
        {
            json = EspnDataModule.getInstance().objectToJsonString(mContext, newFan);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        return json;            
    }
    
    
    /**
     * Initialize the FanManager with all the required cookies, tokens and Listener to be request from and 
     * later given a callback upon finishing the request operation
     * 
     * @param listener The callback listener to be notified when the request finishes
     * @param endPointRetriever The Url list which will be used to make the required EndPoint request
     * @param cookies Auth Tokens to be passed to the EspnDataModule to be used to make the request
     */
    private void initFanApi(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, EspnComposerCookies cookies)
    {
        mEndPointRetriever = endPointRetriever;
        mListener = listener;
        // mContext must be set before storeCookies, which passes it to EspnDataModule. Every
        // public entry point calls this first, so the singleton always holds the most recent
        // caller's context, listener and endpoints.
        mContext = ctx;
        // Null cookies skip storing, but every caller except getUserInfo then reads cookies.swid,
        // so those callers need non-null cookies.
        if (cookies != null)
        {
        	storeCookies(cookies.authCookie, cookies.red, cookies.swid, cookies.espnAuth);
        }
    }

    
    /**
     * Initializes the network request by using the ESPNFanEndPoitnType.Fetch and formatting the URL with the user ID
     * 
     * @param cookies Cookies holding the user ID used in the URL
     */
    public void getFavorites(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, EspnComposerCookies cookies)
    {
    	initFanApi(ctx, listener, endPointRetriever, cookies);                
        String url = formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.Fetch), getEncodedString(cookies.swid));		    
        makeRequest(EspnFanEndPointType.Fetch, url, null);        	            
    }


    /**
     * Initializes the network request by using the ESPNFanEndPoitnType.RemovePreference and formatting the URL with the user ID
     * 
     * @param favoritesId The Ids of the favorites to be removed
     */
    public void deleteFavorites(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, List<String> favoritesId, EspnComposerCookies cookies)
    {
        if (favoritesId != null)
        {
            initFanApi(ctx, listener, endPointRetriever, cookies);
            
            // Join all of the strings together to make a string like '?&id=XXX&id=YYY&id=ZZZ'
            // and fetch the URL with those params
            StringBuilder builder = new StringBuilder(formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.RemovePreference), getEncodedString(cookies.swid)));
            builder.append("?");
            for (String id : favoritesId)
            {
                builder.append("&id=");
                builder.append(id);
            }

            String operationURL = builder.toString();
            makeRequest(EspnFanEndPointType.RemovePreference, operationURL, null);
        }
    }
    

    /**
     * Posts the read status of favorites to the ReadStatus endpoint, formatting the URL with the user ID.
     */
    public void postFavoriteReadTime(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, String json, EspnComposerCookies cookies)
    {
        initFanApi(ctx, listener, endPointRetriever, cookies);
        String url = formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.ReadStatus), getEncodedString(cookies.swid));
        makeRequest(EspnFanEndPointType.ReadStatus, url, json);
    }
    
    
    /**
     * @see EspnFanManager#addFavoritesUpdate(Context, EspnFanListener, EspnFanEndPointRetriever, String, EspnComposerCookies, boolean)
     * 
     */
    public void addFavorites(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, String favoritesJson, EspnComposerCookies cookies)
    {
    	addFavoritesUpdate(ctx, listener, endPointRetriever, favoritesJson, cookies, false);
    }
    
    
    /**
     * Adds favorites, creating the fan if it is not found.
     * 
     * @param usePut
     *            Whether to send the request with PUT instead of POST
     */
    public void addFavoritesUpdate(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, String favoritesJson, EspnComposerCookies cookies, boolean usePut)
    {
        initFanApi(ctx, listener, endPointRetriever, cookies);
        
        EspnFanEndPointType endPointType;
        
        if (usePut)
        	endPointType = EspnFanEndPointType.AddPreferenceWithPut;
        else
        	endPointType = EspnFanEndPointType.AddPreference;

        String url = formatRawURL(getFeedUrlForEndpoint(endPointType), getEncodedString(cookies.swid));

        makeRequest(endPointType, url, favoritesJson);
    }
    
    
    /**
     * Initializes the network request by using the ESPNFanEndPoitnType.UpdateFavorites 
     * and formatting the URL with the user ID and EntityID as specified
     * 
     * @param listener Listener to get the callback from when a response has been returned by the server
     * @param endPointRetriever Stores the URLs to be used for request depending on the type of endPoint specified
     * @param favoritesJson String data to be passed to the web request as data to be edited
     * @param entityId Specifies the Id of the Object the whose favorites have to be updated
     */
    public void updateFavorite(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, String favoritesJson, String entityId, EspnComposerCookies cookies)
    {
        initFanApi(ctx, listener, endPointRetriever, cookies);

        // The template's first placeholder takes the encoded swid and the second takes entityId,
        // in that order.
        String operationURL = formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.UpdateFavorites), getEncodedString(cookies.swid), entityId);
        makeRequest(EspnFanEndPointType.UpdateFavorites, operationURL, favoritesJson);
    }
    
    
    /**
     * This makes a web call to fetch the favorites from the server, using the add preferences URL
     * formatted with the user ID.
     *  
     * @param listener Listener to get the callback from when a response has been returned by the server
     * @param endPointRetriever Stores the URLs to be used for request depending on the type of endPoint specified
     */
	public void fetchFavoriteByID(Context ctx,	EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, EspnComposerCookies cookies) 
	{
		initFanApi(ctx, listener, endPointRetriever, cookies);
		String url = formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.AddPreference), getEncodedString(cookies.swid));	
		// Tagged as Fetch, so the reply is parsed as a FanFeed and onFavoritesUpdated is called,
		// even though the URL comes from the add preferences endpoint.
		makeRequest(EspnFanEndPointType.Fetch, url, "");
	}
	
	
    /**
     * Initializes the network request by using the ESPNFanEndPoitnType.GetUserInfo 
	 * with the user info URL as given
     * 
     * @param listener Listener to get the callback from when a response has been returned by the server
     * @param endPointRetriever Stores the URLs to be used for request depending on the type 
     * 							of endPoint specified
     * @param cookies Auth Tokens to be passed to the EspnDataModule to be used to make the request
     */
    public void getUserInfo(Context ctx, EspnFanListener listener, EspnFanEndPointRetriever endPointRetriever, EspnComposerCookies cookies)
    {
        initFanApi(ctx, listener, endPointRetriever, cookies);
        // The user info URL is used as given, with no swid substitution, so cookies may be null
        // here.
        makeRequest(EspnFanEndPointType.GetUserInfo, getFeedUrlForEndpoint(EspnFanEndPointType.GetUserInfo), null);
    }
    
    
    /**
     * URL-encodes the String as UTF-8. If there is an exception it logs it.
     * 
     * @param swid The String to be encoded
     * @return The encoded String, or null if the input is empty or encoding fails
     */
    private String getEncodedString(String swid)
    {
        // Null or empty input yields null, which formatRawURL would then print as "null".
        String encodedSwid = null;
        if (!TextUtils.isEmpty(swid))
        {
            try
            {
                encodedSwid = URLEncoder.encode(swid, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                Log.d("Exception in encoding", ex.getMessage());
            }
        }
        return encodedSwid;
    }

    
    /**
     * Formats the "%@" and "%u" so it can be properly parsed.
     *
     * @param constantURL The URL to be formatted.
     * @param tokenReplacements The strings used as url parameters (%s)
     * @return Returns the formatted string.
     */
    public static String formatRawURL(String constantURL, String... tokenReplacements)
    {
        String formattedURLString = constantURL;

        // With no replacements the URL is returned untouched. Otherwise both placeholder forms
        // become %s and the tokens fill them in order, e.g. "/fans/%@/favorites/%u" with "a", "b"
        // gives "/fans/a/favorites/b". Any other '%' in the template is also read by
        // String.format. A null token is printed as "null".
        if (tokenReplacements != null && tokenReplacements.length > 0)
        {
            // Replace all of the occurrences of "%@" and "%u" with "%s"
            formattedURLString = constantURL.replaceAll("%@", "%s");
            formattedURLString = formattedURLString.replaceAll("%u", "%s");
            formattedURLString = String.format(formattedURLString, tokenReplacements);
        }

        return formattedURLString;
    }
    
    
    /**
     * Store cookie information in espnDataModule's current instance
     */
    private void storeCookies(String authCookie, String red, String swid, String espnAuth)
    {
        EspnDataModule.getInstance().setAuthToken(mContext, authCookie);
        EspnDataModule.getInstance().setRedCookie(mContext, red);
        EspnDataModule.getInstance().setSwid(mContext, swid);
        EspnDataModule.getInstance().setEspnAuth(mContext, espnAuth);
    }

    private final class FanNotFoundListener implements EspnNetworkManager.UnsuccessfulResponseListener
    {
        private final String fanId;

        FanNotFoundListener(String fanId)
        {
            this.fanId = fanId;
        }

        @Override
        public boolean onEvent(int statusCode)
        {
            // Only a 404 on an add triggers creating the fan.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // If the add failed because the fan couldn't be found, create
                // a different request to create a new fan
                String operationURL = formatRawURL(getFeedUrlForEndpoint(EspnFanEndPointType.CreateFan), getEncodedString(fanId));				
                
                try
                {
                	String json = getCreateFanRequestJson(fanId);
                    // The create call goes straight through EspnNetworkManager rather than
                    // makeRequest, so it adds no mListenerMap entry and no EspnFanListener
                    // callback is made for it.
                    EspnNetworkManager.getStringFromUrl(mContext, operationURL, getFanApiHeaders(),
                            "POST", true, json, false, null);
                    // True is returned only after the create call finishes without throwing. Any
                    // other status code, or a failure while creating, returns false.
                    return true;
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            
            return false;
        }
    }
}
