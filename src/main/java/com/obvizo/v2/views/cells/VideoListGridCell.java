/*
 * Inflates the video_grid_cell layout into the mContent container inherited from CommonCell in
 * each of its three constructors, with no setup or data binding of its own.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.lifeinsideuk2.R;

public class VideoListGridCell extends CommonCell {
	
	public VideoListGridCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_grid_cell, mContent, true);
	}

	public VideoListGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.video_grid_cell, mContent, true);
	}

	public VideoListGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_grid_cell, mContent, true);
	}

}
