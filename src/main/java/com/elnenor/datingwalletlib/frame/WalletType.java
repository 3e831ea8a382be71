/*
 * Six constants naming the wallet variants, in declaration (ordinal) order.
 */
package com.elnenor.datingwalletlib.frame;

public enum WalletType {
    TWENTY_ONE, BEAUTY, CAMHOMME, ARTCAMERA, INTERPHOTO, JANE
}
