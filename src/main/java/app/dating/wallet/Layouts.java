package app.dating.wallet;

public class Layouts {
}
