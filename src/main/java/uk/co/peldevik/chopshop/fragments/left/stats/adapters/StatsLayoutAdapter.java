/*
 * Fills a stats list whose first position is a header with level, level progress, rank, money and
 * capture figures, followed by one row per MakeStatRow holding up to three make tiles, and then a
 * footer. receiveStatsUpdate stores the rows plus a JSON stats object as pending and requests a
 * full rebind. When the header binds, it shows the previously displayed (active) values, animates
 * each changed one up to its new value, and then promotes pending to active. Tile clicks and the
 * leaderboard button report through a listener held by weak reference.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.adapters;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.decor.StatsScreenRadialProgressView;

public class StatsLayoutAdapter extends RecyclerView.Adapter {

	/**
	 * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private static final int VH_TYPE_HEADER   = 1;
	private static final int VH_TYPE_MAKEROW  = 2;
	private static final int VH_TYPE_FOOTER   = 3;

	/**
	 * Weak, so the adapter does not keep the listener alive; once the listener is collected,
	 * clicks are dropped without error.
	 */
	private WeakReference<OnMakeListItemClickedListener> listenerRef;

	/**
	 * Starts empty, so before the first update the list has only header and footer (count 2).
	 */
	private List<MakeStatRow> makesList;

	/**
	 * pendingStats is set by receiveStatsUpdate and consumed by the next header bind; activeStats
	 * is the last set shown and supplies the animation start values.
	 */
	private JSONObject pendingStats, activeStats;

	public StatsLayoutAdapter(OnMakeListItemClickedListener listener) {
		makesList = Collections.emptyList();

		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder;

		switch(viewType) {
			case VH_TYPE_HEADER:
				ViewGroup headerView = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.logbook_header, parent, false);
				holder = new HeaderViewHolder(headerView);

				((HeaderViewHolder) holder).levelLeaderboardButton.setOnClickListener(view -> {
					if(listenerRef != null) {
						OnMakeListItemClickedListener listener = listenerRef.get();
						if(listener != null) {
							listener.onLevelLeaderboardButtonClicked();
						}
					}
				});
				break;

			case VH_TYPE_MAKEROW:
				ViewGroup rowView = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.stats_makes_row, parent, false);
				holder = new MakeRowViewHolder(rowView);

				((MakeRowViewHolder) holder).item1Container.setOnClickListener(view -> {
					if(listenerRef != null) {
						OnMakeListItemClickedListener listener = listenerRef.get();
						if(listener != null) {
							// Reads item1MakeId when clicked, so a recycled holder reports
							// whichever make was bound into it last.
							listener.onMakeClicked(((MakeRowViewHolder) holder).item1MakeId);
						}
					}
				});

				((MakeRowViewHolder) holder).item2Container.setOnClickListener(view -> {
					if(listenerRef != null) {
						OnMakeListItemClickedListener listener = listenerRef.get();
						if(listener != null) {
							listener.onMakeClicked(((MakeRowViewHolder) holder).item2MakeId);
						}
					}
				});

				((MakeRowViewHolder) holder).item3Container.setOnClickListener(view -> {
					if(listenerRef != null) {
						OnMakeListItemClickedListener listener = listenerRef.get();
						if(listener != null) {
							listener.onMakeClicked(((MakeRowViewHolder) holder).item3MakeId);
						}
					}
				});
				break;

			case VH_TYPE_FOOTER:
				ViewGroup footerView = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.logbook_footer, parent, false);
				holder = new FooterViewHolder(footerView);
				break;

			default:
				// Only the three types from getItemViewType can reach here.
				throw new RuntimeException("Invalid viewType " + viewType + " for StatsLayoutAdapter");
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			switch (holder.getItemViewType()) {
				case VH_TYPE_HEADER:
					// A header bind with no pending stats changes nothing, leaving the holder's
					// current text in place.
					if (pendingStats != null) {
						HeaderViewHolder typeheader = (HeaderViewHolder) holder;
						final Context context = typeheader.itemView.getContext();
						final Resources res = typeheader.itemView.getResources();

						// Level and progress come from PlayerState rather than from the JSON.
						final int newLevel = PlayerState.getInstance().getLevel();
						final int newLevelProgress = PlayerState.getInstance().getProgressToNextLevel();

						// getInt throws JSONException when a key is missing; the catch at the end
						// then skips the rest, and pendingStats stays set, so the next bind
						// retries the same object.
						final int newRank = pendingStats.getInt("rank");
						final int newMoneyAlltime = pendingStats.getInt("money_alltime");
						final int newMoneyGarage = pendingStats.getInt("money_garages");
						final int newMoneyDealerships = pendingStats.getInt("money_dealerships");
						final int newMoneyWantedLists = pendingStats.getInt("money_wantedlists");
						final int newCaptures = pendingStats.getInt("captures");
						// Completion arrives as a string and is parsed exactly; a missing key
						// counts as 0.
						final BigDecimal newCompletion = new BigDecimal(pendingStats.optString("completion", "0"));

						// The rank label is changed only when the stats carry rank_string;
						// otherwise it keeps its previous text.
						if (pendingStats.has("rank_string")) {
							typeheader.rankLabel.setText(res.getString(R.string.stats_rank_label, pendingStats.getString("rank_string")));
						}

						/*
						 * Prep old values for animation
						 */
						int oldLevel;
						int oldLevelProgress;
						int oldRank;
						int oldMoneyAlltime;
						int oldMoneyGarage;
						int oldMoneyDealerships;
						int oldMoneyWantedLists;
						int oldCaptures;
						BigDecimal oldCompletion;

						boolean animate = false;

						// With a previous set shown, animation starts from those values. Level and
						// progress fall back to PlayerState's current values when the old set
						// lacks them, which makes them equal to the new values.
						if (activeStats != null) {
							oldLevel = activeStats.optInt("level", PlayerState.getInstance().getLevel());
							oldLevelProgress = activeStats.optInt("progress", PlayerState.getInstance().getProgressToNextLevel());
							oldRank = activeStats.getInt("rank");
							oldMoneyAlltime = activeStats.getInt("money_alltime");
							oldMoneyGarage = activeStats.getInt("money_garages");
							oldMoneyDealerships = activeStats.getInt("money_dealerships");
							oldMoneyWantedLists = activeStats.getInt("money_wantedlists");
							oldCaptures = activeStats.getInt("captures");
							oldCompletion = new BigDecimal(activeStats.optString("completion", "0"));

							// Each start value is capped at its new value so counters only ever
							// run upward. For example, old money 500 and new 400 gives a start of
							// 400, which equals the new value, so no animator is made for it.
							if (oldLevelProgress > newLevelProgress) {
								oldLevelProgress = newLevelProgress;
							}

							if (oldRank > newRank) {
								oldRank = newRank;
							}

							if (oldMoneyAlltime > newMoneyAlltime) {
								oldMoneyAlltime = newMoneyAlltime;
							}

							if (oldLevel > newLevel) {
								oldLevel = newLevel;
							}

							if (oldMoneyGarage > newMoneyGarage) {
								oldMoneyGarage = newMoneyGarage;
							}

							if (oldMoneyDealerships > newMoneyDealerships) {
								oldMoneyDealerships = newMoneyDealerships;
							}

							if (oldMoneyWantedLists > newMoneyWantedLists) {
								oldMoneyWantedLists = newMoneyWantedLists;
							}

							if (oldCaptures > newCaptures) {
								oldCaptures = newCaptures;
							}

							if (oldCompletion.compareTo(newCompletion) > 0) {
								oldCompletion = newCompletion;
							}

							/*
							 * We have to animate, because each of these might have changed
							 */
							animate = true;

						} else {
							// First display: start equals end, so the final values are written
							// directly and nothing animates.
							oldLevel = newLevel;
							oldLevelProgress = newLevelProgress;
							oldRank = newRank;
							oldMoneyAlltime = newMoneyAlltime;
							oldMoneyGarage = newMoneyGarage;
							oldMoneyDealerships = newMoneyDealerships;
							oldMoneyWantedLists = newMoneyWantedLists;
							oldCaptures = newCaptures;
							oldCompletion = newCompletion;
						}

						/*
						 * Set the level
						 */
						@ColorRes int levelColor;
						// The colour comes from the starting level and is not updated while the
						// level animates. Levels up to 8 are green, 9 to 12 yellow, 13 to 16
						// orange, and 17 and above red.
						if (oldLevel < 9) {
							levelColor = R.color.colorLevelGreen;
						} else if (oldLevel < 13) {
							levelColor = R.color.colorLevelYellow;
						} else if (oldLevel < 17) {
							levelColor = R.color.colorLevelOrange;
						} else {
							levelColor = R.color.colorLevelRed;
						}

						typeheader.levelProgressView.setColor(ContextCompat.getColor(context, levelColor));
						/*
						 * Set the level progress (radial view)
						 */
						typeheader.levelProgressView.setProgress(oldLevelProgress);

						/*
						 * Set the level text
						 */
						typeheader.levelTextView.setText(String.format(Locale.getDefault(), "%d", oldLevel));

						/*
						 * Set the level progress text
						 */
						if (oldLevelProgress == 100) {
							typeheader.levelProgressTextView.setText("--");
						} else {
							typeheader.levelProgressTextView.setText(String.format(Locale.getDefault(), "%d", oldLevelProgress));
						}

						/*
						 * rank
						 */
						if (oldRank == 0) {
							typeheader.rankTextView.setText("-");
						} else {
							typeheader.rankTextView.setText(String.format(Locale.getDefault(), "%s", ChopshopUtils.number_format(oldRank)));
						}

						/*
						 * money alltime
						 */
						typeheader.moneyAlltimeTextView.setText(res.getString(R.string.currency_prepend, ChopshopUtils.number_format(oldMoneyAlltime)));

						/*
						 * money garages
						 */
						typeheader.moneyGarageTextView.setText(res.getString(R.string.currency_prepend, ChopshopUtils.number_format(oldMoneyGarage, true)));

						/*
						 * money dealerships
						 */
						typeheader.moneyDealershipsTextView.setText(res.getString(R.string.currency_prepend, ChopshopUtils.number_format(oldMoneyDealerships, true)));

						/*
						 * money wanted lists
						 */
						typeheader.moneyWantedListsTextView.setText(res.getString(R.string.currency_prepend, ChopshopUtils.number_format(oldMoneyWantedLists, true)));

						/*
						 * Captures alltime
						 */
						typeheader.capturesAlltimeTextView.setText(ChopshopUtils.number_format(oldCaptures));

						/*
						 * Captures completion
						 */
						typeheader.capturesCompletionTextView.setText(res.getString(R.string.stats_captures_completion_value, oldCompletion.toString()));

						/*
						 * If we have to animate, let's do it
						 */
						if (animate) {
							// The raw template is applied with String.format on each frame, so
							// animated money text has the same currency layout as the static text
							// set above.
							List<ValueAnimator> animations = new ArrayList<>();
							final String formatString = res.getString(R.string.currency_prepend);

							/*
							 * Level
							 */
							if (oldLevel != newLevel) {
								// An animator is made only for a value that changed, and it counts
								// from the start value up to the new one.
								ValueAnimator levelAnim = ValueAnimator.ofInt(oldLevel, newLevel);
								levelAnim.addUpdateListener(valueAnimator -> {
									// Skips the frame if the view field has been cleared, as the
									// binding's unbind does.
									if (typeheader.levelTextView != null) {
										typeheader.levelTextView.setText(String.format(Locale.getDefault(), "%d", (int) valueAnimator.getAnimatedValue()));
									}
								});
								animations.add(levelAnim);
							}

							/*
							 * Level progress
							 */
							if (oldLevelProgress != newLevelProgress) {
								ValueAnimator levelProgAnim = ValueAnimator.ofInt(oldLevelProgress, newLevelProgress);
								levelProgAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.levelProgressTextView != null) {
										int progress = (int) valueAnimator.getAnimatedValue();

										if (progress == 100) {
											typeheader.levelProgressTextView.setText("--");
										} else {
											typeheader.levelProgressTextView.setText(String.format(Locale.getDefault(), "%d", progress));
										}
										// The radial view moves in step with the progress text.
										typeheader.levelProgressView.setProgress((int) valueAnimator.getAnimatedValue());
									}
								});
								animations.add(levelProgAnim);
							}

							/*
							 * Rank
							 */
							if (oldRank != newRank) {
								ValueAnimator rankAnim = ValueAnimator.ofInt(oldRank, newRank);
								rankAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.rankTextView != null) {
										typeheader.rankTextView.setText(ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue()));
									}
								});
								animations.add(rankAnim);
							}

							/*
							 * Money alltime
							 */
							if (oldMoneyAlltime != newMoneyAlltime) {
								ValueAnimator moneyAlltimeAnim = ValueAnimator.ofInt(oldMoneyAlltime, newMoneyAlltime);
								moneyAlltimeAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.moneyAlltimeTextView != null) {
										typeheader.moneyAlltimeTextView.setText(String.format(formatString, ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue())));
									}
								});
								animations.add(moneyAlltimeAnim);
							}

							/*
							 * Money garage
							 */
							if (oldMoneyGarage != newMoneyGarage) {
								ValueAnimator moneyGarageAnim = ValueAnimator.ofInt(oldMoneyGarage, newMoneyGarage);
								moneyGarageAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.moneyGarageTextView != null) {
										typeheader.moneyGarageTextView.setText(String.format(formatString, ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue(), true)));
									}
								});
								animations.add(moneyGarageAnim);
							}

							/*
							 * Money dealerships
							 */
							if (oldMoneyDealerships != newMoneyDealerships) {
								ValueAnimator moneyDealsAnim = ValueAnimator.ofInt(oldMoneyDealerships, newMoneyDealerships);
								moneyDealsAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.moneyDealershipsTextView != null) {
										typeheader.moneyDealershipsTextView.setText(String.format(formatString, ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue(), true)));
									}
								});
								animations.add(moneyDealsAnim);
							}

							/*
							 * Money wanted lists
							 */
							if (oldMoneyWantedLists != newMoneyWantedLists) {
								ValueAnimator moneyWantedAnim = ValueAnimator.ofInt(oldMoneyWantedLists, newMoneyWantedLists);
								moneyWantedAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.moneyWantedListsTextView != null) {
										typeheader.moneyWantedListsTextView.setText(String.format(formatString, ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue(), true)));
									}
								});
								animations.add(moneyWantedAnim);
							}

							/*
							 * Captures alltime
							 */
							if (oldCaptures != newCaptures) {
								ValueAnimator capturesAlltimeAnim = ValueAnimator.ofInt(oldCaptures, newCaptures);
								capturesAlltimeAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.capturesAlltimeTextView != null) {
										typeheader.capturesAlltimeTextView.setText(ChopshopUtils.number_format((int) valueAnimator.getAnimatedValue()));
									}
								});
								animations.add(capturesAlltimeAnim);
							}

							/*
							 * Captures completion
							 */
							if (oldCompletion.compareTo(newCompletion) != 0) {
								// Up to two decimals, with ties rounded down. For example, 33.3333
								// is shown as 33.33, using the default locale's separators.
								NumberFormat formatter = NumberFormat.getNumberInstance();
								formatter.setMaximumFractionDigits(2);
								formatter.setRoundingMode(RoundingMode.HALF_DOWN);

								// Animated as float, so the last frame shows the formatted float
								// with a literal %, not the BigDecimal text written above.
								ValueAnimator capturesCompletionAnim = ValueAnimator.ofFloat(oldCompletion.floatValue(), newCompletion.floatValue());
								capturesCompletionAnim.addUpdateListener(valueAnimator -> {
									if (typeheader.capturesCompletionTextView != null) {
										typeheader.capturesCompletionTextView.setText(String.format("%1$s%%", formatter.format(valueAnimator.getAnimatedValue())));
									}
								});
								animations.add(capturesCompletionAnim);
							}

							/*
							 * Fire animations
							 */
							AnimatorSet set;

							// play() with no ordering, so all animators run together. The
							// one-second duration is set on the set and applies to every child.
							if (animations.size() != 0) {
								set = new AnimatorSet();

								for (ValueAnimator a : animations) {
									set.play(a);
								}

								set.setDuration(1000);
							} else {
								set = null;
							}

							if (set != null) {
								set.start();
							}
						}

						/*
						 * Set as active
						 */
						activeStats = pendingStats;
						pendingStats = null;
					}
					break;

				case VH_TYPE_MAKEROW:
					MakeRowViewHolder typemakerow = (MakeRowViewHolder) holder;

					// Position 0 is the header, so row i of makesList sits at position i + 1.
					MakeStatRow row = makesList.get(position - 1);

					int numItems = row.count;

					boolean item1Good = false;
					boolean item2Good = false;
					boolean item3Good = false;

					int bgDrawable = 0;

					// Deliberate fall-through: count 3 enables all three tiles, 2 the first two,
					// and 1 only the first, with the background chosen to match. Any other count
					// leaves every tile hidden and bgDrawable at 0.
					switch (numItems) {
						case 3:
							item3Good = true;
						case 2:
							item2Good = true;
						case 1:
							item1Good = true;
							bgDrawable = (numItems == 3) ? R.drawable.stats_makes_background_triple : (numItems == 2) ? R.drawable.stats_makes_background_double : R.drawable.stats_makes_background_single;
					}

					if (item1Good) {
						typemakerow.item1Image.setImageResource(row.item1ResId);
						// Tile text is the count followed by the completion percentage, for
						// example "12 (40%)".
						typemakerow.item1Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item1Count, row.item1Completion));
						typemakerow.item1Container.setVisibility(View.VISIBLE);
						typemakerow.item1MakeId = row.item1MakeId;
						// Resource id 0 means no image, so the make's tip text is shown in
						// capitals in place of the image.
						if(row.item1ResId == 0) {
							typemakerow.item1Label.setText(row.item1Tip.toUpperCase());
							typemakerow.item1Label.setVisibility(View.VISIBLE);
							typemakerow.item1Image.setVisibility(View.INVISIBLE);
						} else {
							typemakerow.item1Label.setVisibility(View.GONE);
							typemakerow.item1Image.setVisibility(View.VISIBLE);
						}
					} else {
						// INVISIBLE rather than GONE, so unused slots keep their space and the
						// row's layout does not shift.
						typemakerow.item1Container.setVisibility(View.INVISIBLE);
					}

					if (item2Good) {
						typemakerow.item2Image.setImageResource(row.item2ResId);
						typemakerow.item2Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item2Count, row.item2Completion));
						typemakerow.item2Container.setVisibility(View.VISIBLE);
						typemakerow.item2MakeId = row.item2MakeId;
						if(row.item2ResId == 0) {
							typemakerow.item2Label.setText(row.item2Tip.toUpperCase());
							typemakerow.item2Label.setVisibility(View.VISIBLE);
							typemakerow.item2Image.setVisibility(View.INVISIBLE);
						} else {
							typemakerow.item2Label.setVisibility(View.GONE);
							typemakerow.item2Image.setVisibility(View.VISIBLE);
						}
					} else {
						typemakerow.item2Container.setVisibility(View.INVISIBLE);
					}

					if (item3Good) {
						typemakerow.item3Image.setImageResource(row.item3ResId);
						typemakerow.item3Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item3Count, row.item3Completion));
						typemakerow.item3Container.setVisibility(View.VISIBLE);
						typemakerow.item3MakeId = row.item3MakeId;
						if(row.item3ResId == 0) {
							typemakerow.item3Label.setText(row.item3Tip.toUpperCase());
							typemakerow.item3Label.setVisibility(View.VISIBLE);
							typemakerow.item3Image.setVisibility(View.INVISIBLE);
						} else {
							typemakerow.item3Label.setVisibility(View.GONE);
							typemakerow.item3Image.setVisibility(View.VISIBLE);
						}
					} else {
						typemakerow.item3Container.setVisibility(View.INVISIBLE);
					}

					// For counts outside 1 to 3, a recycled row keeps whatever background it had
					// before.
					if (bgDrawable != 0) {
						typemakerow.rowContainer.setBackgroundResource(bgDrawable);
					}
					break;
			}
		} catch(JSONException ex) {
			// The stats JSON was incomplete; the header stays as it was, and pendingStats is kept
			// for the next bind.
			ChopshopUtils.reportException(ex);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Layout is header at 0, rows at 1 to size, and footer at size + 1. For example, with 4
		// rows, positions 1 to 4 are rows and 5 is the footer.
		if(position == 0) {
			return VH_TYPE_HEADER;
		} else if(position > makesList.size()) {
			return VH_TYPE_FOOTER;
		} else {
			return VH_TYPE_MAKEROW;
		}
	}

	@Override
	public int getItemCount() {
		// The two extra positions are the header and the footer.
		return makesList.size() + 2;
	}

	/**
	 * The list reference is stored as given. If this is called twice before the header binds, the
	 * first stats object is never shown, and animation runs from the active set to the latest one.
	 */
	public void receiveStatsUpdate(List<MakeStatRow> makes, JSONObject status) {
		makesList = makes;
		pendingStats = status;

		// Rebinds everything, including the header, which consumes pendingStats.
		notifyDataSetChanged();
	}

	/**
	 * Header holder whose fields are filled by the generated binding class in this package.
	 */
	static class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.statsLevelProgressView) protected StatsScreenRadialProgressView levelProgressView;
		@BindView(R.id.statsLevelProgressTextView) protected TextView levelProgressTextView;
		@BindView(R.id.statsRankLabel) protected TextView rankLabel;
		@BindView(R.id.statsLevelTextView) protected TextView levelTextView;
		@BindView(R.id.statsRankTextView) protected TextView rankTextView;
		@BindView(R.id.statsMoneyAllTimeTextView) protected TextView moneyAlltimeTextView;
		@BindView(R.id.statsMoneyGaragesTextView) protected TextView moneyGarageTextView;
		@BindView(R.id.statsMoneyWantedListsTextView) protected TextView moneyWantedListsTextView;
		@BindView(R.id.statsMoneyDealershipsTextView) protected TextView moneyDealershipsTextView;
		@BindView(R.id.statsMoneyAllTimeCapturesView) protected TextView capturesAlltimeTextView;
		@BindView(R.id.statsAllTimeCapturesView) protected TextView capturesCompletionTextView;

		@BindView(R.id.levelLeaderboardButton) protected EuroButton levelLeaderboardButton;

		public HeaderViewHolder(View itemView)
		{
			super(itemView);

			ButterKnife.bind(this, itemView);

			// Glow radius is 16dp converted to pixels and capped at 25. For example, density 2
			// gives 32, which is capped to 25, while density 1.5 gives 24, which is kept.
			float radius = DimensionHelper.dpToPx(itemView.getContext(), 16);
			/* Cap the shadow radius at 25 */
			if (radius > 25f) {
				radius = 25f;
			}

			@ColorInt int whiteShadow = ContextCompat.getColor(itemView.getContext(), R.color.colorWhite30);
			@ColorInt int creamMoneyShadow = ContextCompat.getColor(itemView.getContext(), R.color.colorCream30);
			@ColorInt int blueCapturesShadow = ContextCompat.getColor(itemView.getContext(), R.color.colorBabyBlue30);

			// Zero offsets centre the shadow, giving a glow around the text: white for level and
			// rank, cream for money, and blue for captures.
			levelTextView.setShadowLayer(radius, 0f, 0f, whiteShadow);
			rankTextView.setShadowLayer(radius, 0f, 0f, whiteShadow);
			moneyAlltimeTextView.setShadowLayer(radius, 0f, 0f, creamMoneyShadow);
			capturesAlltimeTextView.setShadowLayer(radius, 0f, 0f, blueCapturesShadow);
			capturesCompletionTextView.setShadowLayer(radius, 0f, 0f, blueCapturesShadow);
		}
	}

	/**
	 * Row holder for three make tiles, looked up with plain findViewById.
	 */
	static class MakeRowViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * The make ids last bound into each tile; the click listeners read them.
		 */
		public int item1MakeId;
		public int item2MakeId;
		public int item3MakeId;

		private View rowContainer;

		private View item1Container;
		private View item2Container;
		private View item3Container;

		private ImageView item1Image;
		private ImageView item2Image;
		private ImageView item3Image;

		private TextView item1Text;
		private TextView item2Text;
		private TextView item3Text;

		private TextView item1Label;
		private TextView item2Label;
		private TextView item3Label;

		MakeRowViewHolder(View itemView) {
			super(itemView);

			rowContainer = itemView.findViewById(R.id.rowContainer);

			item1Container = itemView.findViewById(R.id.statMakesRowItem1);
			item2Container = itemView.findViewById(R.id.statMakesRowItem2);
			item3Container = itemView.findViewById(R.id.statMakesRowItem3);

			item1Image = (ImageView)itemView.findViewById(R.id.statMakesRowItem1Image);
			item2Image = (ImageView)itemView.findViewById(R.id.statMakesRowItem2Image);
			item3Image = (ImageView)itemView.findViewById(R.id.statMakesRowItem3Image);

			item1Text = (TextView)itemView.findViewById(R.id.statMakesRowItem1Text);
			item2Text = (TextView)itemView.findViewById(R.id.statMakesRowItem2Text);
			item3Text = (TextView)itemView.findViewById(R.id.statMakesRowItem3Text);

			item1Label = (TextView)itemView.findViewById(R.id.statMakesRowItem1Label);
			item2Label = (TextView)itemView.findViewById(R.id.statMakesRowItem2Label);
			item3Label = (TextView)itemView.findViewById(R.id.statMakesRowItem3Label);
		}
	}

	/**
	 * The footer has no bound data.
	 */
	static class FooterViewHolder extends RecyclerView.ViewHolder
	{
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Receives make tile clicks with the bound make id, and leaderboard button clicks, from
	 * onCreateViewHolder's listeners.
	 */
	public interface OnMakeListItemClickedListener
	{
		void onMakeClicked(int makeId);
		void onLevelLeaderboardButtonClicked();
	}
}
