/*
 * Unchecked exception raised when the USB device filter resource cannot be found, parsed or read.
 * Each constructor passes its arguments straight to RuntimeException.
 */
package jp.co.selletor.tjetservice;

/**
 * フィルター取得での異常例外
 */
public class UsbDeviceFilterException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public UsbDeviceFilterException()
	{
		super();
	}

	public UsbDeviceFilterException(String detailMessage)
	{
		super(detailMessage);
	}

	public UsbDeviceFilterException(Throwable throwable)
	{
		super(throwable);
	}

	public UsbDeviceFilterException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

}
