/*
 * Plain holder of display text and image paths, exposed through InfoSource. Only title, subtitle,
 * icon path and cover path can be set, and category, tag, detail, source and label always return
 * null.
 */
package cn.garmevio.character.special_effect.info;

public class EffectTextInfo implements InfoSource {
    private String title;
    private String subtitle;
    private String iconPath;
    private String coverPath;

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getDetail() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getCoverPath() {
        return this.coverPath;
    }

    /**
     * Each setter stores its value as given, with no checks, and the setters are the only way
     * these fields change.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
