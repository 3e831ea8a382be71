package com.elnenor.theme;

public class ThemeColors {
}
