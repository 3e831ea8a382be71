/*
 * Holds the resource database's table name strings as shared constants, so every caller uses the
 * same spelling.
 */
package com.elnenor.resource.database;

public class TableNames {
  public static final String LIGHT_EFFECT = "effect";
  public static final String FILTER= "filter";
  public static final String THEME = "theme";

  //教学建议请求ids的存放工具
  public static final String TEACHLINE_ID_TOOL = "teachline_id_tool";
  public static final String TEACH_LINE = "teachline";
}
