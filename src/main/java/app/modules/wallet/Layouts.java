package app.modules.wallet;

public class Layouts {
}
