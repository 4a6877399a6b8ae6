/*
 * Empty common base type for the results passed to request callbacks.
 */
package com.galtarex.fobd.feature.ble.request.base;

public class BaseResult {
}
