/*
 * An empty public class with no fields or methods.
 */
package com.elnenor.account.util;

public class EmptyStub {
}
