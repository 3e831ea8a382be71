package app.model;

/** A share to Twitter. */
public class TwitterData extends AdBase {
}
