package app.modules.wallet;

public class Integers {
}
