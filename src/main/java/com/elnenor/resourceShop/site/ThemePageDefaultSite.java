/*
 * Adds nothing. It keeps ThemePageSite's page, id 74, and its onBack-with-1 behaviour for both
 * start methods.
 */
package com.elnenor.resourceShop.site;

public class ThemePageDefaultSite extends ThemePageSite {

}
