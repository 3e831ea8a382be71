package com.elnenor.content;

/**
 * A content-centre request callback that also hears of a failed request.
 */
public interface ContentCenterCallback extends ContentRequestCallback
{
	void onFail();
}
