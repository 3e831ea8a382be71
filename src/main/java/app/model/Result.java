package app.model;

/** Result of a share: code 1 done, 2 failed, 3 cancelled; message the id of a Poco post. */
public class Result {
	public int code;
	public String message;
}
