/*
 * Checked exception that WebRequest.execute throws when sending the request or opening the
 * response body fails with an IOException, wrapping that cause.
 */
package ua.melrira.android.magazine.data.provider.inet;

public class DataTransferException  extends Exception{
	
	private static final long serialVersionUID = -7628005356191350213L;

	public DataTransferException(){
		super();
	}
	
	public DataTransferException(String message){
		super(message);
	}
	
	public DataTransferException(Throwable cause){
		super(cause);
	}

	public DataTransferException(String message, Throwable cause){
		super(message, cause);
	}
	
}
