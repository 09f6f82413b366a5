/*
 * Presents a spinner-like picker: a text view shows the current choice, and clicking anywhere on
 * this frame opens a bottom-anchored, full-width dialog listing the adapter's items. Picking an
 * item records its position, updates the checked row and the shown text, closes the dialog, then
 * forwards the pick to the registered OnItemSelectedListener. A data-set observer re-renders the
 * shown text whenever the adapter reports a change. The mutable selected position is the shared
 * state, and setAdapter has to be called before getSelectedItem.
 */
package com.miui.miuibbs.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

public class Spinner extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Dialog mSpinnerDialog;
    private TextView mSpinnerView;
    private ListView mSpinnerListView;
    private ArrayAdapter mAdapter;
    /**
     * Index into mAdapter of the shown choice; it starts at 0 and is only moved by setSelection or
     * reset by the observer.
     */
    private int mSelectedPosition;
    private AdapterView.OnItemSelectedListener mListener;
    private DataSetObserver mDataSetObserver;

    /**
     * @param context the context
     */
    public Spinner(Context context) {
        super(context);
        init();
    }

    /**
     * @param context the context
     * @param attrs the attribute of the spinner view
     */
    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context the context
     * @param attrs the attribute of the spinner view
     * @param defStyle the default style applied to the spinner view
     */
    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bbs_spinner, this);
        mSpinnerView = UiUtil.findTextViewById(view, R.id.bbs_spinner_view);
        mSpinnerView.setGravity(Gravity.CENTER_VERTICAL);

        mSpinnerDialog = new Dialog(getContext(), R.style.Dialog);
        mSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View listView = LayoutInflater.from(getContext()).inflate(R.layout.bbs_spinner_list, null);

        final Window dialogWindow = mSpinnerDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AlertDialogStyle);

        int padding = (int)getResources().getDimension(R.dimen.dialog_padding);
        dialogWindow.getDecorView().setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        mSpinnerDialog.setContentView(listView);

        mSpinnerListView = (ListView)UiUtil.findViewById(listView, R.id.bbs_spinner_listview);
        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Registered on the whole frame, so a tap on any part of the spinner opens the dialog, not
        // only a tap on the text.
        setOnClickListener(this);
        mSpinnerListView.setOnItemClickListener(this);
        mSelectedPosition = 0;
        // Keeps the shown text in step with the adapter: on a change it re-reads the label at the
        // selected position, and on invalidation it clears the text so the hint shows.
        mDataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                if ((mAdapter == null) || (mAdapter.getCount() == 0)) {
                    return;
                }
                // A shrunken list falls back to the first item: with 5 items and position 4,
                // shrinking to 3 items makes the position 0.
                if (mSelectedPosition >= mAdapter.getCount()) {
                    mSelectedPosition = 0;
                }
                // The label is taken from a fresh item view built by the adapter, so its item
                // layout must be a TextView or this cast fails.
                TextView mView = (TextView)mAdapter.getView(mSelectedPosition, null, mSpinnerListView);
                mSpinnerView.setText(mView.getText());
            }

            @Override
            public void onInvalidated() {
                mSpinnerView.setText(null);
            }
        };
    }

    /**
     * Set Adapter to the Spinner
     * @param adapter the adapter of the spinner, which should be ArrayAdapter
     */
    public void setAdapter(ArrayAdapter adapter) {
        mAdapter = adapter;
        // Registering the observer before attaching the list means later notifyDataSetChanged
        // calls also refresh the shown text.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mSpinnerListView.setAdapter(mAdapter);
    }

    /**
     * The prompt the spinner shows while it has no text.
     */
    public void setTitleText(int resId) {
        mSpinnerView.setHint(resId);
    }

    /**
     * The text shown until an item is selected.
     */
    public void setDefaultSelectedText(int resId) {
        mSpinnerView.setText(resId);
    }

    public void setDefaultSelectedText(CharSequence text) {
        mSpinnerView.setText(text);
    }

    /**
     * Shows fixed text, for a spinner without an adapter.
     */
    public void setSpinnerContent(String content) {
        mSpinnerView.setText(content);
    }

    public void setTextSizeInsp(int size) {
        mSpinnerView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(int colorId) {
        mSpinnerView.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Get the current selected item
     * @return current selected item
     */
    public Object getSelectedItem() {
        // Requires setAdapter to have been called first, since mAdapter is read without a null
        // check.
        return mAdapter.getItem(mSelectedPosition);
    }

    /**
     * Set spinner selection
     * @param id position id
     */
    public void setSelection(int id) {
        if (mAdapter == null) {
            return;
        }
        // Out-of-range ids are ignored and leave the selection unchanged: with 3 items, ids 0 to 2
        // are accepted and 3 or -1 do nothing.
        if ((id < 0) || (id >= mAdapter.getCount())) {
            return;
        }
        // The old row is unchecked before the new one is checked so the list never shows two
        // checked rows.
        mSpinnerListView.setItemChecked(mSelectedPosition, false);
        mSpinnerListView.setItemChecked(id, true);

        mSelectedPosition = id;
        TextView mView = (TextView)mAdapter.getView(mSelectedPosition, null, mSpinnerListView);
        mSpinnerView.setText(mView.getText());
    }

    /**
     * Get current selected item ID
     * @return selected item position id
     */
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onClick(View v) {
        mSpinnerDialog.show();
    }

    /**
     * Set OnItemSelectedListener
     * @param listener the OnItemSelectedListener
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through setSelection so the text and check state update before the dialog closes
        // and the listener is told.
        setSelection(position);
        mSpinnerDialog.dismiss();
        if (mListener != null) {
            mListener.onItemSelected(parent, view, position, id);
        }
    }
}
