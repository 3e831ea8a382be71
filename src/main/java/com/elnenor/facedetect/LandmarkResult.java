/*
 * Holds preallocated output arrays for the landmark engine, each sized per face from maxFace: 15
 * feature values, 106 points of two floats, 4 rect values, 3 pose values, 2 eye values and 1
 * score, plus a single int for flags.
 */
package com.elnenor.facedetect;

public class LandmarkResult {
    private float[] features;
    private int[] flags;
    private float[] points;
    private float[] poses;
    private float[] rects;
    private float[] eyes;
    private float[] scores;
    private final int pointCount = 106;
    private int batchSize;

    public LandmarkResult(int maxFace) {
        features = new float[maxFace * 15];
        flags = new int[1];
        // For maxFace 2 this is 2 * 106 * 2 = 424 floats.
        points = new float[maxFace * pointCount * 2];
        rects = new float[maxFace * 4];
        poses = new float[maxFace * 3];
        eyes = new float[maxFace * 2];
        scores = new float[maxFace * 1];
        batchSize = maxFace;
    }

    public float[] getScores() {
        return scores;
    }

    public float[] getFeatures() {
        return features;
    }

    public int[] getFlags() {
        return flags;
    }

    public float[] getPoints() {
        return points;
    }

    public int getPointCount() {
        return pointCount;
    }

    public float[] getRects() {
        return rects;
    }

    public float[] getEyes() {
        return eyes;
    }

    public float[] getPoses() {
        return poses;
    }

}
