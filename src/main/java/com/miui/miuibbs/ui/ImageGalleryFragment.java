/*
 * Shows the images of the media store in a grid, loaded through a CursorLoader with the newest
 * first. The checked state lives in the host activity's ItemCheckedController, not here: a tap
 * flips an item there. The observer registered from onStart to onStop refreshes the title, the
 * preview button and the checkboxes when the checked set changes. Rows become ImageItems built
 * from the id, path and size columns. The preview button asks the host, which must also be an
 * ImagePickerActivity, to show its pager.
 */
package com.miui.miuibbs.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.ui.utility.ItemCheckedController;
import com.miui.miuibbs.util.ImageUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * Grid of the pictures in the media store, newest first. A tap checks or unchecks a picture
 * through the host controller; the preview button pages through the checked ones.
 */
public class ImageGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Used as the page name for the statistics calls in onResume and onPause.
     */
    public static final String TAG = ImageGalleryFragment.class.getSimpleName();

    private static final int IMAGE_LOADER_ID = 0;
    /**
     * Only these three columns are queried, and toImageItem reads each by name, so all three must
     * stay here.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };

    private ItemCheckedController<ImageItem> mCheckedController;
    /**
     * Created once in onCreate but registered only while the fragment is started, so a stopped
     * fragment gets no callbacks.
     */
    private DataSetObserver mCheckedSetObserver;
    private GalleryAdapter mAdapter;
    private View mPreviewButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ItemCheckedController.
        mCheckedController = (ItemCheckedController<ImageItem>) getActivity();
        // The adapter starts without a cursor and shows nothing until onLoadFinished hands it one.
        mAdapter = new GalleryAdapter(getActivity());
        mCheckedSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                updateByDataSet();
                // Rebinding the rows makes each checkbox read isItemChecked again.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        mPreviewButton = rootView.findViewById(android.R.id.button1);
        mPreviewButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it needs mPreviewButton, which exists only
        // after onCreateView.
        updateByDataSet();
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        getLoaderManager().initLoader(IMAGE_LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop; without that removal the controller would keep
        // calling into a stopped fragment.
        mCheckedController.addCheckedSetObserver(mCheckedSetObserver);
        // The pager may have changed the selection while this fragment was stopped.
        updateByDataSet();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCheckedController.removeCheckedSetObserver(mCheckedSetObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // recordPageStart here and recordPageEnd in onPause bracket each visible period.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    private void updateByDataSet() {
        int count = mCheckedController.getCheckedCount();
        // The title shows the checked count; the pager replaces it with the page number.
        getActivity().setTitle(getString(R.string.choose_hint, count));
        // The pager needs at least one checked picture.
        mPreviewButton.setEnabled(count > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem returns its cursor moved to this position, so toImageItem reads
        // that row.
        ImageItem item = toImageItem((Cursor) mAdapter.getItem(position));
        // Toggles the item: a checked item is reported as unchecked, and an unchecked one as
        // checked.
        mCheckedController.onItemCheckedChange(item, !mCheckedController.isItemChecked(item));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // Checked again so the pager never opens with nothing checked, even if a click
                // arrives before the button's enabled state is refreshed.
                if (mCheckedController.getCheckedCount() > 0) {
                    ((ImagePickerActivity) getActivity()).showPagerView();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, every image on external storage is listed, and DATE_ADDED DESC puts
        // the newest first.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor, whereas swapCursor would hand it back open.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.changeCursor(null);
    }

    private static ImageItem toImageItem(Cursor cursor) {
        // Column indexes are looked up by name on each call, so this works for any cursor that
        // carries the PROJECTION columns.
        return new ImageItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
    }

    private class GalleryAdapter extends CursorAdapter {

        public GalleryAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.image_gallery_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh ImageItem is built on each bind, and because items compare by path, the
            // controller recognises it as the one that was checked.
            ImageItem item = toImageItem(cursor);
            ImageUtils.loadImage((ImageView) view.findViewById(R.id.image_view), item.getData(),
                    R.drawable.loading_placeholder);
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(mCheckedController.isItemChecked(item));
        }
    }
}
