package com.calvifen.common.enums;

/**
 * The loading state of a paged list.
 */
public enum AdapterEnum {
	DOWNLOADING, DOWNLOADING_NEXT, DOWNLOADING_PREV, NONE, STOPPED
}
