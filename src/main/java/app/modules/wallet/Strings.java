package app.modules.wallet;

public class Strings {
}
