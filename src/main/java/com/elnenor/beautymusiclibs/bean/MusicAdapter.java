/*
 * Holds one music entry as a plain mutable bean. It carries catalogue data such as ids, names,
 * thumbnails, type, labels and file paths, and per-item selection and display state such as start
 * and selected length, download and play states, list position, waveform progress and bytes. Two
 * nested beans carry the entry's type and its labels. All three types are Serializable and give a
 * shallow clone plus field-by-field equals and hashCode. That lets instances be copied, compared
 * and used as hash keys, provided the compared fields are left unchanged while an instance sits in
 * a hashed collection.
 */
package com.elnenor.beautymusiclibs.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 音乐类
 */
public class MusicAdapter implements Serializable, Cloneable {
    /**
     * Pins the serialized form's version, so data written by Java serialization stays loadable
     * while this number is unchanged; a different number makes reading older data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2275275930328541283L;

    private long id;
    private MusicTypeAdapter musicType;
    /**
     * setLabels stores the caller's list and getLabels hands back that same list, and equals
     * compares it through List.equals, element by element in list order.
     */
    private List<MusicLabelAdapter> labels;
    private int type;
    private int size;
    private String resType;
    private int resTypeId;
    private int order;
    private String trackingCode;
    private String thumb80;
    private String thumb120;
    private String name;
    private String author;
    private String info;
    private boolean isAsset;
    private String dirPath;
    private String filePath;

    private long duration;

    /**
     * 来源类型
     */
    private int sourceType;

    // 是否已下载
    private boolean isDownloaded;
    // 起始选择的开始时间
    private long startSecond;
    // 选择的时长
    private long selectDuration;
    // 音乐下载状态
    private int downloadState;
    // 音乐的选择应用状态
    private int playState;

    // 列表中音乐的位置
    private int position;
    //当前生成波形的百分比
    private int progress;
    // 波形显示状态
    private int waveShowState;
    // 波形数据
    private byte[] waveByteArr;

