/*
 * Runs an image picker that first shows the gallery fragment and can push the pager fragment onto
 * the back stack. It serves as the ItemCheckedController for both fragments: it holds the ordered
 * checked list, enforces the count and size limits, and notifies observers after each change it
 * applies. Done returns the checked paths and a compress flag, and cancel or an empty selection
 * returns RESULT_CANCELED.
 */
package com.miui.miuibbs.ui;

import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ActionModeActivity;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.ui.utility.ItemCheckedController;
import com.miui.miuibbs.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends ActionModeActivity implements ItemCheckedController<ImageItem> {

    private static final String TAG = "ImagePickerActivity";

    /**
     * Compared against ImageItem.getSize() in whatever unit that method uses.
     */
    public static final int MAX_SIZE = 10;
    // Default max image count
    public static final int MAX_COUNT = 9;
    public static final String EXTRA_MAX_COUNT = "max_images";
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate.
     */
    private static int mMaxCount = 9;

    /**
     * Kept in check order and returned directly by getCheckedItemList, so callers see later
     * changes.
     */
    private ArrayList<ImageItem> mCheckedItems = new ArrayList<>();
    private List<DataSetObserver> mCheckedSetObservers = new ArrayList<>();


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, the limit falls back to MAX_COUNT.
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, MAX_COUNT);
        setPositiveButton(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                Fragment fragment = getFragmentManager().findFragmentById(R.id.content_pane);
                // Expects the fragment currently in the content pane to contain
                // checkbox_original_size. Checking "original size" means compress is false.
                CheckBox compressBox = (CheckBox)fragment.getView().findViewById(R.id.checkbox_original_size);
                boolean compress = !compressBox.isChecked();
                for (ImageItem imageItem : mCheckedItems) {
                    list.add(imageItem.getData());
                }
                // If nothing is checked, the caller gets RESULT_CANCELED even though Done was
                // pressed.
                if (list.size() > 0) {
                    Intent answer = new Intent().putStringArrayListExtra("image_list", list)
                            .putExtra("compress", compress);
                    // the later release's screens (business.*) read the picked ImageItems themselves
                    if (getCallingActivity() != null && getCallingActivity().getClassName().startsWith("com.miui.miuibbs.business.")) {
                        // This uses the same "image_list" key, so the parcelable items replace the
                        // string paths in the extras.
                        answer.putParcelableArrayListExtra("image_list", mCheckedItems);
                    }
                    setResult(RESULT_OK, answer);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        showGalleryView();
    }


    private int showGalleryView() {
        // Reuses a fragment the manager already holds under this tag, so it is not created twice.
        Fragment fragment = getFragmentManager().findFragmentByTag(ImageGalleryFragment.TAG);
        if (fragment == null) {
            fragment = new ImageGalleryFragment();
        }
        // commitAllowingStateLoss lets the swap go ahead even after state was saved. The returned
        // commit id is not used by onCreate.
        return getFragmentManager().beginTransaction()
                .replace(getContentPaneId(), fragment, ImageGalleryFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void showPagerView() {
        Fragment fragment = getFragmentManager().findFragmentByTag(ImagePagerFragment.TAG);
        if (fragment == null) {
            fragment = new ImagePagerFragment();
        }
        // Adding to the back stack makes Back return to the gallery.
        getFragmentManager().beginTransaction()
                .replace(getContentPaneId(), fragment, ImagePagerFragment.TAG)
                .addToBackStack(ImagePagerFragment.TAG)
                .commitAllowingStateLoss();
    }


    @Override
    public boolean isItemChecked(ImageItem item) {
        // Membership uses ImageItem.equals.
        return mCheckedItems.contains(item);
    }

    @Override
    public void onItemCheckedChange(ImageItem item, boolean isChecked) {
        // The count limit is checked before the size limit. With a limit of 9 and 9 checked, a
        // tenth check shows a toast and changes nothing, while unchecking is never blocked.
        if (isChecked && mCheckedItems.size() == mMaxCount) {
            UiUtil.showToast(this, getString(R.string.info_max_count, mMaxCount));
            return;
        }

        // Reject images larger than MAX_SIZE
        if (isChecked && item.getSize() > MAX_SIZE) {
            UiUtil.showToast(this, getString(R.string.info_max_size, MAX_SIZE));
            return;
        }

        if (isChecked) {
            mCheckedItems.add(item);
        } else {
            mCheckedItems.remove(item);
        }

        // Notify observers of the changed selection
        for (DataSetObserver observer : mCheckedSetObservers) {
            observer.onChanged();
        }
    }

    @Override
    public int getCheckedCount() {
        return mCheckedItems.size();
    }

    @Override
    public ArrayList<ImageItem> getCheckedItemList() {
        return mCheckedItems;
    }

    @Override
    public void addCheckedSetObserver(DataSetObserver observer) {
        mCheckedSetObservers.add(observer);
    }

    @Override
    public void removeCheckedSetObserver(DataSetObserver observer) {
        mCheckedSetObservers.remove(observer);
    }

    @Override
    public int getTotalCheckedImageSize() {
        int totalSize = 0;
        for(ImageItem item : mCheckedItems) {
            // Each size is multiplied by 1024 and summed as an int, so sizes 3 and 5 give 8192.
            totalSize += item.getSize() * 1024;
        }
        return totalSize;
    }
}
