/*
 * Login dialog base that passes null and 0 to SafeDialog.
 */
package com.elnenor.sociality.login;

import com.elnenor.utils.SafeDialog;

public class SocialLoginBase extends SafeDialog {
	protected SocialLoginBase() {
		super(null, 0);
	}
}
