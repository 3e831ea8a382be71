/*
 * Callback invoked once an operation succeeds, as clearChat does after deleting a conversation.
 */
package com.elnenor.socialitylib.engagementlist;

public interface SuccessCallback {
	public void onSuccess();
}
