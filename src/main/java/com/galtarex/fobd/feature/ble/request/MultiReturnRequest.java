/*
 * Declares a class with no fields or methods.
 */
package com.galtarex.fobd.feature.ble.request;

public class MultiReturnRequest
{
}
