package app.wallet.resources;

public class StyleableAttrs {
}
