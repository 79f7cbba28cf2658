/*
 * Draws one animated equalizer bar as an ImageView whose ClipDrawable level steps through a list
 * of string values. The parent supplies the values through the four-argument constructor.
 * setColorColumn must run before any animation, because it installs the ClipDrawable that ShowAnim
 * casts and reads; through createColumn it also sizes the column and jumps straight to the first
 * value. startAnimation then plays each value in turn, wrapping to the start, until stopAnimation
 * sets isStop, which only takes effect when the running step ends.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;

import java.util.ArrayList;

public class EqualizatorColumnLayout extends ImageView {

    private int numberSquareCurrent;
    private int numberSquareTotal;
    private int squareMarginTop;
    private int squareDimenHeight;
    private int columnMargin;
    private int heightColumn;
    private int screenHeight;
    /**
     * Duration in milliseconds of each step from one value to the next.
     */
    int animationTime = 200;
    /**
     * Index into result of the next value to animate; goes back to 0 after the last one.
     */
    int countFromFile = 0;
    ArrayList<String> result;
    ArrayList<Integer> maxList;
    /**
     * Read only when a step ends, so stopping lets the current step finish first.
     */
    Boolean isStop = false;

    public EqualizatorColumnLayout(Context c) {
        super(c);
    }

    public EqualizatorColumnLayout(Context c, AttributeSet attributeSet) {
        super(c, attributeSet);
    }

    @SuppressLint("NewApi")
    public EqualizatorColumnLayout(Context c, AttributeSet attributeSet, int defStyle) {
        super(c, attributeSet, defStyle);
    }

    /**
     * Only constructor that fills result and screenHeight, which createColumn and animateNextValue
     * need; EqualizatorLayout builds its columns with it.
     */
    public EqualizatorColumnLayout(Context c, ArrayList<String> result, ArrayList<Integer> maxList) {
        super(c);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.result = result;
        this.maxList = maxList;
    }


    public int getCurrentNumberSquare() {
        return numberSquareCurrent;
    }


    public void createColumn() {

        // Calculate Column Height size
        heightColumn = screenHeight / 4;

        // Calculate Number of Square based on Square Margin and Height
        squareMarginTop = (int) getResources().getDimension(R.dimen.equalizator_square_margin_top);
        squareDimenHeight = (int) getResources().getDimension(R.dimen.equalizator_square_dimen_height);
        columnMargin = (int) getResources().getDimension(R.dimen.equalizator_column_margin);
        // Integer division drops any partial square. For example, a 1600px screen gives a 400px
        // column, and 30px squares with 10px gaps give 400 / 40 = 10 squares.
        numberSquareTotal = heightColumn / (squareDimenHeight + squareMarginTop);

        // Initialize Column with the first value
        // Throws NumberFormatException if the first entry is not an integer.
        initLayout(Integer.valueOf(result.get(0)));
    }

    public void setColorColumn(int color) {

        Drawable myIcon = getResources().getDrawable(R.drawable.equalizator_column);
        myIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Clipping vertically from the bottom means the drawable level, from 0 to 10000, sets how
        // much of the bar shows from the bottom up.
        this.setImageDrawable(new ClipDrawable(myIcon, Gravity.BOTTOM, ClipDrawable.VERTICAL));

        // Create Column depending on current height + square dimension
        createColumn();

    }
    @SuppressWarnings("deprecation")
    private void initLayout(int valueFromFile) {

        // Initiate Height and weight
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Set Margins to current Column
        params.setMargins(0, 0, columnMargin, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);

        // Set Scaling
        setScaleType(ImageView.ScaleType.MATRIX);

        setPadding(0, 0, 0, 0);

        // Launch Init Animation
        ShowAnim ani = new ShowAnim(this, valueFromFile);
        // Zero duration shows the first value at once, with no visible growth.
        ani.setDuration(0);
        ani.setInterpolator(new LinearInterpolator());
        ani.setFillAfter(true);
        ani.setStartOffset(0);
        startAnimation(ani);

    }

    public void startAnimation() {
        isStop = false;
        animateNextValue();
    }

    private void animateNextValue() {

        // A new ShowAnim per step reads its starting level from what the previous step left, so
        // consecutive values blend smoothly.
        ShowAnim ani = new ShowAnim(this, Integer.valueOf(result.get(countFromFile)));
        ani.setDuration(animationTime);
        ani.setInterpolator(new LinearInterpolator());
        ani.setFillAfter(true);
        ani.setStartOffset(0);
        startAnimation(ani);

        // Calculate Current Number of Square

        numberSquareCurrent = numberSquareTotal;
        ani.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation){
                // Move to the next value, looping back to the start
                countFromFile++;
                // Wrap-around: with four values the index runs 0, 1, 2, 3, 0, and so on.
                if(countFromFile == result.size()){
                    countFromFile = 0;
                }
                // Chaining from the end callback keeps one step running at a time. The index still
                // advances after a stop, so a restart continues from the following value.
                if(!isStop){
                    animateNextValue();
                }
            }


            @Override
            public void onAnimationStart(Animation animation){
            }

            @Override
            public void onAnimationRepeat(Animation animation){
            }
        });
    }

    public void stopAnimation() {
        isStop = true;
    }

    public class ShowAnim extends Animation {

        ImageView imageView;
        int targetedDrawableLevel;
        int initialDrawableLevel;

        public ShowAnim(ImageView imageView, int valueFromFile) {
            this.imageView = imageView;
            // Converts a value to a ClipDrawable level as value * 50. For example, 40 gives 2000,
            // which is 20% of the bar, and 200 gives the full 10000.
            this.targetedDrawableLevel = valueFromFile * 100 / 2;
            // Starts from the level currently shown, which is 0 before any step has run.
            this.initialDrawableLevel = ((ClipDrawable) imageView.getDrawable()).getLevel();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend: going from 1000 to 3000 at interpolatedTime 0.5 gives 1000 + 2000 *
            // 0.5 = 2000.
            int newLevel = (int) (initialDrawableLevel + (targetedDrawableLevel - initialDrawableLevel)
                                  * interpolatedTime);
            ((ClipDrawable) this.imageView.getDrawable()).setLevel(newLevel);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }

    public int getNumberSquareTotal() {
        return numberSquareTotal;
    }

    public int getHeightColumn() {
        return heightColumn;
    }


}
