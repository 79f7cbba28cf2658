/*
 * Abstract base for page-info models built from JSON. Its constructor copies the keys every page
 * type shares into protected fields, and subclasses call it first before parsing their own keys. A
 * key absent from the JSON leaves its field null.
 */
package com.obvizo.v2.models;

import com.obvizo.v2.utils.GBLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GBPageinfos implements Serializable {

    private static final String TAG = GBPageinfos.class.getSimpleName();

    protected String id;
    protected String type;
    protected String title;
    protected String url;
    protected String author;
    protected String subtype;


    /**
     * A JSONException from any read here is logged rather than thrown. Every field after the
     * failing read then keeps its default null, so a subclass constructor still runs on a partly
     * filled object.
     */
    public GBPageinfos(JSONObject jsonItem){
        try {
            if (jsonItem.has("id")){
                id = jsonItem.getString("id");
            }
            if (jsonItem.has("type")){
                type = jsonItem.getString("type");
            }
            // The has() guard and the null fallback both leave the field null when the key is
            // missing.
            if (jsonItem.has("title")){
                title = jsonItem.optString("title", null);
            }
            if (jsonItem.has("url")){
                url = jsonItem.optString("url", null);
            }
            if (jsonItem.has("author")){
                author = jsonItem.optString("author", null);
            }
            if (jsonItem.has("subtype")){
                subtype = jsonItem.optString("subtype", null);
            }

        } catch (JSONException e) {
            GBLog.e(TAG, "Error while parsing JSON",e);
        }
    }


    public String getTitle(){
        return  title;
    }

}
