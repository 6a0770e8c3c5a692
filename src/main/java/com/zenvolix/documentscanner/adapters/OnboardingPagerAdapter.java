/*
 * Supplies a ViewPager2 or RecyclerView with a fixed set of onboarding pages, each built from the
 * same layout and filled with one title and one description string resource. The page count and
 * the text for each position both come from two static arrays that are read by index, so the
 * arrays must stay in step.
 */
package com.zenvolix.documentscanner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvolix.documentscanner.R;

/**
 * The three onboarding pages, each a title and a description.
 */
public class OnboardingPagerAdapter extends RecyclerView.Adapter<OnboardingPagerAdapter.PageViewHolder> {

    /**
     * Parallel arrays of string resource ids: index i of TITLES pairs with index i of DESCRIPTIONS
     * to form page i, so adding a page means adding to both at the same position.
     */
    private static final int[] TITLES = {
            R.string.onboarding_title_1, R.string.onboarding_title_2, R.string.onboarding_title_3};
    private static final int[] DESCRIPTIONS = {
            R.string.onboarding_desc_1, R.string.onboarding_desc_2, R.string.onboarding_desc_3};

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToParent false because the RecyclerView attaches item
        // views itself; passing parent still lets the layout's root parameters be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, and both arrays are indexed with it, so a
        // DESCRIPTIONS array shorter than TITLES would throw ArrayIndexOutOfBoundsException on the
        // last page.
        holder.titleText.setText(TITLES[position]);
        holder.descriptionText.setText(DESCRIPTIONS[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from TITLES alone; with three entries the pager shows positions 0, 1 and
        // 2.
        return TITLES.length;
    }

    /**
     * Caches the two text views once per inflated page so binding a position only sets text and
     * does no further view lookups.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleText);
            descriptionText = itemView.findViewById(R.id.descriptionText);
        }
    }
}
