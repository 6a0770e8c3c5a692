/*
 * Binds saved Document entries to rows of the item_document layout for a RecyclerView. The adapter
 * keeps its own copy of the list, replaced as a whole by setDocuments, which refreshes every row.
 * Each bind fills the name, the date, the formatted size and a thumbnail decoded from the
 * document's thumbnail path, or the placeholder. It also attaches the three callbacks from the
 * constructor to the row, the share icon and the delete icon. The view holder finds its child
 * views once, so binding only sets values.
 */
package com.zenvolix.documentscanner.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.models.Document;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Rows of saved documents: thumbnail, name, date and size, with share and delete icons.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    /**
     * The adapter's own list; clearing or changing the caller's list later does not affect the
     * rows shown.
     */
    private final List<Document> documents = new ArrayList<>();
    private final Consumer<Document> onOpen;
    private final Consumer<Document> onShare;
    private final Consumer<Document> onDelete;

    public DocumentAdapter(Consumer<Document> onOpen, Consumer<Document> onShare, Consumer<Document> onDelete) {
        this.onOpen = onOpen;
        this.onShare = onShare;
        this.onDelete = onDelete;
    }

    public void setDocuments(List<Document> newDocuments) {
        documents.clear();
        // A null list leaves the adapter empty instead of failing.
        if (newDocuments != null) {
            documents.addAll(newDocuments);
        }
        // The whole list is replaced, so every row is rebound without per-item change events.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        holder.tvFileName.setText(document.getName());
        // Medium-style date and short-style time in the device locale.
        holder.tvFileDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(document.getCreatedDate()));
        holder.tvFileSize.setText(Formatter.formatShortFileSize(holder.itemView.getContext(), document.getSize()));
        // The thumbnail is decoded on the main thread at each bind. A missing path or a failed
        // decode both lead to the placeholder.
        Bitmap thumbnail = document.getThumbnailPath() != null ? BitmapFactory.decodeFile(document.getThumbnailPath()) : null;
        if (thumbnail != null) {
            holder.ivThumbnail.setImageBitmap(thumbnail);
        } else {
            // The placeholder must be set explicitly, because a recycled holder would otherwise
            // still show the previous row's thumbnail.
            holder.ivThumbnail.setImageResource(R.drawable.ic_image_placeholder);
        }
        // Listeners are set again at each bind, so a recycled row acts on the document now bound
        // to it, not the one it showed before.
        holder.itemView.setOnClickListener(v -> onOpen.accept(document));
        holder.ivShare.setOnClickListener(v -> onShare.accept(document));
        holder.ivDelete.setOnClickListener(v -> onDelete.accept(document));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public static class DocumentViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivThumbnail;
        public final TextView tvFileName;
        public final TextView tvFileDate;
        public final TextView tvFileSize;
        public final ImageView ivShare;
        public final ImageView ivDelete;

        /**
         * The child views are found once here, so onBindViewHolder never searches the row's view
         * tree.
         */
        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileDate = itemView.findViewById(R.id.tv_file_date);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            ivShare = itemView.findViewById(R.id.iv_share);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
