/*
 * Builds a bottom action sheet on BaseDialog. The content view, the list adapter and the item list
 * are created in createContentView during the superclass constructor. This constructor then seeds
 * the list with one highlighted confirm item. setItems replaces the list's contents in place and
 * refreshes the adapter, and a row tap dismisses the sheet before forwarding the tap to the
 * caller's listener.
 */
package com.sina.weibocamera.common.view.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibocamera.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of choices with an optional title and a cancel row. A tap on a choice closes the
 * sheet and reports the choice's position. Without setItems the sheet offers one confirm choice.
 */
public class ActionSheetDialog extends BaseDialog {

    public static class ActionSheetItem {
        public String title;
        /** 0 keeps the default text colour. */
        public int textColor;

        public ActionSheetItem() {
        }

        public ActionSheetItem(String title) {
            this.title = title;
        }
    }

    // Filled in createContentView, which runs before the field initializers would.
    private List<ActionSheetItem> mItems;
    private ArrayAdapter<ActionSheetItem> mAdapter;
    private TextView mTitle;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ActionSheetDialog(Context context) {
        super(context);
        ActionSheetItem confirm = new ActionSheetItem(context.getString(R.string.ok));
        confirm.textColor = ContextCompat.getColor(context, R.color.common_highlight);
        // mItems already exists here because BaseDialog's constructor called createContentView;
        // the confirm choice stays only until setItems clears the list.
        mItems.add(confirm);
    }

    @Override
    protected View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        mItems = new ArrayList<>();
        mTitle = (TextView) view.findViewById(R.id.action_sheet_title);
        ListView list = (ListView) view.findViewById(R.id.action_sheet_list);
        // The adapter wraps mItems itself, so setItems must change that list in place rather than
        // assign a new one.
        mAdapter = new ArrayAdapter<ActionSheetItem>(context, R.layout.item_action_sheet, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses ArrayAdapter's inflation of the row layout, whose root must be a TextView
                // for this cast to work.
                TextView text = (TextView) super.getView(position, convertView, parent);
                ActionSheetItem item = getItem(position);
                text.setText(item.title);
                // Only a non-zero textColor is applied to the row.
                if (item.textColor != 0) {
                    text.setTextColor(item.textColor);
                }
                return text;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, itemView, position, id) -> {
            // The sheet is dismissed before the listener runs; the listener receives the tapped
            // position within the current items.
            dismiss();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(parent, itemView, position, id);
            }
        });
        // The cancel row only dismisses the sheet and never reaches the item listener.
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    public ActionSheetDialog setTitle(String title, int color) {
        mTitle.setText(title);
        mTitle.setTextColor(color);
        // The title view becomes visible only once a title is set.
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setItems(ArrayList<ActionSheetItem> items) {
        // Clearing also drops the default confirm choice, so an empty list leaves a sheet with
        // only the cancel row.
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
        return this;
    }

    public ActionSheetDialog setItems(String[] titles) {
        ArrayList<ActionSheetItem> items = new ArrayList<>();
        for (String title : titles) {
            // Items built from plain titles keep the row layout's default text colour.
            items.add(new ActionSheetItem(title));
        }
        return setItems(items);
    }

    public ActionSheetDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
