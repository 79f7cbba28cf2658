/*
 * Builds a row of EqualizatorColumnLayout bars from a text asset and drives them together.
 * Construction reads the file, splits it into rows of '/'-separated values, and records each row's
 * maximum. It then transposes the rows into per-column lists and creates as many columns as fit
 * the screen width. Callers must call setColorEqualizator, which gives each column its drawable
 * and first level, before start. stop only flags each column, and each halts after its current
 * step.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EqualizatorLayout extends LinearLayout {

    private int nColumn;
    private int screenWidth;
    /**
     * Guards init so the columns are built once; createEqualizator also sets it when called
     * directly.
     */
    boolean isEqualizatorSet = false;
    private Context c;
    private ArrayList<ArrayList<String>> result;
    ArrayList<Integer> maxList;


    /**
     * Asset read through AssetManager: each line is one time step, and '/' separates the column
     * values.
     */
    private String fileNameTxt = "equalizatordata.txt";

    public EqualizatorLayout(Context c) {
        super(c);
        init(c);
    }

    public EqualizatorLayout(Context c, AttributeSet attributeSet) {
        super(c, attributeSet);
        init(c);
    }

    @SuppressLint("NewApi")
    public EqualizatorLayout(Context c, AttributeSet attributeSet, int defStyle) {
        super(c, attributeSet, defStyle);
        init(c);
    }

    private void init(Context c) {
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.c = c;
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Read Text File line by line
        String text = readFromFile();
        result = getArrayFromFile(text);
        // Runs while result still holds file rows, so each entry is the maximum of one row (one
        // time step), not of one column.
        maxList = getMaxList();
        // Transpose: afterwards result.get(i) is the value sequence for column i.
        result = getArrayForColumn(result);

        // Create EqualizatorColumnLayout from list (content of the file)

        if (!isEqualizatorSet) {
            isEqualizatorSet = true;
            createEqualizator();
        }

    }

    public int getNumberColumn() {
        return nColumn;
    }

    public void createEqualizator() {

        // Calculate the number of column needed to fill the screen in function
        // of
        // the screen size
        int columnMargin = (int) getResources().getDimension(R.dimen.equalizator_column_margin);
        int squareDimenWidth = (int) getResources().getDimension(R.dimen.equalizator_square_dimen_width);
        // Example: a 1080px width, 20px squares and 10px margins give (1080 - 10) / 30 + 1 = 35 +
        // 1 = 36 columns. result must hold at least that many columns, or result.get(i) below
        // throws.
        nColumn = (screenWidth - columnMargin) / (squareDimenWidth + columnMargin) + 1;

        removeAllViews();

        // The weight sum equals the column count, and initLayout gives each column weight 1, so
        // the columns share the width equally.
        setWeightSum(nColumn);
        // Create EqualizatorColumnLayout and add to EqualizatorLayout
        for (int i = 0; i < nColumn; i++) {
            EqualizatorColumnLayout column = new EqualizatorColumnLayout(c, result.get(i), maxList);

            addView(column, i);
        }

        isEqualizatorSet = true;

    }

    public void setColorEqualizator(int color) {

        // Change color for every column in the layout
        for (int i = 0; i < nColumn; i++) {

            // Assumes the children are exactly the columns added by createEqualizator, in order.
            EqualizatorColumnLayout column = (EqualizatorColumnLayout) getChildAt(i);
            column.setColorColumn(color);

        }
    }

    public void startAnimationFromFile() {
        for (int i = 0; i < nColumn; i++) {
            EqualizatorColumnLayout column = (EqualizatorColumnLayout) getChildAt(i);
            column.startAnimation();
        }
    }


    private ArrayList<ArrayList<String>> getArrayFromFile(String text) {
        // The regex splits on line feeds. String.split drops trailing empty strings, so a final
        // newline adds no empty row.
        String delim = "\\n";
        ArrayList<ArrayList<String>> resultFinal = new ArrayList<ArrayList<String>>();
        String[] result = text.split(delim);
        for (int i = 0; i < result.length; i++) {
            delim = "/";
            // Each line becomes one row list; for example, "3/7/5" gives [3, 7, 5].
            String[] row = result[i].split(delim);
            ArrayList<String> row2 = new ArrayList<String>();
            for (int j = 0; j < row.length; j++) {
                row2.add(row[j]);
            }
            resultFinal.add(row2);
        }
        return resultFinal;
    }

    private ArrayList<ArrayList<String>> getArrayForColumn(ArrayList<ArrayList<String>> result) {
        ArrayList<ArrayList<String>> resultFinal = new ArrayList<ArrayList<String>>();
        // The column count comes from the first row, and every later row needs at least that many
        // values or get(i) throws. Example: rows [1,2], [3,4], [5,6] become columns [1,3,5] and
        // [2,4,6].
        for (int i = 0; i < result.get(0).size(); i++) {
            ArrayList<String> column = new ArrayList<String>();
            for (int j = 0; j < result.size(); j++) {
                column.add(result.get(j).get(i));
            }
            resultFinal.add(column);
        }
        return resultFinal;
    }

    private ArrayList<Integer> getMaxList() {
        ArrayList<Integer> maxList = new ArrayList<Integer>();
        for (int i = 0; i < result.size(); i++) {
            int max = 0;
            for (int j = 0; j < result.get(i).size(); j++) {
                // The maximum starts at 0, so a row of only negative values yields 0; text that is
                // not an integer throws NumberFormatException.
                if (Integer.valueOf(result.get(i).get(j)) > max) {
                    max = Integer.valueOf(result.get(i).get(j));
                }
            }
            maxList.add(max);
        }
        return maxList;
    }

    private String readFromFile() {
        InputStream inputStream = null;
        try {
            inputStream = c.getAssets().open(fileNameTxt);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        System.out.println(inputStream);
        // Copies the stream byte by byte; toString decodes the bytes with the platform default
        // charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    private void resetFromFile() {
        for (int i = 0; i < nColumn; i++) {
            EqualizatorColumnLayout column = (EqualizatorColumnLayout) getChildAt(i);
            column.stopAnimation();
        }
    }

    public void start() {
        startAnimationFromFile();

    }

    /**
     * Only sets each column's stop flag; with fillAfter, the bars stay at their last drawn level.
     */
    public void stop() {
        resetFromFile();
    }


}
