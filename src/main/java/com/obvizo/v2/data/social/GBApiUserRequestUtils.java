/*
 * Builds the URL-encoded form bodies that the app sends with user account requests: create, the
 * intern, Facebook and Twitter logins, profile, login and password updates, photo upload, password
 * reminder, logout and delete. Most public methods start from the shared appId/udid/pushToken
 * list, append request-specific fields, and often add an "attribs" field holding a JSON object
 * serialized to text with Jackson. Location attributes come from the last position known to
 * GBGeolocManager, either as raw coordinates or reverse-geocoded into a town and country. Each
 * method wraps the pairs in a UTF-8 UrlEncodedFormEntity and returns null when building it fails,
 * so callers must check for null.
 */
package com.obvizo.v2.data.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods to simplify creation of httpEntities used  when making user related requests to the API.
 */
public class GBApiUserRequestUtils {

    private static final String TAG = GBApiUserRequestUtils.class.getSimpleName();

    /**
     * Reads the device UDID and push token from the private stat preferences, whose file name
     * carries the sandbox prefix; a missing key yields an empty string, so all three fields are
     * always present. A fresh list is returned on each call, so callers can append to it freely.
     */
    private static List<NameValuePair> getUserApiCommonParams(){

        SharedPreferences msharedPrefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String udid = msharedPrefs.getString("UDID","");
        String pushToken = msharedPrefs.getString("deviceToken","");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("appId", Settings.getWebzineid()));
        nameValuePairs.add(new BasicNameValuePair("udid", udid));
        nameValuePairs.add(new BasicNameValuePair("pushToken", pushToken));

