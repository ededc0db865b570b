/*
 * Enumerates the two garage modes; declaration order fixes their ordinal values.
 */
package uk.co.peldevik.chopshop.models;

public enum GarageMode
{
	UPLOAD_QUEUE, NORMAL;
}
