/*
 * Binds DocType entries to RecyclerView rows, each a centered TextView showing the name. The
 * adapter keeps one selected index and paints that row orange with black text, and every other row
 * white on transparent. Clicks go to the listener with the row's current position, and the caller
 * decides what selection means. setSelectedPosition does not notify the RecyclerView, so a new
 * highlight shows only once the rows are bound again.
 */
package com.rallarex.passportreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarex.passportreader.greendao.entity.DocType;

import java.util.List;

/**
 * The camera screen's list of stored document types, one name per row; the selected row stands
 * out.
 */
public class DocTypeAdapter extends RecyclerView.Adapter<DocTypeAdapter.NameHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<DocType> docTypes;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 matches no position, so no row is highlighted until a real index is set.
     */
    private int selectedPosition = -1;

    public DocTypeAdapter(Context context, List<DocType> docTypes) {
        this.context = context;
        this.docTypes = docTypes;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        name.setGravity(Gravity.CENTER);
        // These paddings are raw pixels, not density-scaled units.
        name.setPadding(8, 24, 8, 24);
        return new NameHolder(name);
    }

    @Override
    public void onBindViewHolder(final NameHolder holder, int position) {
        holder.name.setText(docTypes.get(position).getName());
        boolean selected = position == selectedPosition;
        holder.name.setTextColor(selected ? Color.BLACK : Color.WHITE);
        holder.name.setBackgroundColor(selected ? Color.rgb(243, 153, 18) : Color.TRANSPARENT);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays right after rows move. It can be RecyclerView.NO_POSITION while the
                    // row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return docTypes.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        TextView name;

        NameHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
