/*
 * A checked exception that carries the int status of a failed native library call. Only code in
 * this package can create it.
 */
package jp.co.selletor.transferjet.jetctrl;

public class JET_requestException extends Exception
{

	private static final long serialVersionUID = 1L;

	private int status;

	JET_requestException(int status)
	{
		super("Call JET native library method error");
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
