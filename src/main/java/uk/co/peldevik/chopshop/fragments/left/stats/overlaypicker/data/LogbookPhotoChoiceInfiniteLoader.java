/*
 * Pages through a player's past captures for a given type and type id using StatsService, turning
 * each entry of the response's "captures" array into an item. The page to ask for next comes from
 * the response's "next_page" field, and a negative value ends paging.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.peldevik.chopshop.ext.infiniterecycler.InfiniteItemsLoader;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class LogbookPhotoChoiceInfiniteLoader implements InfiniteItemsLoader<LogbookPhotoChoiceItem>
{
	private Activity activity;

	private String type;
	private int typeId;
	private int pageNo = 0;
	private int pageSize;


	public LogbookPhotoChoiceInfiniteLoader(String type, int typeId, int pageSize, final Activity activity) {
		this.type = type;
		this.typeId = typeId;
		this.pageSize = pageSize;
		this.activity = activity;
	}


	@Override
	public List<LogbookPhotoChoiceItem> getNewItems() {
		// A negative page number means there are no more pages
		if (pageNo < 0) return null;

		final NetworkCurator.Callback callback =
				StatsService.getPhotoChoiceListPage(type, typeId, pageNo, pageSize, activity);

		// A failed request or a response without "captures" yields null and leaves pageNo as it
		// was.
		if (callback.successful && callback.response.has("captures")) {
			try {
				final JSONArray captures = callback.response.getJSONArray("captures");
				final List<LogbookPhotoChoiceItem> items = new ArrayList<>();

				for (int i = 0; i < captures.length(); i++)
					items.add(LogbookPhotoChoiceItem.fromServer(captures.getJSONObject(i)));

				// pageNo advances only after the whole page parses, so a JSONException returns
				// null and the same page is asked for on the next call, e.g. a failed page 2 is
				// requested as page 2 again.
				pageNo = callback.response.getInt("next_page");
				return items;
			} catch (JSONException e) {
				ChopshopUtils.reportException(e);
			}
		}

		return null;
	}


	@Override
	public boolean hasNewItems() {
		// Mirrors the guard in getNewItems: true for page 0 and up.
		return pageNo > -1;
	}
}
