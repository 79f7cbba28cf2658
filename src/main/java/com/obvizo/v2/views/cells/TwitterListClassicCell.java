/*
 * Shows a tweet row as a CommonCell whose content area holds the twitter_list_cell layout. It also
 * carries a listener that reports tweet results in a dialog. The constructors only build the views
 * and set no data on them.
 */
package com.obvizo.v2.views.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;

public class TwitterListClassicCell extends CommonCell
{
    public TwitterListClassicCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The row layout nests inside the cell_content container, which is looked up only after
        // the CommonCell constructor has run. The other two constructors do the same.
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_cell, vg, true);
    }

    public TwitterListClassicCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_cell, vg, true);
    }

    public TwitterListClassicCell(Context context)
    {
        super(context);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_cell, vg, true);
    }
    
    /**
     * Package-visible listener for TwitterSharer tweet results. Each callback opens an AlertDialog
     * built from this view's context, titled with the localized success or error string and with a
     * single OK button that only dismisses it. Nothing in this class hands it to TwitterSharer;
     * callers reach it through the field.
     */
    TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener()
    {
        
        @Override
        public void tweetSuccessfull()
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle(Languages.getSuccessTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();             
              }
              });
            ad.show();
        }
        
        @Override
        public void tweetError()
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle(Languages.getErrorTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();             
              }
              });
            ad.show();
        }
    };

}
