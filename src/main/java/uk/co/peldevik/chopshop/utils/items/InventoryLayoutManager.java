package uk.co.peldevik.chopshop.utils.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.peldevik.chopshop.models.InventoryItem;

/**
 * Lays out inventory items into a fixed width, variable height array.
 * Should be used to ensure items don't collide once positioned (in the same place on different display sizes).
 */
public class InventoryLayoutManager {
    /**
     * Places items row-major on a grid maxCols wide, where cell index = row * maxCols + col. Each
     * cell is tried once in turn. At each cell, the first of up to three remaining items that fits
     * is placed with its top-left corner there. The loop runs until every item no wider than
     * maxCols is placed; wider items are counted as unplaced.
     */
    public static LayoutResult layoutItems(List<InventoryItem> allItems, int maxCols) {
        Map<Integer, Integer> cellIndexItemIndexMap = new HashMap<>();
        Set<Integer> blockedCells = new HashSet<>();

        ArrayList<Integer> usedCells = new ArrayList<>();

        ArrayList<InventoryItem> itemsToLayout = new ArrayList<>();
        for (InventoryItem item : allItems) {
            // An item wider than the grid can never fit, so it is left out of the pool.
            if (item.inventoryWidth <= maxCols) {
                itemsToLayout.add(item);
            }
        }

        // Counts placed items, one per item, however many cells each one spans.
        int cellsOccupied = 0;

        // Iterate the pool of items until we've placed them all
        int currIndex = 0;
        int maxRow = 0;
        int currRow;
        int currCol;
        while (itemsToLayout.size() != 0) {
            // For example, maxCols 5 and currIndex 7 give row 1, col 2.
            currRow = currIndex / maxCols;
            currCol = currIndex % maxCols;

            // Look ahead at up to the first three items for one that fits at this position.
            int maxLookahead = Math.min(itemsToLayout.size(), 3);
            for (int t = 0; t < maxLookahead; t++) {
                InventoryItem inventoryItem = itemsToLayout.get(t);

                // Holds only the current candidate's cells, so a rejected candidate leaves nothing
                // behind.
                usedCells.clear();

                boolean canPlace = true;

                // Iterate through all the columns this is trying to extend over to check if available.
                for (int spannedCol = 0; spannedCol < inventoryItem.inventoryWidth; spannedCol++) {
                    // Now go downwards for other rows
                    for (int spannedRow = 0; spannedRow < inventoryItem.inventoryHeight; spannedRow++) {
                        int rowIndex = currRow + spannedRow;
                        int colIndex = currCol + spannedCol;

                        int cellIndex = (rowIndex * maxCols) + colIndex;

                        // The column bound is needed because an index past the row end wraps. With
                        // maxCols 4, row 0 col 4 gives cellIndex 4, which is row 1 col 0.
                        if (blockedCells.contains(cellIndex) || colIndex >= maxCols) {
                            // Anything blocks, we must move onto next one / next row.
                            canPlace = false;
                            break;
                        }

                        // Extend the rows
                        maxRow = Math.max(maxRow, rowIndex);

                        usedCells.add(cellIndex);
                    }

                    if (!canPlace) {
                        break;
                    }
                }

                if (!canPlace) {
                    // One of the cells ruled out placing this row item here.
                    continue;
                }

                // It should fit, place it at this currIndex
                int itemIndex = allItems.indexOf(inventoryItem);
                // indexOf returns the first equal element, so equal items in allItems all map to
                // that one index.
                for (Integer usedCellIndex : usedCells) {
                    cellIndexItemIndexMap.put(usedCellIndex, itemIndex);
                }
                blockedCells.addAll(usedCells);
                // t is an int, so this removes by position rather than by object.
                itemsToLayout.remove(t);
                cellsOccupied++;

                // break out of itemsToLayout.foreach
                break;
            }

            // Advances whether or not anything was placed, so a cell none of the three candidates
            // fit stays empty.
            currIndex++;
        }

        // Turns the highest row index into a row count. With nothing placed, rows stays 0.
        if (cellsOccupied != 0) {
            maxRow++;
        }

        LayoutResult result = new LayoutResult(
                maxRow,
                maxCols,
                cellsOccupied,
                allItems.size() - cellsOccupied,
                cellIndexItemIndexMap
        );

        return result;
    }

    /**
     * cellIndexItemIndexMap maps every covered cell to the item's index in the original list.
     * listIndexItemIndexMap lists each placed item index once, ordered by its first cell in a
     * row-major scan.
     */
    public static class LayoutResult {
        public int rows;
        public int cols;
        public int placedItemCount;
        public int unplacedCount;
        public Map<Integer, Integer> cellIndexItemIndexMap;
        public ArrayList<Integer> listIndexItemIndexMap;

        /**
         * One bracketed slot per grid cell, showing the item index or blanks.
         */
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder("InventoryManager.LayoutResult " + Integer.toString(hashCode()) + "\n");
            stringBuilder.append("Layout result of " + rows + " rows, " + cols + " columns. " + placedItemCount + "/" + (placedItemCount + unplacedCount) + " items placed.\n");

            int cellIndex = 0;

            stringBuilder.append("Table: \n");
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (cellIndexItemIndexMap.containsKey(cellIndex)) {
                        stringBuilder.append("[");
                        stringBuilder.append(String.format("%4s", cellIndexItemIndexMap.get(cellIndex)));
                        stringBuilder.append("]");
                    }
                    else {
                        stringBuilder.append("[    ]");
                    }
                    cellIndex++;
                }
                stringBuilder.append("\n");
            }

            return stringBuilder.toString();
        }

        public LayoutResult(int rows, int cols, int placedItemCount, int unplacedCount, Map<Integer, Integer> cellIndexItemIndexMap) {
            this.rows = rows;
            this.cols = cols;
            this.placedItemCount = placedItemCount;
            this.unplacedCount = unplacedCount;
            // The map is kept by reference, not copied.
            this.cellIndexItemIndexMap = cellIndexItemIndexMap;

            ArrayList<Integer> indexList = new ArrayList<>();

            // Remembers indices already added, so an item spanning several cells is listed once.
            Set<Integer> keys = new HashSet<>();

            int cellIndex = 0;
            // Only cells inside rows × cols are scanned.
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {

                    if (cellIndexItemIndexMap.containsKey(cellIndex)) {
                        Integer itemIndex = cellIndexItemIndexMap.get(cellIndex);

                        if (!keys.contains(itemIndex)) {
                            indexList.add(itemIndex);
                            keys.add(itemIndex);
                        }
                    }
                    cellIndex++;
                }
            }
            this.listIndexItemIndexMap = indexList;
        }
    }
}