        return nameValuePairs;
    }

    /** Generate a json object from a string map. */
    private static ObjectNode generateAttribsJsonWithList(Map<String, String> attribs) {
        // Each call creates a new node and copies the entries into it, so clearing or refilling
        // the source map afterwards does not change a node already built. Key order follows the
        // map's iteration order.
        ObjectNode o = JsonNodeFactory.instance.objectNode();
        for (Map.Entry<String, String> entry : attribs.entrySet()) {
            o.put(entry.getKey(), entry.getValue());
        }
        return o;
    }

    /**
     * Creates a httpEntity for a user creation request.
     */
    public static HttpEntity getHttpEntityForCreate(String login, String password, String name){

        // Builds attribs with displayName, the locale text (for example "fr_FR") and, when a
        // position is known, the coordinates.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        Map<String, String> attribs = new HashMap<String, String>();

        attribs.put("displayName", name);
        attribs.put("lg", Locale.getDefault().toString());
        String geoloc = getGeolocalizationString();
        if(Utils.isStringValid(geoloc)){
            attribs.put("geoloc", geoloc);
        }

        nameValuePairs.addAll(getUserApiCommonParams());
        nameValuePairs.add(new BasicNameValuePair("type", "intern"));
        // Credentials are login and password joined by a colon, for example "bob" and "pw1" give
        // "bob:pw1".
        nameValuePairs.add(new BasicNameValuePair("credentials", login+":"+password));
        nameValuePairs.add(new BasicNameValuePair("attribs", generateAttribsJsonWithList(attribs).toString()));

        // Stays null when UTF-8 is reported as unsupported; the error is logged and null is
        // returned.
        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for an intern login request.
     */
    public static HttpEntity getHttpEntityForLogin(String login, String password){

        // Same fields as creation, minus displayName, plus a reverse-geocoded town and country
        // under "location".
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        Map<String, String> attribs = new HashMap<String, String>();

        attribs.put("lg", Locale.getDefault().toString());
        String geoloc = getGeolocalizationString();

        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }
        // Geocoder lookups run synchronously on the calling thread, so this call can take time.
        String location = getLocationString();
        if (Utils.isStringValid(location)) {
            attribs.put("location", location);

        }

        nameValuePairs.addAll(getUserApiCommonParams());
        nameValuePairs.add(new BasicNameValuePair("type", "intern"));
        nameValuePairs.add(new BasicNameValuePair("credentials", login+":"+password));
        nameValuePairs.add(new BasicNameValuePair("attribs", generateAttribsJsonWithList(attribs).toString()));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Formats the last position as "latitude,longitude", for example 48.85 and 2.35 give
     * "48.85,2.35"; returns null when no position is known, which callers filter out with
     * isStringValid.
     */
    private static String getGeolocalizationString() {
        String geoloc = null;
        Location location = GBGeolocManager.getInstance().getLastLocation();
        if(location != null) {
            geoloc = location.getLatitude() + "," + location.getLongitude();
        }
        return geoloc;
    }

    /**
     * Reverse-geocodes the last position into "locality,countryName", for example "Paris,France",
     * and asks for at most one address. Returns null when there is no position, no address, or
     * when any exception is thrown; the exception is logged.
     */
    private static String getLocationString() {
        String location = null;
        Location locationCoodinates = GBGeolocManager.getInstance().getLastLocation();
        if (locationCoodinates != null) {

            Geocoder gc = new Geocoder(GBApplication.getAppContext());

            try {
                List<Address> addresses = gc.getFromLocation(locationCoodinates.getLatitude(), locationCoodinates.getLongitude(), 1);

                // Checks the size before get(0), so an empty result leaves location null instead
                // of throwing.
                if (addresses.size() > 0 && addresses.get(0) != null) {
                    Address address = addresses.get(0);
                    location = address.getLocality() + "," + address.getCountryName();
                }

            } catch (Exception exception) {
                GBLog.e(TAG, "Error while using geocoding", exception);
            }

        }
        return location;
    }

    /**
     * Creates a httpEntity for a Facebook login request.
     */
    public static HttpEntity getHttpEntityForFacebookLogin(JSONObject user){

        // Every field defaults to an empty string or zero. A field missing from the profile is
        // therefore sent as "" (or "0"), not left out.
        String identifier = "", name = "", gender = "", locality = "", birthdate = "", language= "", pageUrl = "", photoMsUrl = "", photoLsUrl = "";
        int connections = 0;
        String mail ="";

        try {

            // "name" is read without an isNull guard; if it is absent, the JSONException skips
            // every later read and all fields keep their defaults. The request is still built,
            // with credentials "facebook_:".
            name = user.getString("name");

            // isNull is true both for a missing key and for an explicit JSON null.
            if(!user.isNull("id")) identifier = user.getString("id");
            if(!user.isNull("locale")) language = user.getString("locale");
            if(!user.isNull("gender")) gender = user.getString("gender");
            if(!user.isNull("link")) pageUrl = user.getString("link");
            if(!user.isNull("birthday")) birthdate = user.getString("birthday");
            if(!user.isNull("email")) mail = user.getString("email");

            JSONObject mainObj;

            if(!user.isNull("location")) {
                mainObj = user.getJSONObject("location");
                locality = mainObj.getString("name");
            }

            // The connection count comes from friends.summary.total_count; for example 120 is
            // later sent as the string "120".
            if(!user.isNull("friends")) {
                mainObj = user.getJSONObject("friends");
                if (!mainObj.isNull("summary")) {
                    mainObj = mainObj.getJSONObject("summary");
                    connections = mainObj.getInt("total_count");
                }
            }

            // The single picture.data.url value fills the medium, big and original picture fields
            // alike.
            if(!user.isNull("picture")) {
                photoMsUrl =  user.getJSONObject("picture").getJSONObject("data").getString("url");
                photoLsUrl = photoMsUrl;
            }

        } catch (JSONException e) {
            // Fields read before the failing key keep their values; the rest stay at their
            // defaults.
            GBLog.e(TAG, "problem on filing user infos", e);
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("type", "facebook"));
        // The Facebook id becomes the login with an empty password part, for example id "123"
        // gives "facebook_123:".
        nameValuePairs.add(new BasicNameValuePair("credentials", "facebook_"+identifier+":"));

        // Built directly as an ObjectNode because it nests objects; unlike the intern requests, no
        // "lg" field is sent.
        ObjectNode attribs = JsonNodeFactory.instance.objectNode();
        String geoloc = getGeolocalizationString();

        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        Map<String, String> attribsFacebook = new HashMap<String, String>();
        attribsFacebook.put("identifier", identifier);
        attribsFacebook.put("name", name);
        attribsFacebook.put("profilePictureUrl", photoMsUrl);
        attribsFacebook.put("profilePictureUrlBig", photoLsUrl);
        attribsFacebook.put("profilePictureUrlOriginal", photoLsUrl);
        attribsFacebook.put("gender", gender);
        attribsFacebook.put("birthdate", birthdate);
        attribsFacebook.put("language", language);
        attribsFacebook.put("localization", locality);
        attribsFacebook.put("nbConnections", String.valueOf(connections));
        attribsFacebook.put("mail", mail);


        // The same map is reused: it is serialized into the "facebook" node first, then cleared
        // and refilled with the page URL. This is possible because each conversion copies the
        // entries into a new node.
        attribs.put("facebook", generateAttribsJsonWithList(attribsFacebook));
        attribsFacebook.clear();
        attribsFacebook.put("facebook", pageUrl);
        attribs.put("socialAccountsUrl", generateAttribsJsonWithList(attribsFacebook));


        nameValuePairs.add(new BasicNameValuePair("attribs", attribs.toString()));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a Twitter login request.
     */
    public static HttpEntity getHttpEntityForTwitterLogin(TwitterSharer.TwitterPerson twitterPerson) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("type", "twitter"));
        // The id is concatenated unchecked, so a null id gives "twitter_null:".
        nameValuePairs.add(new BasicNameValuePair("credentials", "twitter_" + twitterPerson.getId() + ":"));

        ObjectNode attribs = JsonNodeFactory.instance.objectNode();
        String geoloc = getGeolocalizationString();

        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // Each value is added only when isStringValid accepts it, so missing Twitter fields are
        // left out, not sent empty as in the Facebook request.
        Map<String, String> attribsTwitter = new HashMap<String, String>();


        if (Utils.isStringValid(twitterPerson.getId())) {
            attribsTwitter.put("identifier", twitterPerson.getId());
        }

        if (Utils.isStringValid(twitterPerson.getScreenName())) {
            attribsTwitter.put("username", twitterPerson.getScreenName());
        }

        if (Utils.isStringValid(twitterPerson.getName())) {
            attribsTwitter.put("name", twitterPerson.getName());
        }

        if (Utils.isStringValid(twitterPerson.getProfileImageURL())) {
            attribsTwitter.put("profilePictureUrl", twitterPerson.getProfileImageURL());
        }

        if (Utils.isStringValid(twitterPerson.getBiggerProfileImageURL())) {
            attribsTwitter.put("profilePictureUrlBig", twitterPerson.getBiggerProfileImageURL());
        }

        if (Utils.isStringValid(twitterPerson.getOriginalProfileImageURL())) {
            attribsTwitter.put("profilePictureUrlOriginal", twitterPerson.getOriginalProfileImageURL());
        }


        if (Utils.isStringValid(twitterPerson.getLocation())) {
            attribsTwitter.put("localization", twitterPerson.getLocation());
        }

        // The follower count is already a string and is forwarded as is.
        if (Utils.isStringValid(twitterPerson.getFollowersCount())) {
            attribsTwitter.put("nbConnections", twitterPerson.getFollowersCount());
        }

        attribs.put("twitter", generateAttribsJsonWithList(attribsTwitter));
        // Clearing is possible because the "twitter" node already holds its own copy of the
        // entries.
        attribsTwitter.clear();

        if (Utils.isStringValid(twitterPerson.getScreenName())) {
            attribsTwitter.put("twitter", "http://twitter.com/" + twitterPerson.getScreenName()); //pageUrl
        }

        attribs.put("socialAccountsUrl", generateAttribsJsonWithList(attribsTwitter));


        nameValuePairs.add(new BasicNameValuePair("attribs", attribs.toString()));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a user update request.
     *
     * @param location Value for the geoloc json field. When null, it may be geocoded from the last known position.
     */
    public static HttpEntity getHttpEntityForUpdateuser(String userId, String displayName, String description, String location, JsonNode internAttribs, JsonNode socialLinks, boolean useTownAndCountryCodeAsLocation){

        // Unlike the login requests, no "type" or "credentials" is sent; the user is identified by
        // userId.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("userId", userId));

        ObjectNode attribs = JsonNodeFactory.instance.objectNode();

        // A null displayName or description is left out, while an empty string is still sent.
        if(displayName != null){
            attribs.put("displayName", displayName);
        }

        if(description != null){
            attribs.put("description", description);
        }

        // The locale and the coordinates are added the same way as for creation and login.
        attribs.put("lg", Locale.getDefault().toString());
        String geoloc = getGeolocalizationString();

        if (Utils.isStringValid(geoloc)) {
            attribs.put("geoloc", geoloc);
        }

        // Geocoding happens only when the caller passes null and sets the flag; a non-null
        // location is never replaced.
        if (location == null && useTownAndCountryCodeAsLocation) {
            // Get the location in town name - country name format
            location = getLocationString();
        }

        // Writes to the same "geoloc" key, so a valid location overwrites the coordinates, for
        // example "48.85,2.35" becomes "Paris,France".
        if (Utils.isStringValid(location)) {
            attribs.put("geoloc", location);
        }

        // The caller's intern attributes and social links are nested as JSON subtrees of attribs.
        attribs.put("intern", internAttribs);
        attribs.put("socialAccountsUrl", socialLinks);

        nameValuePairs.add(new BasicNameValuePair("attribs", attribs.toString()));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a forgotten password request.
     */
    public static HttpEntity getHttpEntityForForgotpassword(String login){

        // Only the common fields and the login are sent.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("login", login));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a logout request.
     */
    public static HttpEntity getHttpEntityForLogout(String userId){

        // Logout sends only the common fields and the userId.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("userId", userId));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a user deletion request.
     */
    public static HttpEntity getHttpEntityForDelete(String userId){

        // Same body shape as logout, for the deletion endpoint.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("userId", userId));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a profile photo update request.
     */
    public static HttpEntity getHttpEntityForUpdatephoto(String userId, String path){

        // This body carries only userId and appId; the udid and pushToken from the common list are
        // not included.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("appId", Settings.getWebzineid()));

        HttpEntity httpEntity = null;
        try {
            // decodeFile returns null for a missing or undecodable file, so compress then throws.
            // The catch-all block logs this and the method returns null.
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the image as JPEG at quality 100 whatever its source format, keeping the
            // whole image in memory.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);


            // Base64.DEFAULT inserts line breaks into the encoded text, and these are URL-encoded
            // along with the data.
            nameValuePairs.add(new BasicNameValuePair("data", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)));
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (Exception e) {
            GBLog.e(TAG, "Error while creating entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a login update request.
     */
    public static HttpEntity getHttpEntityForUpdatelogin(String userId, String login){

        // Sends the new login together with the userId and the common fields.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());

        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("login", login));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }

    /**
     * Creates a httpEntity for a password update request.
     */
    public static HttpEntity getHttpEntityForUpdatepassword(String userId, String old, String new_, boolean hasOld){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(getUserApiCommonParams());


        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        // When hasOld is false, the "old" argument is ignored and no oldPassword field is sent at
        // all.
        if(hasOld) nameValuePairs.add(new BasicNameValuePair("oldPassword", old));
        nameValuePairs.add(new BasicNameValuePair("newPassword", new_));

        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GBLog.e(TAG, "Impossible to create entity", e);
        }

        return httpEntity;
    }
}
