package com.elnenor.config;

/**
 * The resource pages of this app. getType() is the key the resource APIs look up
 * ("teach_line_female", "type_music", ...); getValue() is the resource type sent to the
 * resource server.
 */
public enum ConfigPageType implements PageType {
    TeachLine_Female("teach_line_female", 1),
    TeachLine_Male("teach_line_male", 2),
    Filter_Female("filter_female", 3),
    Filter_Male("filter_male", 4),
    Music("type_music", 5);

    private final String type;
    private final int value;

    ConfigPageType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getValue() {
        return value;
    }
}
