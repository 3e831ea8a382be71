package cn.garmevio.character.special_effect.info;

/** What a list shows of one effect: its texts and pictures. */
public interface InfoSource {
    String getCategory();

    String getIconPath();

    String getTag();

    String getTitle();

    String getSubtitle();

    String getDetail();

    String getSource();

    String getLabel();

    String getCoverPath();
}
