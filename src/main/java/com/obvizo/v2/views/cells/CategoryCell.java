/*
 * A fixed-height list row for a category. Each of the three constructors inflates category_cell
 * into the superclass's cell_content group. Each also sets AbsListView layout params with full
 * width and a height read from the category_cell_height dimension, in pixels. The class has no
 * fields and no binding method, so any text or images come from the inflated layout or from other
 * code.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;

public class CategoryCell extends CommonCell
{
    /* Constructors
     ****************************************************************************************************/
    public CategoryCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

        // AbsListView.LayoutParams is the params type list and grid views use for their children.
        // The height is read through the application's resources rather than the context passed to
        // the constructor.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
    }

    public CategoryCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
    }

    public CategoryCell(Context context)
    {
        super(context);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
    }
}
