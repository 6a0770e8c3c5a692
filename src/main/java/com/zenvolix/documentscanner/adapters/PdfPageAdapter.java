/*
 * Shows a list of already rendered page bitmaps, one row per bitmap, in a RecyclerView. A caller
 * hands in the full set through setPages, which replaces the adapter's own list and redraws every
 * row; binding then just puts the bitmap for a position into that row's image view.
 */
package com.zenvolix.documentscanner.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvolix.documentscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per rendered PDF page.
 */
public class PdfPageAdapter extends RecyclerView.Adapter<PdfPageAdapter.PageViewHolder> {

    /**
     * Owned list that the adapter reads from; callers change it only through setPages, so the
     * caller's list object is never held.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * Copies the entries of newPages into the adapter's list, so later changes to the caller's
     * list do not reach the adapter, while the Bitmap objects themselves are shared. A null
     * argument makes addAll throw after the old pages are already cleared.
     */
    public void setPages(List<Bitmap> newPages) {
        pages.clear();
        pages.addAll(newPages);
        // A full data-set notification rebinds every visible row, because the old and new lists
        // are not compared item by item.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // The bitmap is set as given; any scaling to the row's width is left to the item layout's
        // ImageView settings.
        holder.pdfPageImageView.setImageBitmap(pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView pdfPageImageView;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            pdfPageImageView = itemView.findViewById(R.id.pdfPageImageView);
        }
    }
}
