/*
 * Kind of source PlayerController last set; NONE after construction or reinitialize.
 */
package com.mivorio.dev130378.app167669;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI;
}
