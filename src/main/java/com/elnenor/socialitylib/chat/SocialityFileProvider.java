/*
 * Empty FileProvider subclass; all behaviour comes from androidx FileProvider under this class's
 * own name.
 */
package com.elnenor.socialitylib.chat;

import androidx.core.content.FileProvider;

public class SocialityFileProvider extends FileProvider {
}
