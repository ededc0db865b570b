package uk.co.peldevik.chopshop.ext.celllayout;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.peldevik.chopshop.views.adapters.InventoryAdapter;

/**
 * Lays out adapter items as blocks on a grid of mTotalColumnCount columns with square cells of
 * mBlockSize pixels, scrolling vertically. Every occupied tile maps to its adapter index, and
 * every index maps to its origin tile, so placement is computed once and reused while scrolling.
 */
public class CellLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = "CellLayoutManager";
    public InventoryAdapter mAdapter;
    private int scrollAmount = 0;
    private Point __blockPoint = new Point(0, 0);
    private float mBlockSize;
    private int mTotalColumnCount, mFirstVisiblePosition, mVisibleRowCount;
    private boolean mPrelayoutEverything = true;
    //Layout memory
    private Point mFirstPublicSpace = new Point(0, 0);
    private boolean mHasPositionsCached = false;
    private HashMap<Integer, HashMap<Integer, Integer>> mIndexByPosition = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, Point>> mPositionByIndex = new HashMap<>();
    private Integer mLastIndexPlaced = null;

    /**
     * Passing Integer.MAX_VALUE as the row limit places every adapter item up front, so scrolling
     * later only reads the cached maps.
     */
    public CellLayoutManager(float blockSize, int totalColumnCount, InventoryAdapter adapter) {
        mBlockSize = blockSize;
        mTotalColumnCount = totalColumnCount; //How many columns
        mAdapter = adapter;

        long startTime = System.currentTimeMillis();
        fillInBlocksToUnrestrictedRow(Integer.MAX_VALUE, adapter.getItemCount());
        long difference = System.currentTimeMillis() - startTime;
        Log.e("JORDAN", "Elapsed time for mapping: " + difference + " milliseconds");
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // These are placeholders; each child's width and height are overwritten with its block
        // frame before it is measured.
        return new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    //note this is BACKWARDS, for some reason, so negative is pushing UP, positive is pushing down.
    public int scrollVerticallyBy(int amount, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (amount == 0)
            return 0;

        if (getChildCount() == 0)
            return 0;
        int scrolledBy;

        int layoutEnd = getLayoutEnd();

        if (amount > 0) {//Go down

            //Limit scrolling to end of screen!
            if (scrollAmount + getHeight() + amount > layoutEnd) {
                scrolledBy = layoutEnd - (scrollAmount + getHeight());
                scrolledBy = -scrolledBy;
            } else {
                scrolledBy = -amount;
            }

            // A positive value means the viewport already reaches past the layout end, so nothing
            // scrolls.
            if (scrolledBy > 0) {
                return 0;
            }

            scrollAmount += -scrolledBy;

            //PART ONE: MOVE THE CHILDREN
            offsetChildrenVertical(scrolledBy);

            //PART TWO: MATERIALIZE / DEMATERIALIZE NEW ONES
            fillRect((int) (Math.max(Math.ceil(-scrolledBy / mBlockSize), 1) * mBlockSize), recycler, state);

        } else {//Go up
            if (scrollAmount + amount >= 0) {

                //We hit the top on a child view, but not 0!
                if (getFirstVisibleIndex() == 0) {
                    // Stops the first child's top at the top padding. With the child's top at -30,
                    // padding 0 and amount -80, only 30 is scrolled.
                    scrolledBy = Math.min(-amount, -getDecoratedTop(getChildAt(0)) + getPaddingTop());
                } else {
                    scrolledBy = -amount;
                }


            } else {
                // Overshooting the top scrolls back exactly to 0. With scrollAmount 50 and amount
                // -80, 50 is returned as -50.
                scrolledBy = scrollAmount;
            }

            scrollAmount += -scrolledBy;

            offsetChildrenVertical(scrolledBy);

            //PART TWO: MATERIALIZE / DEMATERIALIZE NEW ONES
            //Ceil gives us our whole grid size
            fillRect((int) (Math.max(Math.ceil(scrolledBy / mBlockSize), 1) * mBlockSize), recycler, state);

        }

        return -scrolledBy;
    }

    /**
     * Rebuilds the visible children for the current scrollAmount. Views already attached are
     * reused by their Integer tag, which holds the adapter position. New views are laid out in
     * layout coordinates shifted up by scrollAmount.
     */
    private void fillRect(int addedBuffer, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //PART TWO: MATERIALIZE / DEMATERIALIZE NEW ONES
        Rect layoutRect = new Rect(0,
                scrollAmount,
                getWidth(),
                scrollAmount + getHeight()
        );

        int floorRow = (int) Math.floor(layoutRect.top / mBlockSize);
        // The extra row covers a partially visible bottom row. With top 250, block 100 and height
        // 400, rows 2 to 6 are visited.
        int ceilingRow = (int) Math.ceil(layoutRect.height() / mBlockSize) + 1 + floorRow;

        // Stays -1 until the first occupied tile is met in row-major order.
        mFirstVisiblePosition = -1;

        SparseArray<View> oldViewsSparse = new SparseArray<>(getChildCount());
        if (getChildCount() != 0)
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Every child must carry an Integer tag, or this cast fails.
                oldViewsSparse.put((Integer) child.getTag(), child);
            }

        //Remove all old views, so we don't already have something in the space, that is wrong... and the layout is weird!
        for (int i = 0; i < oldViewsSparse.size(); i++)
            detachView(oldViewsSparse.valueAt(i));

        Set<Integer> set = new HashSet<>();

        traverseTilesBetweenUnrestrictedDimension(floorRow, ceilingRow, xy -> {
            Integer indexPath = indexPathForPosition(xy);

            if (indexPath == null)
                return true;

            if (mFirstVisiblePosition == -1) {
                mFirstVisiblePosition = indexPath;
            }

            // A block spanning several tiles is met once per tile, so only its first tile adds or
            // reattaches the view.
            if (set.contains(indexPath))
                return true;

            //What if it's already been placed wrongly...
            View previewView = oldViewsSparse.get(indexPath);
            if (previewView == null) {
                previewView = recycler.getViewForPosition(indexPath);
                previewView.setTag(indexPath);
                addView(previewView);
                Rect sourceFrame = frameForIndexPath(indexPath, recycler, state);
                int width = sourceFrame.width();
                int height = sourceFrame.height();
                // The frame size goes into the layout params so that measuring produces exactly
                // the block's pixel size.
                previewView.getLayoutParams().width = width;
                previewView.getLayoutParams().height = height;
                measureChildWithMargins(previewView, 0, 0);
                layoutDecorated(previewView, sourceFrame.left, sourceFrame.top - scrollAmount, sourceFrame.right, sourceFrame.bottom - scrollAmount);
            } else {
                attachView(previewView);
                oldViewsSparse.remove(indexPath);
            }

            set.add(indexPath);

            return true;
        });

        //Recycle the old views that are no longer visible.
        for (int i = 0; i < oldViewsSparse.size(); i++)
            recycler.recycleView(oldViewsSparse.valueAt(i));
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Views left from an earlier pass are scrapped, so each one is added again only once; the
        // rows at the current scrollAmount are then laid out as a scroll lays them out.
        detachAndScrapAttachedViews(recycler);
        fillRect(0, recycler, state);
    }

    //Will truncate if we are above the first index which height exceeds the max row.
    private void fillInBlocksToUnrestrictedRow(int maxRow, int totalItems) {
        Integer lastIndexPlaced = mLastIndexPlaced;
        if (mLastIndexPlaced != null)
            lastIndexPlaced += 1;
        else
            lastIndexPlaced = 0;

        for (int i = lastIndexPlaced; i < totalItems; ++i) {
            if (placeBlockAtIndex(i))
                mLastIndexPlaced = i;

            //Have we completed up to the row we want?
            if (mFirstPublicSpace.y >= maxRow)
                break;
        }
    }

    //Will safely stop at end
    private void fillInBlocksToIndexPath(int maxIndex, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalItems = state.getItemCount();
        Integer lastIndexPlaced = mLastIndexPlaced;
        if (mLastIndexPlaced != null)
            lastIndexPlaced += 1;
        else
            lastIndexPlaced = 0;

        for (int i = lastIndexPlaced; i < totalItems; ++i) {

            if (i > maxIndex)
                break;

            if (placeBlockAtIndex(i))
                mLastIndexPlaced = i;
        }
    }

    /**
     * Place a block at first available space.
     * Expects an index in order, so we are able to pick up where we left off.
     * Returns true if the block was placed.
     */
    private boolean placeBlockAtIndex(int index) {

        //Find what kind of block this is.
        InventoryAdapter.SpanSize size = mAdapter.getSpanSizeForPosition(index);

        // traversePublicTiles reports false only when the callback stopped it after placing the
        // block, so negating it yields true for a placed block.
        return !traversePublicTiles(xy -> {
            //Traverse the block at this origin.
            //Block fits if every tile is empty and either lies inside the columns,
            //or the block starts at column 0 (so oversized blocks can still be placed).

            boolean success = traverseTilesForPoint(
                    xy, size,
                    (tile) -> {
                        Integer existingIndex = indexPathForPosition(tile);

                        boolean emptyCell = existingIndex == null;
                        boolean unavailableColumn = tile.x < restrictedDimensionBlockSize();
                        boolean startAtTheFaggingBeginning = xy.x == 0;

                        // A tile fits if it is empty and lies inside the columns. A tile past the
                        // last column fits only when the block's origin is in column 0, so
                        // over-wide blocks start a row.
                        if (emptyCell && startAtTheFaggingBeginning && !unavailableColumn)
                            return true;
                        else
                            return emptyCell && unavailableColumn;
                    }
            );

            if (!success)
                return true;

            //Block can fix here, so push the point.
            //And Save the placed xy to the indexPath so we can retrieve it for later. Only really need the origin. Not the whole kerbang...
            setIndexPath(index, xy);

            traverseTilesForPoint(
                    xy, size,
                    (tile) -> {
                        setPosition(tile, index);
                        setFurthestBlockPoint(tile);
                        return true;
                    }
            );

            return false;
        });
    }

    private void setFurthestBlockPoint(Point blockPoint) {
        __blockPoint = new Point(Math.max(__blockPoint.x, blockPoint.x), Math.max(__blockPoint.y, blockPoint.y));
    }

    private Point getFurthestBlockPoint() {
        return __blockPoint;
    }

    private int getLayoutEnd() {
        // y is the zero-based last occupied row, so +1 reaches its bottom and +1 more adds a spare
        // row. With y 9 and block 100, the result is 1100.
        return (int) Math.ceil((getFurthestBlockPoint().y + 2) * mBlockSize);
    }

    /**
     * Traverse tiles within the restricted dimension.
     * Will start at the last public space found.
     * Returns false if the block stopped the traversal.
     */
    private boolean traversePublicTiles(TraversePublicTilesBlock traversalBlock) {

        boolean searchForSpace = true;
        int row = mFirstPublicSpace.y;

        while (row >= 0) {
            for (int col = 0; col < restrictedDimensionBlockSize(); ++col) {
                Point xy = new Point(col, row);
                Integer idx = indexPathForPosition(xy);
                if (idx == null) {
                    if (searchForSpace) {
                        mFirstPublicSpace = xy;
                        searchForSpace = false;
                    }

                    if (!traversalBlock.call(xy))
                        return false;

                }
            }
            ++row;
        }
        return true;
    }

    /*
    * Traverses the rows from start up to but excluding end, within the restricted dimensional boundaries
    */
    private boolean traverseTilesBetweenUnrestrictedDimension(int startRow, int endRow, TraverseTilesBetweenUnrestrictedDimensionBlock block) {
        for (int row = startRow; row < endRow; ++row) {
            for (int col = 0; col < restrictedDimensionBlockSize(); ++col) {
                Point p = new Point(col, row);
                //If returns early, we won't complete the traversal.
                if (!block.call(p))
                    return false;
            }
        }
        return true;
    }

    //Like Python's xrange(), expects conformation to bounds to be done outside.
    private boolean traverseTilesForPoint(Point startPoint, InventoryAdapter.SpanSize size, TraverseTilesForPointBlock traverseBlock) {
        for (int x = startPoint.x; x < (startPoint.x + size.width); ++x) {
            for (int y = startPoint.y; y < (startPoint.y + size.height); ++y) {
                Point tilePoint = new Point(x, y);
                if (!traverseBlock.call(tilePoint))
                    return false;
            }
        }
        return true;
    }

    private Integer indexPathForPosition(Point point) {
        // Outer map is keyed by column x, inner by row y. Null means the tile is empty.
        int p2 = point.y, p1 = point.x;

        HashMap<Integer, Integer> data = mIndexByPosition.get(p1);
        if (data != null)
            return data.get(p2);
        return null;
    }

    private void setPosition(Point point, Integer indexPath) {
        int p2 = point.y, p1 = point.x;

        HashMap<Integer, Integer> data = mIndexByPosition.get(p1);
        if (data == null) {
            data = new HashMap<>();
            mIndexByPosition.put(p1, data);
        }

        data.put(p2, indexPath);
    }

    private void setIndexPath(Integer indexPath, Point point) {
        //Create primary
        if (mPositionByIndex.get(1) == null)
            mPositionByIndex.put(1, new HashMap<>());

        mPositionByIndex.get(1).put(indexPath, point);
    }

    //May return null if the index could not be placed.
    private Point positionForIndexPath(Integer indexPath, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Needs at least one placed item, otherwise get(1) returns null. Items not yet placed are
        // placed lazily, up to this index.
        if ((mPositionByIndex.get(1).get(indexPath)) == null) {
            fillInBlocksToIndexPath(indexPath, recycler, state);
        }

        Point p = mPositionByIndex.get(1).get(indexPath);
        if (null != p)
            return p;
        else
            return null;
    }

    private Rect frameForIndexPath(int indexPath, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Point p = positionForIndexPath(indexPath, recycler, state);
        InventoryAdapter.SpanSize rect = getBlockSizeForItemAtIndexPath(indexPath);

        Rect superBox = new Rect(0, 0, getWidth(), getHeight());
        float totalSpace = superBox.width();
        float totalRequired = restrictedDimensionBlockSize() * mBlockSize;
        // Centers the grid horizontally. Width 1080 with 4 columns of 250 leaves 40 on each side.
        float leftOverSpace = (totalSpace - totalRequired) / 2f;
        int offsetForCentering = (int) leftOverSpace;

        int x = (int) ((p.x * mBlockSize) + offsetForCentering);
        int y = (int) (p.y * mBlockSize);
        int width = (int) (rect.width * mBlockSize);
        int height = (int) (rect.height * mBlockSize);

        // Returned in unscrolled layout coordinates; callers subtract scrollAmount themselves.
        return new Rect(
                x,
                y,
                x + width,
                y + height
        );
    }

    /**
     * Calls the datasource for an object for a sizing model.
     */
    private InventoryAdapter.SpanSize getBlockSizeForItemAtIndexPath(int indexPath) {
        return mAdapter.getSpanSizeForPosition(indexPath);
    }

    /**
     * Only the secondary scrolling dimension.
     * So typically it will be a vertical layout, but will wrap horizontally like a grid.
     * If we have a horizontal layout, will be horizontal scrolling, with wrapping appearing vertical
     * In this coder, vertical scrolling, this relates to the visible axis columns.
     */
    private int restrictedDimensionBlockSize() {
        return mTotalColumnCount;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private int getFirstVisibleIndex() {
        return mFirstVisiblePosition;
    }

    private interface TraversePublicTilesBlock {
        boolean call(Point xy);
    }

    private interface TraverseTilesBetweenUnrestrictedDimensionBlock {
        boolean call(Point xy);
    }

    private interface TraverseTilesForPointBlock {
        boolean call(Point xy);
    }

}
