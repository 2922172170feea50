/*
 * Keeps the upload settings as one flat list that grows and shrinks in place: checking an upload
 * type inserts its field rows after it, and unchecking removes them. Field rows are built once per
 * typeId and cached, and the same objects are inserted again each time, so text typed into them
 * survives a fold and an unfold. Each holder's text watcher writes edits straight into its bound
 * DocItem. getItems returns that same list, so a caller reads the current values from it. Layouts
 * and view ids are looked up by name through ResourceLookup.
 */
package com.rallarex.passportreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.passportreader.bean.DocItem;
import com.rallarex.passportreader.support.ResourceLookup;
import com.rallarex.passportreader.support.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upload settings: the HTTP row ("0") unfolds its URL row, the FTP row ("1") its IP, port, user,
 * password and remote-path rows, right after it and in that order. At most one of the two is
 * checked. The light-spot row ("2") is a switch. Field rows start from the stored preferences, and
 * their text is the row's value.
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.RowHolder> {

    private static final int TYPE_CHECK = 0;
    private static final int TYPE_FIELD = 1;
    private static final int TYPE_SWITCH = 2;

    public interface OnPositionChangedListener {
        void onPositionChanged(int index);
    }

    private Context context;
    private List<DocItem> items;
    /**
     * Cached field rows per parent typeId, built on the first unfold. unfold's identity check and
     * fold's removeAll both depend on getting back these exact objects.
     */
    private Map<String, List<DocItem>> fieldRows = new HashMap<>();
    private OnPositionChangedListener positionListener;
    private ResourceLookup resources;

    public UploadAdapter(Context context, List<DocItem> items) {
        this.context = context;
        this.items = items;
        resources = ResourceLookup.getInstance(context);
    }

    public List<DocItem> getItems() {
        return items;
    }

    public void setPositionListener(OnPositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Unfolds the rows of the given top-level row and reports the index of its last row.
     */
    public int indexOfType(DocItem node) {
        int index = unfold(node);
        if (positionListener != null) {
            positionListener.onPositionChanged(index);
        }
        return index;
    }

    private int unfold(DocItem node) {
        // node must already be in items. If it is not, indexOf gives -1 and the rows are inserted
        // at the top.
        int index = items.indexOf(node);
        List<DocItem> rows = getFieldRows(node);
        // Rows are inserted only when the next row is not already this node's first field row,
        // compared by identity, so a second unfold adds nothing. Example: FTP at index 1 inserts
        // its five rows at 2 to 6 and returns 6.
        if (index + 1 >= items.size() || items.get(index + 1) != rows.get(0)) {
            items.addAll(index + 1, rows);
            notifyDataSetChanged();
        }
        return index + rows.size();
    }

    private void fold(DocItem node) {
        // DocItem does not override equals, so removeAll takes out only these exact row objects.
        // The list is refreshed only when something was removed.
        if (fieldRows.containsKey(node.getTypeId()) && items.removeAll(fieldRows.get(node.getTypeId()))) {
            notifyDataSetChanged();
        }
    }

    private List<DocItem> getFieldRows(DocItem node) {
        List<DocItem> rows = fieldRows.get(node.getTypeId());
        if (rows == null) {
            rows = new ArrayList<>();
            // Any typeId other than "0" gets the five FTP rows.
            if ("0".equals(node.getTypeId())) {
                rows.add(newField(node, "url", SharedPrefs.getString(context, "defaultHttpURL", "")));
            } else {
                rows.add(newField(node, "ip", SharedPrefs.getString(context, "ftp_ip", "")));
                int port = SharedPrefs.getInt(context, "ftp_port", -1);
                // -1 is the default when no port is saved, and it is shown as 21. Any other stored
                // number is shown as it is.
                rows.add(newField(node, "port", String.valueOf(port == -1 ? 21 : port)));
                rows.add(newField(node, "username", SharedPrefs.getString(context, "ftp_username", "")));
                rows.add(newField(node, "password", SharedPrefs.getString(context, "ftp_password", "")));
                rows.add(newField(node, "remote_path", SharedPrefs.getString(context, "ftp_remotePath", "")));
            }
            fieldRows.put(node.getTypeId(), rows);
        }
        return rows;
    }

    private DocItem newField(DocItem node, String hintName, String value) {
        DocItem item = new DocItem();
        // A field's typeId is the parent id, an underscore and the hint name, e.g. "1_port". Its
        // title and hint are the string resource looked up by that same name.
        item.setTypeId(node.getTypeId() + "_" + hintName);
        item.setLevel(1);
        item.setParentId(node.getTypeId());
        item.setTitle(resources.getStringRes(hintName));
        item.setHint(item.getTitle());
        item.setValue(value);
        item.setNode(node);
        return item;
    }

    private void onUploadTypeChecked(DocItem node, boolean checked) {
        node.setChecked(checked);
        if (!checked) {
            fold(node);
            return;
        }
        // Iterates over a copy because fold removes rows from items during the loop. Only the
        // other top-level "0" and "1" rows are unchecked, so HTTP and FTP exclude each other while
        // the switch row keeps its state.
        for (DocItem other : new ArrayList<>(items)) {
            if (other != node && other.getLevel() == 0 && ("0".equals(other.getTypeId()) || "1".equals(other.getTypeId()))) {
                other.setChecked(false);
                fold(other);
            }
        }
        // Unfolds after the other rows have folded, so the index reported to the listener already
        // accounts for the removed rows.
        indexOfType(node);
    }

    @Override
    public int getItemViewType(int position) {
        DocItem item = items.get(position);
        // Any row with a level above 0 is a field row. Among top-level rows only typeId "2" is a
        // switch, and every other one is a check row.
        if (item.getLevel() > 0) {
            return TYPE_FIELD;
        }
        return "2".equals(item.getTypeId()) ? TYPE_SWITCH : TYPE_CHECK;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == TYPE_FIELD ? "item_upload_field"
                : viewType == TYPE_SWITCH ? "item_upload_switch" : "item_upload_check";
        View view = LayoutInflater.from(parent.getContext()).inflate(resources.getLayoutRes(layout), parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final DocItem item = items.get(position);
        holder.item = item;
        if (holder.input != null) {
            holder.input.setHint(item.getHint());
            // holder.item is set before setText, so the watcher that setText triggers writes this
            // row's value back to this row and not to the row bound before.
            holder.input.setText(item.getValue());
            return;
        }
        holder.title.setText(item.getTitle());
        // The old listener is cleared first, so that restoring a recycled toggle's state does not
        // fire the handler of the row it showed before.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(item.isChecked());
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch row only records its state. The HTTP and FTP rows also fold, unfold
                // and uncheck each other.
                if ("2".equals(item.getTypeId())) {
                    item.setChecked(isChecked);
                } else {
                    onUploadTypeChecked(item, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        DocItem item;
        TextView title;
        CompoundButton toggle;
        EditText input;

        public RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(resources.getIdRes("tv_upload_title"));
            toggle = (CompoundButton) view.findViewById(resources.getIdRes("cb_upload"));
            input = (EditText) view.findViewById(resources.getIdRes("et_upload_value"));
            if (input != null) {
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // item is null until the holder's first bind.
                        if (item != null) {
                            item.setValue(s.toString());
                        }
                    }
                });
            }
        }
    }
}
