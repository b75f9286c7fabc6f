/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrovio.guanggao.base.utils;

public class DeviceSearcher {
}
