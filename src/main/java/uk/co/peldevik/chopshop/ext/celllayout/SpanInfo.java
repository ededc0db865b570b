/*
 * Declares a package-private class in the cell layout package that has no fields or methods.
 */
package uk.co.peldevik.chopshop.ext.celllayout;

class SpanInfo {
}
