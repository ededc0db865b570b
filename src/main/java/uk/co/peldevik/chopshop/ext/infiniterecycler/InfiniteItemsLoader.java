/*
 * Contract for a source that reports, then supplies, further items.
 */
package uk.co.peldevik.chopshop.ext.infiniterecycler;

import java.util.List;

public interface InfiniteItemsLoader<T> {

	boolean hasNewItems();
	List<T> getNewItems();

}