    /**
     * Object.clone copies every field as it stands, so the copy shares musicType, the labels list
     * and waveByteArr with the original; editing those objects through either instance shows in
     * both, while primitives and Strings are independent. Because the class implements Cloneable,
     * super.clone succeeds; the catch only prints the trace and would otherwise return null.
     */
    @Override
    public Object clone() {
        MusicAdapter adapter = null;
        try {
            adapter = (MusicAdapter) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * Compares 27 of the 28 instance fields; selectDuration is the one left out, so two entries
     * that differ only in selected length are equal. waveByteArr is compared by reference: two
     * distinct arrays holding identical bytes make the entries unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // MusicAdapter, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        MusicAdapter that = (MusicAdapter) o;

        return id == that.id && type == that.type
                && size == that.size
                && resTypeId == that.resTypeId
                && order == that.order
                && startSecond == that.startSecond
                && isAsset == that.isAsset
                && isDownloaded == that.isDownloaded
                && duration == that.duration
                && sourceType == that.sourceType
                && position == that.position
                && progress == that.progress
                && waveShowState == that.waveShowState
                && waveByteArr == that.waveByteArr
                && playState == that.playState
                && downloadState == that.downloadState
                && Objects.equals(musicType, that.musicType)
                && Objects.equals(labels, that.labels)
                && Objects.equals(resType, that.resType)
                && Objects.equals(trackingCode, that.trackingCode)
                && Objects.equals(thumb80, that.thumb80)
                && Objects.equals(thumb120, that.thumb120)
                && Objects.equals(name, that.name)
                && Objects.equals(author, that.author)
                && Objects.equals(info, that.info)
                && Objects.equals(dirPath, that.dirPath)
                && Objects.equals(filePath, that.filePath);
    }

    /**
     * Hashes exactly the 27 fields that equals compares, so equal entries get equal hashes.
     * Objects.hash uses the array's identity hash for waveByteArr, which matches the reference
     * test in equals. Every field is mutable, so changing one after the entry is put in a HashSet
     * or used as a HashMap key leaves it under a stale hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(musicType, labels, id, type, size, resType, resTypeId, order, trackingCode,
                thumb80, thumb120, name, author, startSecond, info, isAsset,
                isDownloaded, dirPath, filePath,
                duration, sourceType, position, progress, waveShowState, waveByteArr, playState, downloadState);
    }

    public String getAuthor() {
        return author;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }


    /**
     * Returns the stored list itself, not a copy, so adding or removing labels through it changes
     * this entry and its equals and hashCode results.
     */
    public List<MusicLabelAdapter> getLabels() {
        return labels;
    }

    public MusicTypeAdapter getMusicType() {
        return musicType;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public String getResType() {
        return resType;
    }

    public int getResTypeId() {
        return resTypeId;
    }

    public long getSelectDuration() {
        return selectDuration;
    }

    public int getSize() {
        return size;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getStartSecond() {
        return startSecond;
    }

    public String getThumb120() {
        return thumb120;
    }

    public String getThumb80() {
        return thumb80;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored array itself; writing into it changes this entry's waveform bytes without
     * changing its equality, since equals only checks which array is held.
     */
    public byte[] getWaveByteArr() {
        return waveByteArr;
    }

    public int getWaveShowState() {
        return waveShowState;
    }

    public boolean isAsset() {
        return isAsset;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setAsset(boolean asset) {
        isAsset = asset;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLabels(List<MusicLabelAdapter> labels) {
        this.labels = labels;
    }

    public void setMusicType(MusicTypeAdapter musicType) {
        this.musicType = musicType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setResTypeId(int resTypeId) {
        this.resTypeId = resTypeId;
    }

    public void setSelectDuration(long selectDuration) {
        this.selectDuration = selectDuration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartSecond(long startSecond) {
        this.startSecond = startSecond;
    }

    public void setThumb120(String thumb120) {
        this.thumb120 = thumb120;
    }

    public void setThumb80(String thumb80) {
        this.thumb80 = thumb80;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the reference passed in, so replacing the array with a new one holding the same bytes
     * still makes this entry unequal to a copy that holds the old array.
     */
    public void setWaveByteArr(byte[] waveByteArr) {
        this.waveByteArr = waveByteArr;
    }

    public void setWaveShowState(int waveShowState) {
        this.waveShowState = waveShowState;
    }

    /**
     * Type of a music entry, with equals and hashCode built from all four fields. Its shallow
     * clone yields a fully independent copy, because those fields are only primitives and Strings.
     */
    public static class MusicTypeAdapter implements Serializable, Cloneable {
        private long id;
        private int order;
        private String name;
        private String trackingCode;

        @Override
        public Object clone() {
            MusicTypeAdapter adapter = null;
            try {
                adapter = (MusicTypeAdapter) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adapter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MusicTypeAdapter that = (MusicTypeAdapter) o;
            return id == that.id && order == that.order
                    && Objects.equals(name, that.name)
                    && Objects.equals(trackingCode, that.trackingCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, order, name, trackingCode);
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        public String getTrackingCode() {
            return trackingCode;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setTrackingCode(String trackingCode) {
            this.trackingCode = trackingCode;
        }
    }

    /**
     * One label of an entry. equals and hashCode use tagsId, tagsName and trackingCode but not
     * order, so two labels differing only in their order value are equal. The same holds for
     * MusicAdapter instances whose label lists differ only in those order values.
     */
    public static class MusicLabelAdapter implements Serializable, Cloneable {
        private static final long serialVersionUID = 1552020401232705892L;

        private long tagsId;
        private int order;
        private String tagsName;
        private String trackingCode;

        @Override
        public Object clone() {
            MusicLabelAdapter adapter = null;
            try {
                adapter = (MusicLabelAdapter) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adapter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MusicLabelAdapter that = (MusicLabelAdapter) o;
            return tagsId == that.tagsId
                    && Objects.equals(tagsName, that.tagsName)
                    && Objects.equals(trackingCode, that.trackingCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tagsId, tagsName, trackingCode);
        }

        public int getOrder() {
            return order;
        }

        public long getTagsId() {
            return tagsId;
        }

        public String getTagsName() {
            return tagsName;
        }

        public String getTrackingCode() {
            return trackingCode;
        }


        public void setOrder(int order) {
            this.order = order;
        }

        public void setTagsId(long tagsId) {
            this.tagsId = tagsId;
        }

        public void setTagsName(String tagsName) {
            this.tagsName = tagsName;
        }

        public void setTrackingCode(String trackingCode) {
            this.trackingCode = trackingCode;
        }
    }
}
