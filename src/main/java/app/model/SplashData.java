package app.model;

/** A share of a plain image file to another app. */
public class SplashData extends AdBase {
}
