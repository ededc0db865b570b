package uk.co.peldevik.chopshop.models;

/**
 * Enum of possible States in which any Object that has one may be in at a given time.
 */
public enum ActionState {
	/**
	 * Dealership starts in IDLE until setActionState assigns another value.
	 */
	IDLE,
	SELLING,
	MOVING,
	REMOVING,
}
