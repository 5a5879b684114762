/*
 * Shows one launcher page as a grid. onStart picks this page's entries out of the shared static
 * LauncherActivity.items and turns each one's column and row into a slot index. It then sorts by
 * that index and lays the entries into a slot list, with blanks for empty slots, which it hands to
 * an ItemAdapter. The column count follows the screen orientation, the page image comes from
 * LauncherActivity.wallPaperPaths, and the grid scrolls back to the slot Utils last saved.
 * pageNumber is read but never set here, so it must hold the page before onStart runs.
 */
package com.lorritor.sec.novalauncher;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GridFragment extends Fragment {

    /**
     * This page's entries, rebuilt from LauncherActivity.items on every onStart.
     */
    ArrayList<LauncherItem> items = new ArrayList<>();

    /**
     * Slot list with one entry per grid cell up to the highest position; the adapter renders this
     * same list object.
     */
    ArrayList<LauncherItem> gridItems = new ArrayList<>();
    public int pageNumber;
    RecyclerView recyclerView;
    ImageView gridImage;
    public ItemAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    View rootView;
    int gridOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Fresh lists on each start keep a fragment that returns to the foreground from adding
            // its entries twice.
            items = new ArrayList<>();
            gridItems = new ArrayList<>();

            recyclerView = rootView.findViewById(R.id.recycler_view);
            gridImage = rootView.findViewById(R.id.linear_grid);
            for (int x = 0; x < LauncherActivity.items.size(); x++) {
                if (LauncherActivity.items.get(x).getPageNumber() == pageNumber) {
                    items.add(LauncherActivity.items.get(x));
                }
            }
            // items without a page are shown on the first page
            if (pageNumber == 1) {
                for (int z = 0; z < LauncherActivity.items.size(); z++) {
                    if (LauncherActivity.items.get(z).getPageNumber() == 0) {
                        items.add(LauncherActivity.items.get(z));
                    }
                }
            }

            // Order matters: positions must exist before sorting, and fillGridSlots reads the
            // highest position off the end of the sorted list.
            assignGridPositions();
            Collections.sort(items, new ItemComparator());
            fillGridSlots();

            // A stored column count of 0 falls back to one column, since GridLayoutManager needs a
            // span count of at least 1.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (LauncherActivity.portraitColumns != 0)
                    layoutManager = new GridLayoutManager(getContext(), LauncherActivity.portraitColumns);
                else
                    layoutManager = new GridLayoutManager(getContext(), 1);
            } else {
                if (LauncherActivity.landscapeColumns != 0)
                    layoutManager = new GridLayoutManager(getContext(), LauncherActivity.landscapeColumns);
                else
                    layoutManager = new GridLayoutManager(getContext(), 1);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // A page with no image path, or whose file is gone, shows the default drawable.
            String imagePath = LauncherActivity.wallPaperPaths.get(pageNumber);
            loadImage(imagePath);

            adapter = new ItemAdapter(getActivity(), gridItems);
            recyclerView.setAdapter(adapter);

            // Restores the slot saved when an item was last tapped; with nothing saved this is 0,
            // the top.
            layoutManager.scrollToPosition(Utils.loadPosition(getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage(String imagePath) {
        try {
            if (imagePath != null && !imagePath.isEmpty()) {
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    showBitmap(imgFile.getPath());
                } else {
                    imgFile = new File(imagePath);
                    if (imgFile.exists()) {
                        showBitmap(imgFile.getPath());
                    } else {
                        gridImage.setImageDrawable(getResources().getDrawable(R.drawable.greypowered));
                    }
                }
            } else {
                gridImage.setImageDrawable(getResources().getDrawable(R.drawable.greypowered));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showBitmap(String path) {
        try {
            File f = new File(path);
            Bitmap myBitmap;

            // decodeFile returns null rather than throwing when the file cannot be decoded, which
            // selects the URI fallback below.
            myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (myBitmap != null) {
                // Bitmap can load
                gridImage.setImageBitmap(myBitmap);
            } else {
                // Bitmap cannot load
                Uri imageUri = Uri.fromFile(f);
                gridImage.setImageURI(imageUri);
            }
        } catch (Exception e) {
            DebugLog.log("Crashed "+e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds one slot per index from 0 to the highest position, each holding the first item at
     * that index or a blank, then fills blanks in order with items that had no column and row.
     * Example: A at 0, B at 3 and unplaced U1, U2 give [A, U1, U2, B].
     */
    private void fillGridSlots() {
        try {
            ArrayList<LauncherItem> noPositionItems = new ArrayList<>();
            if (items.size() != 0) {
                // highest assigned position decides the number of slots
                int highestPosition = 0;
                // Scanning from the end works because the sort puts positioned items last in
                // ascending order, so the first non-null found is the highest; if none is found it
                // stays 0 and one slot is built.
                for (int x = items.size() - 1; x >= 0; x--) {
                    if (items.get(x).getPosition() != null) {
                        highestPosition = items.get(x).getPosition();
                        break;
                    }
                }

                for (int j = 0; j <= highestPosition; j++) {
                    boolean hasPosition = false;
                    // With duplicate positions, only the first match takes the slot.
                    for (int m = 0; m < items.size(); m++) {
                        if (items.get(m).getPosition() != null
                                && items.get(m).getPosition() == j) {
                            hasPosition = true;
                            gridItems.add(items.get(m));
                            break;
                        }
                    }
                    if (!hasPosition) {
                        // A new LauncherItem has a null url, column and row, which is how the fill
                        // loop below recognizes an empty slot.
                        gridItems.add(new LauncherItem());
                    }
                }

            }

            //collect items without positions
            for (int i = 0; i < items.size(); i++) {
                // Column and row of 0 are the marks assignGridPositions leaves on items it could
                // not place.
                if (items.get(i).getUrlPath() != null
                        && items.get(i).getColumn().equals(0)
                        && items.get(i).getRow().equals(0)) {
                    noPositionItems.add(items.get(i));
                }
            }

            //fill available space
            int index = 0;
            for (int n = 0; n < gridItems.size(); n++) {
                if (gridItems.get(n).getUrlPath() == null &&
                        gridItems.get(n).getColumn() == null &&
                        gridItems.get(n).getRow() == null) {
                    // Only as many unplaced items are placed as there are blank slots.
                    if(index < noPositionItems.size()) {
                        gridItems.set(n,noPositionItems.get(index));
                        index++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns 1-based column and row into a 0-based slot index: (column - 1) * totalColumns + (row -
     * 1). Example with 4 columns: column 2, row 3 gives 1 * 4 + 2 = 6.
     */
    private void assignGridPositions() {
        int column;
        int row;
        int totalColumns;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            totalColumns = LauncherActivity.portraitColumns;
        } else {
            totalColumns = LauncherActivity.landscapeColumns;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getColumn() != 0 && items.get(i).getRow() != 0) {
                column = items.get(i).getColumn();
                row = items.get(i).getRow();
                int position = ((column - 1) * totalColumns) + (row - 1);
                items.get(i).setPosition(position);
            } else {
                // An item lacking either value gets both set to 0, which fillGridSlots reads as
                // unplaced.
                items.get(i).setColumn(0);
                items.get(i).setRow(0);
            }
        }
    }

    public class ItemComparator implements Comparator<LauncherItem> {
        @Override
        public boolean equals(Object obj) {
            return false;
        }

        @Override
        public int compare(LauncherItem t1, LauncherItem t2) {
            return compareItems(t1, t2);
        }

        /**
         * Example: o1 unplaced and o2 at 5 gives -5, so o1 sorts first; o1 at 5 and o2 unplaced
         * gives 5. Against position 0, an unplaced item compares as 0, and the stable
         * Collections.sort keeps their existing order.
         */
        public int compareItems(LauncherItem o1, LauncherItem o2) {
            int result = 0;
            try {
                // Two items without a position compare equal, and one without a position comes
                // first, so the highest position ends last.
                if (o1.getPosition() == null && o2.getPosition() == null) {
                    result = 0;
                } else {
                    if (o1.getPosition() == null) {
                        result = -o2.getPosition();
                    } else if (o2.getPosition() == null) {
                        result = o1.getPosition();
                    } else {
                        result = o1.getPosition().compareTo(o2.getPosition());
                    }
                }
            } catch (Exception e) {
                // On an exception, result is still 0, so the pair counts as equal.
                e.printStackTrace();
            }
            return result;
        }

    }
}
