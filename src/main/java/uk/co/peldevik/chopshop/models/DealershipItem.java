package uk.co.peldevik.chopshop.models;

/**
 * A model for an item that can appear in a Dealership's various lists, which displays the item's name in
 * the view implementation of ArrayAdapter.
 */
public abstract class DealershipItem
{
	/**
	 * Fetch the ID of the model which the current object represents.
	 * @return The integer representing the ID of the model for the current list item.
	 */
	public abstract int getId();



	/**
	 * Fetch the String value of the DealershipItem for display in the view in toString() of ArrayAdapter.
	 * @return The String value to represent a DealershipItem in an ArrayAdapter.
	 */
	@Override
	public abstract String toString();
}
