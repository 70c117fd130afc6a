/*
 * Declares a source of USB device filters, returned as an array of int rows.
 */
package jp.co.selletor.tjetservice;

public interface IUsbDeviceFilter
{
	int[][] getFilterArray();
}
