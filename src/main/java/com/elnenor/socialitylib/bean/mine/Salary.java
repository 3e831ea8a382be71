/*
 * Stores one monthly salary grade as an int code with its display name.
 */
package com.elnenor.socialitylib.bean.mine;

/**
 * description：月薪
 */

public class Salary {
    public String monthly_grade_name;
    public int monthly_grade;
}
