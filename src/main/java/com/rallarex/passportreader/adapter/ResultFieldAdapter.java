/*
 * Shows a list of editable result fields, one EditText for each entry of hints, each filled from
 * the matching entry of fieldValues. Layouts and view ids are looked up by name through a
 * ResourceLookup that the constructor stores in a static field, which the static ResultViewHolder
 * also reads, so an adapter must exist before any holder is made. Edits are written back into the
 * fieldValues array the caller passed in, and the caller reads the edited values from that same
 * array.
 */
package com.rallarex.passportreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallarex.passportreader.support.ResourceLookup;

public class ResultFieldAdapter extends RecyclerView.Adapter {

    /**
     * Static so the static holder class can reach it; each new adapter replaces the instance.
     */
    private static ResourceLookup resources;
    private Context context;
    private String[] fieldValues;
    private String[] hints;

    public ResultFieldAdapter(Context context, String[] hints, String[] fieldValues) {
        this.context = context;
        this.fieldValues = fieldValues;
        this.hints = hints;
        resources = ResourceLookup.getInstance(context);
    }

    public ResultViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resources.
                getLayoutRes("adapter_show_result"), parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createResultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        this.bindResultViewHolder(resultViewHolder, position);
    }

    public void bindResultViewHolder(ResultViewHolder holder, final int position) {
        holder.input.setText(fieldValues[position]);
        holder.input.setHint(hints[position]);
        holder.input.addTextChangedListener(new FieldWatcher(holder));
    }

    @Override
    public int getItemCount() {
        // The count comes from hints, so fieldValues must be at least as long or binding throws
        // ArrayIndexOutOfBoundsException.
        return hints.length;
    }

    class FieldWatcher implements TextWatcher {

        private ResultViewHolder holder;

        public FieldWatcher(ResultViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The position is read when the edit happens rather than taken from bind time, so the
            // text is stored in the slot the row currently shows.
            int position = holder.getAdapterPosition();
            fieldValues[position] = holder.input.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        EditText input;

        public ResultViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(resources.getIdRes("iv_adapter_show_icon"));
            input = (EditText) view.findViewById(resources.getIdRes("et_adapter_show_result"));
        }
    }
}
