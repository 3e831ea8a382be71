/*
 * Gives the mappings of ThemeResDetial a separate type for filter lists.
 */
package com.elnenor.resource.gson;

public class FilterThemeResDetial extends ThemeResDetial
{
}
