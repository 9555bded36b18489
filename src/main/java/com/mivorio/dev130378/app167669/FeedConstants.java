/*
 * Declares a final class that has no fields or methods.
 */
package com.mivorio.dev130378.app167669;

public final class FeedConstants {
}
