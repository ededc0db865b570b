package uk.co.peldevik.chopshop.models;

/**
 * Enum detailing the possible states that a ProvisionalVehicle can be in, in terms of what stage in the
 * capture process it belongs in.
 */
public enum CaptureState {
	/**
	 * When an image is captured but has not yet then had the necessary information added.
	 */
	CAPTURED_UNPRICED,

	/**
	 * When a captured image has been priced in the interface.
	 */
	CAPTURED_PRICED,

	/**
	 * When an image has been captured, priced, and hidden.
	 */
	CAPTURED_HIDDEN,

	/**
	 * When an image representing a vehicle has been captured by the app but not yet processed.
	 */
	NEW,

	/**
	 * When an item is about to become part of the upload queue, and images are being scaled and otherwise
	 * processed.
	 */
	PROCESSING,

	/**
	 * When an item has been fully processed.
	 */
	PROCESSED,

	/**
	 * When an item's metadata is about to be uploaded to the server for processing.
	 */
	TAGGING,

	/**
	 * When an item's metadata has been successfully uploaded to the server for processing.
	 */
	TAGGED,

	/**
	 * When an item's images are being uploaded to the server for processing.
	 */
	UPLOADING,

	/**
	 * When an item's images have been successfully uploaded to the server for processing.
	 */
	UPLOADED,

	/**
	 * This is possible when a CapturedVehicle cannot be processed or cannot be uploaded to the server for
	 * whatever reason.
	 */
	UNRECOVERABLE_ERROR
}
