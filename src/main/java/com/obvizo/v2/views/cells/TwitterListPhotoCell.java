/*
 * A list cell built on CommonCell: each constructor inflates the Twitter photo layout into the
 * cell_content view that the CommonCell constructor has already provided. The cell also holds a
 * TwitterSharerListener that reports the result of a tweet with an alert dialog.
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

public class TwitterListPhotoCell extends CommonCell{

	public TwitterListPhotoCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // findViewById only works here because super has already inflated the parent layout
        // containing cell_content.
        ViewGroup mContent = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_photo_cell, mContent, true); 
	}
	
	public TwitterListPhotoCell(Context context, AttributeSet attrs) {
		super(context, attrs);
        ViewGroup mContent = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_photo_cell, mContent, true); 
    }

	public TwitterListPhotoCell(Context context) {
        super(context);
        ViewGroup mContent = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_photo_cell, mContent, true); 
	}
	
	/**
	 * Each callback shows a dialog with a localized success or error title and an OK button that
	 * only dismisses it; the dialog is built on getContext(), so the cell must live in a context
	 * that can show dialogs, such as an Activity.
	 */
	TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener() {
		
		@Override
		public void tweetSuccessfull() {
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
		public void tweetError() {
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
