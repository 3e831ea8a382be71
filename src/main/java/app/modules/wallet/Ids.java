package app.modules.wallet;

public class Ids {
}
