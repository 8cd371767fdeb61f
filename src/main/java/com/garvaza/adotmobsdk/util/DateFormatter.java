package com.garvaza.adotmobsdk.util;

import utils.DateFormatHelper;

/** The SDK's dates at this version: the geolocation SDK's format. */
public class DateFormatter extends DateFormatHelper {
}
