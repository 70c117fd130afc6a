/*
 * Checked exception holding a message and an integer status; its package-private constructors mean
 * only this package creates it.
 */
package jp.co.selletor.transferjet.jetobex;

public class JETOBEX_requestException extends Exception
{

	private static final long serialVersionUID = 1L;

	private int status;

	JETOBEX_requestException(int status)
	{
		super("Call OBEX native library method error");
		this.status = status;
	}

	/**
	 * Status stays at its default of zero here.
	 */
	JETOBEX_requestException(String errString)
	{
		super(errString);
	}

	JETOBEX_requestException(int status, String errString)
	{
		super(errString);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
