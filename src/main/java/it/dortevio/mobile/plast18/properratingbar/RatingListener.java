/*
 * Callback interface whose one method receives the ProperRatingBar on which a rate was picked.
 */
package it.dortevio.mobile.plast18.properratingbar;

public interface RatingListener {
    void onRatePicked(ProperRatingBar ratingBar);
}
