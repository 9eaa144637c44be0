/*
 * Shows a rating as five star images, each full, half or empty. setRating checks every star
 * against the same rating, and in the layout editor preview the stars show a rating of 3.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evrovan.nearbylive.R;

public class RatingView extends LinearLayout {

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.rating_stars, this);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        if (isInEditMode()) {
            // Preview result: three full stars and two empty ones.
            setRating(3);
        }
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RatingView(Context context) {
        super(context);
        init();
    }

    /**
     * Any double is accepted: a rating of 5 or more fills all five stars, and a rating below 0.5
     * leaves them all empty.
     */
    public void setRating(double rating) {
        setStarDrawable(star1, 1, rating);
        setStarDrawable(star2, 2, rating);
        setStarDrawable(star3, 3, rating);
        setStarDrawable(star4, 4, rating);
        setStarDrawable(star5, 5, rating);
    }

    private void setStarDrawable(ImageView star, double position, double rating) {
        // A star is full once the rating reaches its position, half when the rating is within half
        // a point below it, and empty otherwise. Example for 3.7: stars 1 to 3 are full, star 4 is
        // half because 3.7 >= 3.5, and star 5 is empty because 3.7 < 4.5. For 2.4, star 3 is empty
        // because 2.4 < 2.5.
        if (rating >= position) {
            star.setImageDrawable(getFullStar());
        } else if (rating >= (position - 0.5)) {
            star.setImageDrawable(getHalfStar());
        } else {
            star.setImageDrawable(getEmptyStar());
        }
    }

    /**
     * The drawable is fetched on every call rather than kept in a field.
     */
    private Drawable getFullStar() {
        return ContextCompat.getDrawable(getContext(), R.drawable.star_full);
    }

    private Drawable getHalfStar() {
        return ContextCompat.getDrawable(getContext(), R.drawable.star_half);
    }

    private Drawable getEmptyStar() {
        return ContextCompat.getDrawable(getContext(), R.drawable.star_empty);
    }
}
