/*
 * One comparison of column, operator and value, rendered either as SQL text with the value inline
 * or as a ? placeholder plus a separate argument.
 */
package com.elnenor.mediastore.query;

import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class SqlCondition {
    private String column;
    private String operator;
    private String value;

    public SqlCondition() {

    }

    public SqlCondition(String column, String value) {
        setEquals(column, value);
    }

    public SqlCondition(final String column, final String operator, final String value) {
        setCondition(column, operator, value);
    }

    /**
     * getArgument, toPlaceholder and toSql each return null unless column, operator and value are
     * all set; buildSelection drops conditions whose text is null.
     */
    public String getArgument() {
        if (column != null && operator != null && value != null) {
            return value;
        }
        return null;
    }

    public String toPlaceholder() {
        if (column != null && operator != null && value != null) {
            return column + operator + "?";
        }
        return null;
    }

    public String toSql() {
        if (column != null && operator != null && value != null) {
            // The parts are joined without spaces, so ("size", ">", "0") renders as "size>0".
            return column + operator + value;
        }
        return null;
    }

    public void setEquals(String column, String value) {
        setCondition(column, "=", value);
    }

    public void setCondition(final String column, final String operator, final String value) {
        this.column = column;
        this.operator = operator;
        // Below Q only mime-type values are quoted, since toSql writes them straight into the SQL;
        // "image/jpeg" becomes "'image/jpeg'".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !TextUtils.isEmpty(value)) {
            if (MediaStore.Files.FileColumns.MIME_TYPE.equals(column)) {
                this.value = "'" + value + "'";
                return;
            }
        }
        this.value = value;
    }
}
